/*
 * Handles screen events for the service: the custom unlock action always dismisses the lock
 * activity, while screen off and on are acted on only when the settings_lockshift preference is on
 * (default true) and no call is active. A screen-off disables the system keyguard, records the
 * time, sets timeEnough and schedules ScreenOffCheck two seconds later; a screen-on clears
 * timeEnough so that pending check does nothing.
 */
package com.renbero.lock.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbero.lock.util.LockUtils;

class ScreenReceiver extends BroadcastReceiver {

    final LockScreenService service;

    ScreenReceiver(LockScreenService service) { super(); this.service = service; }

    @Override
    public void onReceive(Context context, Intent intent) {
        LockUtils.logError("LockReceiver intent= " + intent.getAction());
        String action = intent.getAction();
        if (action.equals("com.renbero.action.screen.unlock")){
            service.finishLockActivity();
        } else if (LockUtils.getBooleanPrefWithDefault(context, "settings_lockshift", true) && !service.hasActivePhone){
            if (action.equals(Intent.ACTION_SCREEN_OFF)){
                service.setKeyguardEnabled(false);
                service.screenOffTime = System.currentTimeMillis();
                service.timeEnough = true;
                LockUtils.logError("LockScreenService->LockReceiver->ACTION_SCREEN_OFF->mScreenOffTime= " + service.screenOffTime + "; mTimeEnough= " + service.timeEnough);
                service.handler.postDelayed(new ScreenOffCheck(this), 2000L);
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                LockUtils.logError("LockScreenService->LockReceiver->ACTION_SCREEN_ON->mTimeEnough= " + service.timeEnough);
                service.timeEnough = false;
            }

        }
    }
}
