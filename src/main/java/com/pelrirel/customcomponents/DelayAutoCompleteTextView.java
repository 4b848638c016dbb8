/*
 * Debounces autocomplete filtering. Each text change cancels the pending filter request and
 * schedules a new one, so the adapter filters only after typing pauses for the delay, 200 ms by
 * default. For example, five keystrokes 100 ms apart lead to a single filter run 200 ms after the
 * last key.
 */
package com.pelrirel.customcomponents;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

public class DelayAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 200;

    private static final int MESSAGE_TEXT_CHANGED = 100;

    private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;

    /**
     * Bound to the looper of the thread that creates the view. It calls the superclass filtering
     * directly, bypassing the override below, which would otherwise reschedule the request again.
     */
    private final Handler mHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {

            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);

        }

    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {

        // Removing the queued message first is what ensures only the latest text reaches the
        // filter.
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);

        mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), mAutoCompleteDelay);

    }

    @Override
    public void onFilterComplete(int count) {

        super.onFilterComplete(count);

    }

    /**
     * Takes effect from the next keystroke; a message already queued keeps its old delay.
     */
    public void setAutoCompleteDelay(int mAutoCompleteDelay) {
        this.mAutoCompleteDelay = mAutoCompleteDelay;
    }
}
