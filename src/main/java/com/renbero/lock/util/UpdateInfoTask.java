/*
 * Fetches update file details and stores file_size, md5 and file_name in preferences. All three
 * keys are read before any is stored, so a null response, a missing key or another error leaves
 * the stored values unchanged.
 */
package com.renbero.lock.util;

import android.content.Context;

import org.json.JSONObject;

class UpdateInfoTask implements Runnable {
	
	private final Context context;
	
	UpdateInfoTask(Context context) {
		this.context = context;
	}
	
	@Override
	public void run() {
		try {
			JSONObject json = new JSONObject();
			String url = "https://www.lockserver.example/quickhelp/sysupdate.php";
			String result = ServerClient.httpPost(context, url, json);
			if (result != null) {
				json = new JSONObject(result);
				String file_size = json.getString("file_size");
				String file_name = json.getString("file_name");
				String md5 = json.getString("md5");

				LockUtils.putStringPref(context, "jjgj_filesize", file_size);
				LockUtils.putStringPref(context, "jjgj_md5", md5);
				// file_name is stored under the jjgj_url key.
				LockUtils.putStringPref(context, "jjgj_url", file_name);
			}
		} catch (Exception e) {
			LockUtils.logError("updateDownloadJJGJMsg->Exception!");
			e.printStackTrace();
		} 
	}
}
