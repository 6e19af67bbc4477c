/*
 * On click, hides the guide view and then opens the system screen for setting a new device
 * password through the device policy action.
 */
package com.renbero.lock;

import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.view.View;

class HomeSettingsPasswordListener implements View.OnClickListener {
    final HomeSettingsActivity activity;

    HomeSettingsPasswordListener(final HomeSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.guideView.setVisibility(View.GONE);
        Intent intent = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
        activity.startActivity(intent);
    }
}
