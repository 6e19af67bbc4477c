/*
 * Negative-button handler for the version dialog: it hides the dialog through the handler's
 * activity and starts nothing.
 */
package com.renbero.lock;

import android.view.View;

class VersionDialogDismissListener implements View.OnClickListener {
    final VersionCheckHandler handler;

    VersionDialogDismissListener(final VersionCheckHandler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.activity.messageDialogView.setVisibility(View.GONE);

    }
}
