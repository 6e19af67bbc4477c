/*
 * On click, removes the main activity's home guide, then opens the home settings screen and
 * applies the slide-up transition right after starting it.
 */
package com.renbero.lock;

import android.content.Intent;
import android.view.View;

import com.renbero.lock.util.LockUtils;

class MainSettingsClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainSettingsClickListener(final MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.removeHomeGuide();
        Intent intent = new Intent(activity, HomeSettingsActivity.class);
        activity.startActivity(intent);
        LockUtils.slideUpTransition(activity);
    }
}
