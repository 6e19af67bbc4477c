/*
 * Runnable wrapper so the service's lock-activity launch can be posted to a handler.
 */
package com.renbero.lock.lockscreen;

class LockLaunchTask implements Runnable {

    final LockScreenService service;

    LockLaunchTask(LockScreenService service) { this.service = service; }

    @Override
    public void run() { service.startLockActivity(); }
}
