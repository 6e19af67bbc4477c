/*
 * Turns message codes sent to the main activity into user feedback. Codes 0 to 3 show short toasts
 * for network and download errors, and code 4 starts a background thread that saves and
 * media-scans the share image. Other codes are ignored.
 */
package com.renbero.lock;

import android.os.Handler;
import android.os.Message;

import com.renbero.lock.util.LockUtils;

class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(final MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                LockUtils.showShortToastResource(activity, R.string.settings_network_unconnected);
                break;
            case 1:
                LockUtils.showShortToastResource(activity, R.string.download_nosdcard);
                break;
            case 2:
                LockUtils.showShortToastResource(activity, R.string.download_space_unenough);
                break;
            case 3:
                LockUtils.showShortToastResource(activity, R.string.download_file_error);
                break;
            case 4:
                new Thread(new MediaScanRunnable(this)).start();
                break;
        }
    }
}
