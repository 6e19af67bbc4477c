/*
 * Server communication. Each public method queues a task on one shared single-thread executor, so
 * requests run off the caller's thread, one at a time, in the order they were queued. Each task
 * calls httpPost, which adds app and device fields to the JSON and sends it as one POST parameter.
 * It returns the response body or null.
 */
package com.renbero.lock.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 服务端通信类
 */
public class ServerClient {

	/**
	 * One worker thread serves all three task kinds, so a slow request delays every request queued
	 * behind it. Each request is limited to a 5000 ms connect and 2000 ms read timeout.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void sendFeedback(Context context, String msg) {
		executor.execute(new FeedbackTask(msg, context));
	}
	
	public static void checkNewVersion(Context context) {
		executor.execute(new UpdateCheckTask(context));
	}
	
	public static void fetchUpdateInfo(Context context) {
		executor.execute(new UpdateInfoTask(context));
	}
	
	/**
	 * 附加设备信息后以POST方式发送JSON参数，返回响应内容；响应码不是200或请求出错时返回null
	 */
	static String httpPost(Context context, String url, JSONObject json) {
		HttpURLConnection con = null;
		String result = "";
		try {
			// These four keys are written into the caller's own object and overwrite any keys it
			// already set with the same names.
			json.put("v", LockUtils.getVersionCode(context));
			json.put("h", LockUtils.getDeviceUuid(context));
			json.put("hv", LockUtils.getDeviceModel(context));
			json.put("pv", LockUtils.getAndroidRelease(context));
			String param = "parameter=" + json.toString();

			LockUtils.logError("httpPost->sendStr= " + param + "; url= " + url);
			URL requestUrl = new URL(url);
			con = (HttpURLConnection) requestUrl.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setUseCaches(false);
			con.setRequestProperty("Charset", "utf-8");
			con.setConnectTimeout(5000);
			con.setReadTimeout(2000);
			con.connect();

			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			out.write(param.getBytes("utf-8"));
			out.flush();
			out.close();

			// Response lines are joined with no separator, so line breaks in the body are lost.
			// Any code other than 200 returns null, and the finally block still disconnects.
			if (con.getResponseCode() == 200) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					result += line;
				}
				reader.close();
			} else
				return null;

		} catch (Exception e) {
			LockUtils.logError("httpPost->Exception!");
			e.printStackTrace();
			result = null;
		} finally {
			if (con != null)
				con.disconnect();
		}
		LockUtils.logError("httpPost->result= " + result);
		return result;
	}
}
