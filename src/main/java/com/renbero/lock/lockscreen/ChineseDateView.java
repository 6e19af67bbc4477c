package com.renbero.lock.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Displays the lunar date
 */
public class ChineseDateView extends TextView {

    Calendar calendar = Calendar.getInstance();
    LunarCalendar lunar = new LunarCalendar();
    Handler handler;
    Runnable ticker;
    boolean detached = false;

    public ChineseDateView(Context context) {
        super(context);
    }

    public ChineseDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        detached = false;
        super.onAttachedToWindow();

        /* start ticking; the runnable reposts itself on the handler */
        handler = new Handler();
        ticker = new LunarDateUpdater(this);
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;
    }
}
