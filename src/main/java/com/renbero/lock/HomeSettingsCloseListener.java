/*
 * Click handler that hides the activity's guide view and does nothing else, acting on the activity
 * it was built with.
 */
package com.renbero.lock;

import android.view.View;

class HomeSettingsCloseListener implements View.OnClickListener {
    final HomeSettingsActivity activity;

    HomeSettingsCloseListener(final HomeSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.guideView.setVisibility(View.GONE);
    }
}
