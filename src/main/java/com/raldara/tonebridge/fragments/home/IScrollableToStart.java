package com.raldara.tonebridge.fragments.home;

/**
 * Lets a host reset a home fragment's scroll position without knowing its views.
 */
public interface IScrollableToStart {
    /**
     * Scrolls the fragment's content back to its start without animation.
     */
    void scrollContentToStart();
}
