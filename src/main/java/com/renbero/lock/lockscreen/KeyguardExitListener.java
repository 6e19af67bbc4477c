/*
 * Result callback passed to exitKeyguardSecurely; it keeps a service reference but ignores the
 * success flag.
 */
package com.renbero.lock.lockscreen;

import android.app.KeyguardManager;

class KeyguardExitListener implements KeyguardManager.OnKeyguardExitResult {

    final LockScreenService service;

    KeyguardExitListener(LockScreenService service) { this.service = service; }

    @Override
    public void onKeyguardExitResult(boolean success) { }
}
