/*
 * Turns each battery broadcast into a status string and sends it to the BatteryView's handler as
 * message 1, so the text is set on the handler's thread rather than inside the receiver.
 */
package com.renbero.lock.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Message;

import com.renbero.lock.R;

class BatteryReceiver extends BroadcastReceiver {

    final BatteryView view;

    BatteryReceiver(BatteryView view) { super(); this.view = view;}

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        Message msg = view.handler.obtainMessage(1);
        // Level is scaled to a whole percent with integer division, e.g. level 45 of scale 50
        // gives 4500 / 50 = 90.
        int percent = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL) * 100 / intent.getExtras().getInt(BatteryManager.EXTRA_SCALE);

        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            msg.obj = context.getResources().getString(R.string.battery_charging) + percent + "%";
        } else {
            msg.obj = context.getResources().getString(R.string.battery_left) + percent + "%";
        }
        view.handler.sendMessage(msg);
    }
}
