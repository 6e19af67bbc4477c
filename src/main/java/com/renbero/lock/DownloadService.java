/*
 * Runs file downloads in the background and reports them through progress notifications.
 * startDownload drops requests past the retry limit, while offline, or for ids already running,
 * then records the id in activeIds and starts a DownloadTask on a new thread. prepareDownloadPath,
 * showNotification, cancelNotification and installApk are package-private helpers for that work.
 * Setup failures are reported to MainActivity.postMessage as numeric codes.
 */
package com.renbero.lock;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.text.format.Formatter;

import com.renbero.lock.util.LockUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
	/**
	 * Set in onCreate and never cleared, so getInstance returns null until the service has been
	 * created.
	 */
	private static DownloadService instance;
	Context context;

	private NotificationManager notificationManager;

	/**
	 * Ids of downloads in progress, held as boxed Integers; it stops a second task starting for
	 * the same id and tells cancelAllNotifications what to clear.
	 */
	private final List activeIds = new ArrayList();

	/**
	 * 获取实例
	 * 
	 */
	public static DownloadService getInstance() {
		return instance;
	}

	/**
	 * Only started, never bound: binding always throws.
	 */
	public IBinder onBind(Intent i) {
		throw new UnsupportedOperationException(
				"Cannot bind to Download Manager Service");
	}

	public void onCreate() {
		super.onCreate();
		instance = this;
		context = this;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void onDestroy() {
		super.onDestroy();
		cancelAllNotifications();
	}

	public void startDownload(final int id, final String downloadurl,
			final int totalbytes, final String filename, final String md5,
			final int retrynum) {
		LockUtils.logError("startNewDownload->id= " + id + "; url= "
				+ downloadurl + "; filesize= " + totalbytes + "; filename= "
				+ filename + "; md5= " + md5 + "; retrynum= " + retrynum);

		// A retry count of 3 or more ends the chain silently.
		if (retrynum >= 3) {
			return;
		}

		// 检测网络连接
		if (!LockUtils.isNetworkConnected(context)) {
			// Code 0 tells MainActivity there is no network; this relies on MainActivity having an
			// instance.
			MainActivity.getInstance().postMessage(0);
			return;
		}

		if (activeIds.contains(id))
			return;
		activeIds.add(id);

		// Taken once here and passed to the task as the download's start time.
		final long when = System.currentTimeMillis();		

		new Thread(new DownloadTask(this, filename, id, downloadurl,
				totalbytes, md5, retrynum, when)).start();

	}

	/**
	 * 准备下载环境
	 * 
	 * @return 下载保存文件的路径
	 */
	String prepareDownloadPath(Context context, String filename,
			int totalbytes) {
		// Returns null on each failure after posting code 1 (no mounted card), 2 (too little
		// space) or 3 (folder cannot be created).
		String downloadPath = null;
		// 判断SD卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			MainActivity.getInstance().postMessage(1);
			return downloadPath;
		}

		// 获取SD卡存储路径
		String root = Environment.getExternalStorageDirectory().getPath();
		// 获取SD可用容量
		StatFs stat = new StatFs(root);
		// Four blocks are held back as margin: 1000 free blocks of 4096 bytes count as 996 * 4096
		// = 4,079,616 bytes.
		long availableSize = (stat.getAvailableBlocks() - 4L) * stat.getBlockSize();
		if (availableSize < totalbytes) {
			MainActivity.getInstance().postMessage(2);
			return downloadPath;
		}

		// 保存文件到哪里
		File downloadDir = new File(root + "/jjydownload");
		if (!downloadDir.isDirectory() && !downloadDir.mkdir()) {
			MainActivity.getInstance().postMessage(3);
			return downloadPath;
		}

		downloadPath = downloadDir.getPath() + File.separator + filename;
		return downloadPath;
	}

	final void showNotification(int id, int progress, int max, String title,
			long when) {
		Notification n = new Notification();
		n.icon = R.drawable.launcher_icon;
		// The ongoing flag keeps the notification from being dismissed while it runs; reusing the
		// same id replaces it, so repeated calls update progress in place.
		n.flags |= Notification.FLAG_ONGOING_EVENT;
		n.when = when;

		n.setLatestEventInfo(context, title,
				formatProgress(max, progress), null);
		notificationManager.notify(id, n);
	}

	private String formatProgress(long max, long progress) {
		// Guards the percentage division against a zero or unknown total.
		if (max <= 0) {
			return "";
		}
		// Integer percentage: 512000 of 1024000 bytes gives 50.
		long progressPercent = progress * 100 / max;
		StringBuilder sb = new StringBuilder();

		sb.append(formatSize(context, progress, false)).append("/")
				.append(formatSize(context, max, false)).append("    ")
				.append(progressPercent).append('%');
		return sb.toString();
	}

	private String formatSize(Context context, long number,
			boolean unknownForZero) {
		String sizeStr;
		if (unknownForZero && number <= 0) {
			sizeStr = context.getResources().getString(
					R.string.download_totalbytes_unknow);
		} else {
			sizeStr = Formatter.formatFileSize(context, number);
			// Drops an all-zero fraction on byte sizes, so "512.00B" becomes "512B".
			if (sizeStr.endsWith(".00B") || sizeStr.endsWith(".0B")) {
				int index = sizeStr.lastIndexOf(".");
				sizeStr = sizeStr.substring(0, index) + "B";
			}
		}
		return sizeStr;
	}

	final void cancelNotification(int id) {
		notificationManager.cancel(id);
		// Removing the id lets a later startDownload for it run again.
		for (int i = 0; i < activeIds.size(); i++) {
			if (((Integer) activeIds.get(i)).intValue() == id)
				activeIds.remove(i);
		}
	}

	public void cancelAllNotifications() {
		// Walks backwards so each removal does not shift entries still to be visited.
		for (int i = activeIds.size() - 1; i >= 0; i--) {
			int id = ((Integer) activeIds.get(i)).intValue();
			activeIds.remove(i);
			notificationManager.cancel(id);
		}
	}

	void installApk(Context context, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(url);

		// A string with no scheme is treated as a local file path and turned into a file URI.
		if (uri.getScheme() == null) {
			uri = Uri.fromFile(new File(url));
		}

		i.setDataAndType(uri, "application/vnd.android.package-archive");
		// Required because the context may be this Service, which has no activity task to start
		// into.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			// With no installer to handle the file, the error is only logged.
			e.printStackTrace();
		}
	}
}
