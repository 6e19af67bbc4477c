/*
 * Tracks call state for the service: ringing marks a call active, dismisses the lock activity and,
 * if the lock was showing, flags it for relocking; returning to idle clears the active-call flag
 * and relocks only when that flag was set. Offhook and any other state are ignored.
 */
package com.renbero.lock.lockscreen;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renbero.lock.util.LockUtils;

class PhoneStateMonitor extends PhoneStateListener {

    final LockScreenService service;

    PhoneStateMonitor(LockScreenService service) { super(); this.service = service; }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        LockUtils.logError("onCallStateChanged state= " + state + "; incomingNumber= " + incomingNumber + "; mUnlockByPhone= " + service.unlockByPhone + "; mHasActivePhone= " + service.hasActivePhone);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                service.hasActivePhone = false;
                // Cleared before relocking so a second idle event does not open the lock activity
                // again.
                if (service.unlockByPhone) {
                    service.unlockByPhone = false;
                    service.startLockActivity();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if (LockUtils.lockOn) {
                    service.unlockByPhone = true;
                }
                service.hasActivePhone = true;
                service.finishLockActivity();
                break;
        }
    }
}
