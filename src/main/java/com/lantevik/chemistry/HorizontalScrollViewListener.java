/*
 * Callback that receives a scroll view with its new and previous x and y offsets.
 */
package com.lantevik.chemistry;

public interface HorizontalScrollViewListener {
    void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY);
}
