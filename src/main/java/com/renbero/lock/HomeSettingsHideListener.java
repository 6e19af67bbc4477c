/*
 * Hides the guide view of its settings activity on any click; the clicked view is ignored.
 */
package com.renbero.lock;

import android.view.View;

class HomeSettingsHideListener implements View.OnClickListener {
    final HomeSettingsActivity activity;

    HomeSettingsHideListener(final HomeSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.guideView.setVisibility(View.GONE);
    }
}
