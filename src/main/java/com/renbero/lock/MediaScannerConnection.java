package com.renbero.lock;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.IMediaScannerService;
import android.os.IBinder;

class MediaScannerConnection implements ServiceConnection {
    final MainActivity activity;

    MediaScannerConnection(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Both callbacks lock on this connection, so scannerService is never set and cleared at
        // the same time.
        synchronized (this) {
            activity.scannerService = IMediaScannerService.Stub.asInterface(service);
            // asInterface yields null for a null binder; in that case no save-and-scan message is
            // sent.
            if (activity.scannerService != null) {
                // The scanner service is connected, so the handler
                // can now save and scan the share image:
                activity.handler.obtainMessage(4).sendToTarget();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        synchronized (this) {
            activity.scannerService = null;
        }
    }

}
