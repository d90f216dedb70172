package com.raldara.tonebridge.adapters;

/**
 * An adapter whose items the user drags to reorder: onItemMove at each step of a drag, onDragEnd
 * once when the drag ends.
 */
public interface IItemTouchHelperAdapter {

  void onItemMove(int fromPosition, int toPosition);

  void onDragEnd(int from, int to);
}
