/*
 * Clock text view that updates itself while attached to a window. Attaching registers a settings
 * observer, creates a handler and starts TimeUpdater, which reposts itself each second; detaching
 * unregisters the observer and sets detached so the next tick ends the loop. The format string is
 * reset by setTimeFormat at construction and whenever a system setting changes.
 */
package com.renbero.lock.lockscreen;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Displays the time
 */
public class TimeView extends TextView {

    String format;   // time format pattern
    Calendar calendar; // just the calendar.
    Handler handler;
    Runnable tickRunnable;  // runnable to do work
    /**
     * Read by TimeUpdater; set true on detach to end the repeating tick.
     */
    boolean detached = false;

    private SettingsObserver settingsObserver;

    public TimeView(Context context) {
        super(context);
        initClock(context);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock(context);
    }

    private void initClock(Context context) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        settingsObserver = new SettingsObserver(this);

        setTimeFormat();
    }

    @Override
    protected void onAttachedToWindow() {
        // Cleared before ticking starts so the first run of TimeUpdater schedules the next tick.
        detached = false;
        super.onAttachedToWindow();
        getContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true,
                settingsObserver);

        /* start ticking; the runnable reposts itself on the handler */
        handler = new Handler();
        tickRunnable = new TimeUpdater(this);
        tickRunnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().getContentResolver().unregisterContentObserver(settingsObserver);
        detached = true;
    }

    /*package*/ final void setTimeFormat() {
        // Always the same pattern, an unpadded hour with two-digit minutes, e.g. 9:05.
        format = "k:mm";

    }
}
