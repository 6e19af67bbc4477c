package com.renbero.lock;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Step 1: opens the app-details screen of the current default home, where its defaults are cleared.
 */
class HomeSettingsDetailsListener implements View.OnClickListener {
    final HomeSettingsActivity activity;

    HomeSettingsDetailsListener(final HomeSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The guide is hidden first, so it does not cover the screen on return from the details
        // page.
        activity.guideView.setVisibility(View.GONE);
        // A "package:" URI naming the current home package selects whose details page opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.homePackage, null));
        activity.startActivity(intent);
    }
}
