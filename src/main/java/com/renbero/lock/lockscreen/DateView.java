/*
 * Shows the date as text driven by a ticker: attaching creates a Handler, builds the ticker from
 * newTicker and runs it at once, and detaching sets the detached flag.
 */
package com.renbero.lock.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Displays the date with the weekday
 */
public class DateView extends TextView {

    /**
     * Chinese year, month and day markers, followed by the full weekday name.
     */
    String pattern = "yyyy年M月d日 EEEE";
    Calendar calendar = Calendar.getInstance();
    Handler handler;
    Runnable ticker;
    boolean detached = false;

    public DateView(Context context) {
        super(context);
    }

    public DateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        // Reset on every attach, because a view can be attached again after a detach.
        detached = false;
        super.onAttachedToWindow();

        /* start ticking; the runnable reposts itself on the handler */
        handler = new Handler();
        ticker = newTicker();
        ticker.run();
    }

    /**
     * Override point: the default ticker is a DateUpdater for this view, and ChineseDateView
     * returns a lunar one.
     */
    Runnable newTicker() {
        return new DateUpdater(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }
}
