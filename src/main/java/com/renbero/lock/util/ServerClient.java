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

	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	public static void sendFeedback(Context context, String msg) {
		FeedbackTask task = new FeedbackTask(msg, context);
		executor.execute(task);
	}
	
	public static void checkNewVersion(Context context) {
		UpdateCheckTask task = new UpdateCheckTask(context);
		executor.execute(task);
	}
	
	public static void fetchUpdateInfo(Context context) {
		UpdateInfoTask task = new UpdateInfoTask(context);
		executor.execute(task);
	}
	
	/**
	 * 附加设备信息后以POST方式发送JSON参数，返回响应内容；响应码不是200或请求出错时返回null
	 */
	static String httpPost(Context context, String url, JSONObject json) {
		HttpURLConnection con = null;
		String result = "";
		try {
			json.put("v", LockUtils.getVersionCode(context));
			json.put("h", LockUtils.getDeviceUuid(context));
			json.put("hv", LockUtils.getDeviceModel(context));
			json.put("pv", LockUtils.getAndroidRelease(context));
			String param = "parameter=" + json.toString();

			LockUtils.logError("httpPost->sendStr= " + param + "; url= " + url);
			URL mURL = new URL(url);
			con = (HttpURLConnection) mURL.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setUseCaches(false);
			con.setRequestProperty("Charset", "utf-8");
			con.setConnectTimeout(5000);
			con.setReadTimeout(2000);
			con.connect();

			DataOutputStream o = new DataOutputStream(con.getOutputStream());
			o.write(param.getBytes("utf-8"));
			o.flush();
			o.close();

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
