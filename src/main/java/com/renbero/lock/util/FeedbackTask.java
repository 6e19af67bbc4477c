/*
 * Runnable that posts a user feedback message to the server. ServerClient.sendFeedback queues it
 * on its single background thread.
 */
package com.renbero.lock.util;

import android.content.Context;

import org.json.JSONObject;

class FeedbackTask implements Runnable {

	private final String message;
	private final Context context;
	
	FeedbackTask(String message, Context context) {
		this.message = message;
		this.context = context;
	}
	
	@Override
	public void run() {
		JSONObject json = new JSONObject();
		// Failures are only logged, and the response is ignored, so the caller never learns the
		// outcome.
		try {
			json.put("m", message);
			String url = "https://www.lockserver.example/quickhelp/addusermessage.php";
			ServerClient.httpPost(context, url, json);
		} catch (Exception e) {
			LockUtils.logError("sendFeedback->Exception!");
			e.printStackTrace();
		}
	}
}
