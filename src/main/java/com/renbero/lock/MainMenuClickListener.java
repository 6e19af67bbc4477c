/*
 * Click handler that only asks the main activity to remove its home guide.
 */
package com.renbero.lock;

import android.view.View;

class MainMenuClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainMenuClickListener(final MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.removeHomeGuide();
    }
}
