package com.renbero.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Home pressed while the main screen is in front: closes its own guide and the grid's edit mode.
 */
class CloseDialogsReceiver extends BroadcastReceiver {
    final MainActivity activity;

    CloseDialogsReceiver(final MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast can arrive while the main screen is in the background; only a resumed
        // screen closes its guide and edit mode.
        if (activity.resumed) {
            if (activity.hasHomeGuide()) {
                activity.removeHomeGuide();
            }
            // The grid can still be null before it is built.
            if (activity.launchGrid != null && activity.launchGrid.isEditing()) {
                activity.launchGrid.endEditing();
            }
        }
    }
}
