/*
 * Reports every scroll change of a horizontal scroll view to one optional listener, after the base
 * class has handled it. Setting a new listener replaces the old one, and null stops the reports.
 */
package com.lantevik.chemistry;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that passes its scroll changes to a HorizontalScrollViewListener.
 */
public class ObservableHorizontalScrollView extends HorizontalScrollView {

    private HorizontalScrollViewListener mScrollViewListener = null;

    public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(HorizontalScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (mScrollViewListener != null) {
            // Passes this view as the first argument, so a single listener can tell apart several
            // views it watches.
            mScrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
