package com.roughike.bottombar;

/**
 * Stand-in for the BottomBar library's OnTabSelectListener: told the id of the tab selected.
 */
public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
