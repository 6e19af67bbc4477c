/*
 * Handles the result of a version check in settings. The progress view is hidden first; then code
 * 0 reports failure and code 1 parses the JSON reply text from msg.obj. When the reply says
 * success and SettingsActivity.isValidTime accepts the installed and offered versions, the
 * activity's message dialog is filled with the comment and wired to a dismiss listener and a
 * download listener. Otherwise the user is told the app is up to date.
 */
package com.renbero.lock;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.renbero.lock.util.LockUtils;

import org.json.JSONObject;

class VersionCheckHandler extends Handler {
    final SettingsActivity activity;

    VersionCheckHandler(final SettingsActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        activity.updateCheckView.setVisibility(View.GONE);
        switch (msg.what) {
            case 0:
                LockUtils.showShortToastResource(activity, R.string.version_detection_failed);
                break;
            case 1:
                try {
                    String result = (String)msg.obj;
                    JSONObject object = new JSONObject(result);
                    // "success" is read as a string; Boolean.valueOf gives true only for "true" in
                    // any letter case, so any other text counts as no update.
                    boolean success = Boolean.valueOf(object.getString("success"));
                    String version_code = object.getString("version");
                    if (!success || !SettingsActivity.isValidTime(LockUtils.getVersionCode(activity), version_code)) {
                        LockUtils.showShortToastResource(activity, R.string.version_detection_newest);
                    } else {
                        int file_size = Integer.valueOf(object.getString("file_size"));
                        String comment = object.getString("comment");
                        String file_name = object.getString("file_name");
                        final String md5 = object.getString("md5");
                        activity.messageDialogView.setTitle(activity.resources.getString(R.string.version_detection_title));
                        activity.messageDialogView.setPositiveText(activity.resources.getString(R.string.version_detection_ok));
                        activity.messageDialogView.setNegativeText(activity.resources.getString(R.string.version_detection_cancel));
                        activity.messageDialogView.setMessage(comment);
                        activity.messageDialogView.setVisibility(View.VISIBLE);
                        activity.messageDialogView.setNegativeListener(new VersionDialogDismissListener(this));
                        // file_name is passed as the listener's url argument, so the reply's
                        // file_name field is what gets downloaded.
                        activity.messageDialogView.setPositiveListener(new VersionDownloadListener(this, file_name, file_size, md5));
                    }
                } catch (final Exception e) {
                    LockUtils.logError("SettingsActivity->handleMessage Exception!");
                    e.printStackTrace();
                    LockUtils.showShortToastResource(activity, R.string.version_detection_failed);
                }
                break;
        }
    }
}
