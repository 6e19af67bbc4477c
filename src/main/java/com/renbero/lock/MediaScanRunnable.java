/*
 * Runs off the main thread: saves the share image to storage, then asks the activity's bound media
 * scanner service to scan it as JPEG. A RemoteException is only printed.
 */
package com.renbero.lock;

import android.os.RemoteException;

import com.renbero.lock.util.LockUtils;

class MediaScanRunnable implements Runnable {
    final MainHandler handler;

    MediaScanRunnable(final MainHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            LockUtils.saveShareImageToSdCard(handler.activity);
            handler.activity.scannerService.scanFile(LockUtils.getShareImagePath(), "image/jpeg");
        } catch (RemoteException e) {
            e.printStackTrace();
        }        
    }
}
