/*
 * Downloads one file over HTTP into a path the service prepares and reports progress through the
 * service's notification. It then checks the bytes against an expected MD5 and either asks the
 * service to start the download again with a higher retry count or hands the file to the service's
 * installer. A partial wake lock is held for the whole run so the CPU keeps working with the
 * screen off. The finally block releases the lock, the HTTP client and the file stream whichever
 * way the download ends.
 */
package com.renbero.lock;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.PowerManager;
import android.text.TextUtils;

import com.renbero.lock.util.LockUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * DownloadTask is a Runnable to execute HTTP get and save the file.
 *
 */
class DownloadTask implements Runnable {
    /**
     * Owner service; it supplies the context, the download path, the notifications, the retry and
     * the install step.
     */
    final DownloadService service;
    private final String fileName;
    private final int downloadId;
    private final String url;
    private final int totalBytes;
    private final String expectedMd5;
    /**
     * Notification timestamp, passed back unchanged on every progress update.
     */
    private final long when;
    /**
     * Attempts made so far; a checksum mismatch starts the download again with this value plus
     * one.
     */
    private final int retryCount;

    DownloadTask(final DownloadService service, final String fileName, final int downloadId, final String url,
            final int totalBytes, final String md5, final int retryCount, final long when) {
        this.service = service;
        this.fileName = fileName;
        this.downloadId = downloadId;
        this.url = url;
        this.totalBytes = totalBytes;
        this.expectedMd5 = md5;
        this.retryCount = retryCount;
        this.when = when;
    }

    public void run() {
        String filename = this.fileName;
        // Without a given name, one is picked by id: ids 1 and 2 use string resources, and any
        // other id becomes e.g. "downloadfile7" for id 7. Notifications and the retry still get
        // the original, possibly empty, fileName.
        if (TextUtils.isEmpty(this.fileName)) {
            switch (downloadId) {
                case 1:
                    filename = this.service.context.getResources().getString(R.string.download_newversion_filename);
                    break;
                case 2:
                    filename = this.service.context.getResources().getString(R.string.download_jjgj_filename);
                    break;
                default:
                    filename = "downloadfile" + downloadId;
            }
        }
        HttpGet get;
        AndroidHttpClient client = null;
        FileOutputStream outputStream = null;
        InputStream input = null;
        String md5Str;
        PowerManager.WakeLock screenLock = null;
        // Each read fills at most 4096 bytes. Every chunk is written to the file and also kept in
        // allBytes, so the checksum is taken over the whole body held in memory.
        byte[] readBytes = new byte[4096];
        ByteArrayOutputStream allBytes = new ByteArrayOutputStream();
        int bytesSoFar = 0;
        try {
            PowerManager pm = (PowerManager) service.context.getSystemService(Context.POWER_SERVICE);
            screenLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "JJLock Android");
            screenLock.acquire();
            client = AndroidHttpClient.newInstance("JJLock Android", service.context);
            get = new HttpGet(url);
            HttpResponse res = client.execute(get);
            if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // Always delete old files:
                String completeFilename = service.prepareDownloadPath(this.service.context, filename, totalBytes);
                // A null path ends the task here; the finally block still releases the lock and
                // the client.
                if (null == completeFilename) {
                    return;
                }
                // The old file must go first, because the stream below opens in append mode and
                // would otherwise add to stale bytes.
                new File(completeFilename).delete();
                input = res.getEntity().getContent();
                int len = 0;
                long lastTime = 0;
                long now = 0;
                while ((len = input.read(readBytes)) != -1) {
                    // The file is created only when the first chunk arrives, so an empty body
                    // leaves no file and outputStream stays null.
                    if (null == outputStream) {
                        outputStream = new FileOutputStream(completeFilename, true);
                    }
                    outputStream.write(readBytes, 0, len);
                    outputStream.flush();
                    allBytes.write(readBytes, 0, len);
                    bytesSoFar += len;
                    now = System.currentTimeMillis();
                    // lastTime starts at 0, so the first chunk always updates. After that, a chunk
                    // at +400 ms is skipped and one at +1100 ms updates.
                    if (now - lastTime > 1000) {
                        // Update the progress every 1000 milli-seconds:
                        service.showNotification(downloadId, bytesSoFar, totalBytes, this.fileName, when);
                        lastTime = now;
                    }
                }
                // Check the downloaded bytes against the expected md5:
                md5Str = LockUtils.md5Hex(allBytes.toByteArray());
                LockUtils.logError("bytesSoFar= " + bytesSoFar + "; md5Str= " + md5Str);
                // The progress notification is removed before either branch; the finally block
                // removes it again.
                service.cancelNotification(downloadId);
                // An empty expected MD5 skips the check and goes straight to install.
                if (!TextUtils.isEmpty(expectedMd5) && !expectedMd5.equals(md5Str)) {
                    // retry download from the beginning:
                    service.startDownload(downloadId, url, totalBytes, this.fileName, expectedMd5, retryCount + 1);
                } else {
                    service.installApk(this.service.context, completeFilename);
                }
            } else {
                // Any status other than 200 aborts the request without touching the file.
                get.abort();
            }
        } catch (Exception e) {
            LockUtils.logError("startNewDownload Exception");
            e.printStackTrace();
        } finally {
            service.cancelNotification(downloadId);
            if (null != screenLock) {
                screenLock.release();
            }
            if (null != client) {
                client.close();
            }
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
