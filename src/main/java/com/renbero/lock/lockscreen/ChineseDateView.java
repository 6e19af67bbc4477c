/*
 * Reuses DateView's attach-time ticking and replaces only the ticker, giving the new ticker this
 * view.
 */
package com.renbero.lock.lockscreen;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Displays the lunar date
 */
public class ChineseDateView extends DateView {

    LunarCalendar lunar = new LunarCalendar();

    public ChineseDateView(Context context) {
        super(context);
    }

    public ChineseDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    Runnable newTicker() {
        return new LunarDateUpdater(this);
    }
}
