/*
 * Callback receiving new and old scroll offsets from an ObservableScrollView.
 */
package com.lantevik.chemistry;

public interface ScrollViewListener {
    public void onScrollChanged(ObservableScrollView obs, int x, int y, int oldx, int oldy);
}
