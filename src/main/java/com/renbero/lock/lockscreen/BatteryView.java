/*
 * Shows battery information as text while the view sits in a window: attaching registers a
 * receiver for the battery-changed broadcast, and detaching unregisters it.
 */
package com.renbero.lock.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Displays the battery level while attached
 */
public class BatteryView extends TextView {

    final BatteryTextHandler handler = new BatteryTextHandler(this);
    private final BatteryReceiver receiver = new BatteryReceiver(this);

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on each attach and removed in onDetachedFromWindow, so the receiver is active
        // only while the view is attached.
        getContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(receiver);
    }
}
