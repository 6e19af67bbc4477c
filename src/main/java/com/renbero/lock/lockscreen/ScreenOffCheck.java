/*
 * Runs two seconds after a screen-off; if the screen has not come back on in between, timeEnough
 * is still true and the lock launch is posted.
 */
package com.renbero.lock.lockscreen;

import com.renbero.lock.util.LockUtils;

class ScreenOffCheck implements Runnable {

    final ScreenReceiver receiver;

    ScreenOffCheck(ScreenReceiver screenReceiver) {
        this.receiver = screenReceiver;
    }

    @Override
    public void run() {
        if(receiver.service.timeEnough){
            LockUtils.logError("LockScreenService->LockReceiver->ACTION_SCREEN_OFF->lockStateChange->mTimeEnough= " + receiver.service.timeEnough);
            receiver.service.postLockRunnable();
        }
    }
}
