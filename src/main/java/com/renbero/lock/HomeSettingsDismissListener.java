/*
 * Click handler that only hides the guide view of the settings activity it was built with.
 */
package com.renbero.lock;

import android.view.View;

class HomeSettingsDismissListener implements View.OnClickListener {
    final HomeSettingsActivity activity;

    HomeSettingsDismissListener(final HomeSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.guideView.setVisibility(View.GONE);
    }
}
