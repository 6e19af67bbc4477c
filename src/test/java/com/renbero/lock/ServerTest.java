/*
 * Drives the app's network features under Robolectric against a stub server that AppHost runs. The
 * tests cover the helper-app update info fetched at launch, feedback posting, the version check
 * and its download, MD5-checked download retries, and the storage and network guards. Each test
 * starts from AppHost.reset() and a registered free-space figure for external storage. It then
 * acts through activities or a DownloadService built by Robolectric. Results are awaited with
 * idleUntil, polling shared preferences, the server's request log, files the server writes, or the
 * next started intent, because the work they check runs asynchronously.
 */
package com.renbero.lock;

import static com.renbero.lock.AppHost.app;
import static com.renbero.lock.AppHost.idleUntil;
import static com.renbero.lock.AppHost.launchMain;
import static com.renbero.lock.AppHost.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.renbero.lock.util.LockUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    /**
     * MIME type the install intent must carry; awaitInstall fails on any started intent of another
     * type.
     */
    private static final String PACKAGE_ARCHIVE = "application/vnd.android.package-archive";

    /**
     * Last intent taken by awaitInstall. It is a field because the lambda given to idleUntil may
     * assign to fields but not to local variables.
     */
    private Intent installed;

    @Before
    public void setUp() throws Exception {
        // Each test begins from AppHost's reset state, so preferences and server data from an
        // earlier test do not leak in.
        AppHost.reset();
        // Registers 100000 total, 50000 free and 50000 available blocks for external storage so
        // downloads pass the space check. The no-room test lowers this to 10 available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /**
     * Counts GET lines in the server's request log, working on an array copy rather than the live
     * list. A log of one POST and three GETs gives 3.
     */
    private static int gets() {
        int count = 0;
        for (String request : server().requests.toArray(new String[0])) {
            count += request.startsWith("GET") ? 1 : 0;
        }
        return count;
    }

    /** Waits for the install intent DownloadService sends when a download is done. */
    private Intent awaitInstall() throws InterruptedException {
        // Polls until AppHost.nextStarted returns an intent, keeps it in the field, then checks
        // that it is an APK install intent.
        idleUntil(() -> (installed = AppHost.nextStarted()) != null);
        assertEquals(PACKAGE_ARCHIVE, installed.getType());
        return installed;
    }

    /**
     * Launches MainActivity before creating the service, so downloads run with the app already
     * started; some callers use the service only for that side effect.
     */
    private static DownloadService downloads() throws InterruptedException {
        launchMain();
        return Robolectric.buildService(DownloadService.class).create().get();
    }

    @Test
    public void startStoresTheHelperAppsUpdateInfo() throws Exception {
        launchMain();
        // Only the md5 preference is polled for; once it is set, the test expects the URL and size
        // preferences to be present too.
        idleUntil(() -> LockUtils.getStringPref(app(), "jjgj_md5", null) != null);
        assertTrue(server().requests.contains("POST /quickhelp/sysupdate.php over TLS"));
        assertEquals("http://www.lockserver.example/helper_V1.0.8.apk", LockUtils.getStringPref(app(), "jjgj_url", null));
        // Expected size and MD5 are computed from the stub server's copy of the helper APK, so the
        // stored values must describe the file actually served.
        byte[] helper = Files.readAllBytes(new File("stubs/server/files/helper_V1.0.8.apk").toPath());
        assertEquals(String.valueOf(helper.length), LockUtils.getStringPref(app(), "jjgj_filesize", null));
        assertEquals(LockUtils.md5Hex(helper), LockUtils.getStringPref(app(), "jjgj_md5", null));
    }

    @Test
    public void feedbackReachesTheServerOrWaitsForTheNetwork() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.feedback_item).performClick();
        EditText text = (EditText) settings.findViewById(R.id.feedback_edit);
        text.setText("锁屏很好用");
        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, sending shows the not-connected toast, keeps the typed text and
        // makes no request at all.
        shadowOf(network).setActiveNetworkInfo(null);
        settings.findViewById(R.id.right_btn).performClick();
        assertEquals(app().getString(R.string.settings_network_unconnected), ShadowToast.getTextOfLatestToast());
        assertEquals("锁屏很好用", text.getText().toString());
        assertTrue(server().requests.isEmpty());

        // Restoring the saved NetworkInfo lets the same text go out: the panel hides and the
        // server appends the message to messages.txt.
        shadowOf(network).setActiveNetworkInfo(connected);
        settings.findViewById(R.id.right_btn).performClick();
        assertEquals(app().getString(R.string.settings_feedback_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, settings.findViewById(R.id.feedback_layout).getVisibility());
        File messages = new File(AppHost.serverFolder(), "messages.txt");
        // read returns an empty string while the file is missing, so waiting for a trailing
        // newline waits for a complete record.
        idleUntil(() -> read(messages).endsWith("\n"));
        String kept = read(messages);
        // The record is expected to hold the text under m and a pv value starting with android;
        // the kept text doubles as the failure message.
        assertTrue(kept, kept.contains("\"m\":\"锁屏很好用\"") && kept.contains("\"pv\":\"android"));
    }

    /**
     * Reads a file as UTF-8 and returns an empty string when it cannot be read, which lets
     * idleUntil poll a file that does not exist yet.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void versionCheckOffersTheNewerVersionAndInstallsItsDownload() throws Exception {
        // A DownloadService must exist before the offered update is accepted, since accepting
        // starts the download.
        downloads();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.versiondetect_item).performClick();
        // The checking view shows at once; the dialog only appears after the POST to update.php
        // has answered.
        assertEquals(View.VISIBLE, settings.updateCheckView.getVisibility());
        idleUntil(() -> settings.messageDialogView.getVisibility() == View.VISIBLE);
        assertTrue(server().requests.contains("POST /quickhelp/update.php over TLS"));
        assertEquals(View.GONE, settings.updateCheckView.getVisibility());
        assertEquals("版本2：锁屏更稳定，修复若干问题。", ((android.widget.TextView) settings.messageDialogView.findViewById(R.id.text)).getText().toString());

        // Accepting downloads lock_2.apk into jjydownload on external storage and starts an
        // install intent for that file, whose bytes must equal the served copy.
        settings.messageDialogView.findViewById(R.id.btn_pos).performClick();
        Intent install = awaitInstall();
        File apk = new File(Environment.getExternalStorageDirectory(), "jjydownload/lock_2.apk");
        assertEquals(Uri.fromFile(apk).toString(), install.getDataString());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/lock_2.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void versionCheckSaysNewestOrFailed() throws Exception {
        // Uses a copy of the server files without lock_2.apk and with a one-byte lock_1.apk, for
        // which the test expects the newest-version toast.
        File folder = AppHost.copyOfServerFiles();
        new File(folder, "lock_2.apk").delete();
        Files.write(new File(folder, "lock_1.apk").toPath(), new byte[] { 1 });
        AppHost.startServer(folder);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.versiondetect_item).performClick();
        idleUntil(() -> settings.updateCheckView.getVisibility() == View.GONE);
        assertEquals(app().getString(R.string.version_detection_newest), ShadowToast.getTextOfLatestToast());

        // With the server stopped, the same check ends with the failed toast; the checking view
        // hides in both cases.
        server().stop();
        settings.findViewById(R.id.versiondetect_item).performClick();
        idleUntil(() -> settings.updateCheckView.getVisibility() == View.GONE);
        assertEquals(app().getString(R.string.version_detection_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadWhoseMd5DoesNotMatchIsFetchedThreeTimesAtMost() throws Exception {
        // The MD5 passed does not match the served file, so the service fetches it again, stopping
        // after three GETs.
        downloads().startDownload(1, "http://www.lockserver.example/lock_2.apk", 29, "lock_2.apk", "0123456789abcdef0123456789abcdef", 0);
        idleUntil(() -> gets() == 3);
        // Waits another 300 ms and counts again, so a late fourth fetch would still fail the test;
        // no install intent may be started.
        Thread.sleep(300);
        assertEquals(3, gets());
        assertNull(AppHost.nextStarted());

        // A file over 20 MB, with its md5, is installed.
        byte[] big = new byte[20000001];
        // Written into the live server folder so it is served as lock_3.apk; passing its real MD5
        // leads to an install.
        Files.write(new File(AppHost.serverFolder(), "lock_3.apk").toPath(), big);
        downloads().startDownload(2, "http://www.lockserver.example/lock_3.apk", big.length, "lock_3.apk", LockUtils.md5Hex(big), 0);
        awaitInstall();
    }

    @Test
    public void aboutDownloadsTheHelperFromTheStoredOrTheFallbackUrl() throws Exception {
        // Polls for the stored helper URL after the service is created; the About button then
        // downloads from that URL.
        downloads();
        idleUntil(() -> LockUtils.getStringPref(app(), "jjgj_url", null) != null);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.download_jjxy).performClick();
        awaitInstall();
        assertTrue(server().requests.contains("GET /helper_V1.0.8.apk"));

        // Clears the stored URL and creates another service, after which the same button fetches
        // the helper from the data/update path instead.
        LockUtils.putStringPref(app(), "jjgj_url", null);
        Robolectric.buildService(DownloadService.class).create();
        about.findViewById(R.id.download_jjxy).performClick();
        awaitInstall();
        assertTrue(server().requests.contains("GET /data/update/android/helper_V1.0.8.apk"));
    }

    @Test
    public void downloadsSayWhenThereIsNoCardNoRoomOrNoNetwork() throws Exception {
        DownloadService downloads = downloads();
        // Only 10 available blocks remain, too few for a 100000-byte download, so the
        // not-enough-space toast is expected.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        downloads.startDownload(1, "http://www.lockserver.example/lock_2.apk", 100000, "lock_2.apk", null, 0);
        idleUntil(() -> app().getString(R.string.download_space_unenough).equals(ShadowToast.getTextOfLatestToast()));

        // With the card removed, a new service reports that there is no SD card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        downloads = Robolectric.buildService(DownloadService.class).create().get();
        downloads.startDownload(1, "http://www.lockserver.example/lock_2.apk", 29, "lock_2.apk", null, 0);
        idleUntil(() -> app().getString(R.string.download_nosdcard).equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the service reports not connected.
        shadowOf(network).setActiveNetworkInfo(null);
        downloads.startDownload(1, "http://www.lockserver.example/lock_2.apk", 29, "lock_2.apk", null, 0);
        idleUntil(() -> app().getString(R.string.settings_network_unconnected).equals(ShadowToast.getTextOfLatestToast()));
        // None of these attempts starts an install, and the request log must end with exactly two
        // GETs of lock_2.apk.
        assertNull(AppHost.nextStarted());
        assertEquals(Collections.nCopies(2, "GET /lock_2.apk"), server().requests.subList(server().requests.size() - 2, server().requests.size()));
    }
}
