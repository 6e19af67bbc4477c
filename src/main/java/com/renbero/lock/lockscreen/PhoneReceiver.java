/*
 * On an outgoing-call broadcast, marks a call as active, remembers whether the lock was showing so
 * it can be relocked when the call ends, and dismisses the lock activity; other actions are only
 * logged.
 */
package com.renbero.lock.lockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbero.lock.util.LockUtils;

/**
 * Receiver of phone broadcasts; reacts to outgoing calls.
 */
class PhoneReceiver extends BroadcastReceiver {

    final LockScreenService service;

    PhoneReceiver(LockScreenService service) { super(); this.service = service; }

    @Override
    public void onReceive(Context context, Intent intent) {
        LockUtils.logError("PhoneReceiver intent= " + intent.getAction());
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            service.hasActivePhone = true;
            if (LockUtils.lockOn) {
                service.unlockByPhone = true;
            }
            service.finishLockActivity();
        }
    }
}
