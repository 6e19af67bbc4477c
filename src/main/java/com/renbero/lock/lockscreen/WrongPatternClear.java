/*
 * Delayed task that wipes the pattern view after a wrong pattern, which also resets its display
 * mode.
 */
package com.renbero.lock.lockscreen;

class WrongPatternClear implements Runnable {

    final LockActivity activity;

    WrongPatternClear(LockActivity activity) { this.activity = activity; }

    @Override
    public void run() { activity.patternView.clearPattern(); }
}
