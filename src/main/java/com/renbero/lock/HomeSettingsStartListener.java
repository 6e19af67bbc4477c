/*
 * On click, hides the guide view and then starts whatever intent the activity holds in its
 * homeIntent field.
 */
package com.renbero.lock;

import android.view.View;

class HomeSettingsStartListener implements View.OnClickListener {
    final HomeSettingsActivity activity;

    HomeSettingsStartListener(final HomeSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.guideView.setVisibility(View.GONE);
        activity.startActivity(activity.homeIntent);
    }
}
