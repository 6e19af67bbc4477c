/*
 * Checks for a new version by posting to the update endpoint. It reports to SettingsActivity's
 * uiHandler with a message from its finally block.
 */
package com.renbero.lock.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renbero.lock.SettingsActivity;

import org.json.JSONObject;

class UpdateCheckTask implements Runnable {
	
	private final Context context;
	UpdateCheckTask(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		final Handler handler = SettingsActivity.getInstance().uiHandler;
		// This message starts as what 0, so the finally block has a failure message to send if the
		// request returns null or throws. On success it becomes what 1, with the raw response as
		// obj.
		Message message = handler.obtainMessage(0);
		try {
			JSONObject json = new JSONObject();
			String url = "https://www.lockserver.example/quickhelp/update.php";
			String result = ServerClient.httpPost(context, url, json);
			if (result != null) {
				message = handler.obtainMessage(1);
				message.obj = result;
			}
		} catch (Exception e) {
			LockUtils.logError("detectNewVersion->Exception!");
			e.printStackTrace();
		} finally {
			handler.sendMessage(message);
		}
	}
}
