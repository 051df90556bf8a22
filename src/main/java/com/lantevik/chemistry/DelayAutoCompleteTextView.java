/*
 * Delays autocomplete filtering until typing pauses. Each performFiltering call from the base
 * class shows the optional progress bar and replaces the single pending message. The handler then
 * runs the real filtering with the last text and key code, and onFilterComplete hides the bar
 * again. The handler and the indicator are the shared state; with no indicator set, only the delay
 * applies.
 */
package com.lantevik.chemistry;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

/**
 * AutoCompleteTextView that filters only after typing pauses for AUTOCOMPLETE_DELAY ms, and shows
 * a loading indicator while filtering.
 */
public class DelayAutoCompleteTextView extends AutoCompleteTextView {

    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int AUTOCOMPLETE_DELAY = 300;

    private ProgressBar mLoadingIndicator = null;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Calls the base class's filtering, not this override, so the delayed message does not
            // reschedule itself; arg1 carries the key code and obj the text.
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        // Each keystroke drops the pending request, so only the last one is filtered.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        // Example: keystrokes at 0, 100 and 200 ms leave only the last message, which filters at
        // 500 ms.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text),
                AUTOCOMPLETE_DELAY);
    }

    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }
}
