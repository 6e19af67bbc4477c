package com.renbero.lock.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Message;

import com.renbero.lock.R;

class BatteryReceiver extends BroadcastReceiver {

    final BatteryView view;

    BatteryReceiver(BatteryView vv) { super(); this.view = vv;}

    @Override
    public void onReceive(Context context, Intent intent) {
        int mStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        Message msg = view.handler.obtainMessage(1);
        int mPercent = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL) * 100 / intent.getExtras().getInt(BatteryManager.EXTRA_SCALE);

        if (mStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
            msg.obj = context.getResources().getString(R.string.battery_charging) + mPercent + "%";
        } else {
            msg.obj = context.getResources().getString(R.string.battery_left) + mPercent + "%";
        }
        view.handler.sendMessage(msg);
    }
}
