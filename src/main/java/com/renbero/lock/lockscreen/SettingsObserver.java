/*
 * Calls the TimeView's setTimeFormat whenever an observed setting changes, with callbacks
 * delivered through a handler on the creating thread.
 */
package com.renbero.lock.lockscreen;

import android.database.ContentObserver;
import android.os.Handler;

class SettingsObserver extends ContentObserver {

    final TimeView view;

    public SettingsObserver(TimeView view) {
        super(new Handler());
        this.view = view;
    }

    @Override
    public void onChange(boolean selfChange) {
        view.setTimeFormat();
    }
}
