package com.renbero.lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import lockserver.LockServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start, with Robolectric as the host: launches the manifest's launcher activity with
 * the server stand-in behind the proxy setting, follows each activity and service started, then
 * prints the activity showing with its visible texts and writes target/start.png.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Serves the shipped folder itself, not a copy.
        LockServer server = new LockServer(0, new File("stubs/server/files"));
        server.proxyThisJvm();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();

        Activity showing = null;
        // Starts from whatever the manifest names as launcher.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
            // Nothing in the package manager resolves the intent, so it leaves the app; the last
            // activity stays as the one showing.
            if (info == null) {
                System.out.println("Started outside the app: " + next);
                break;
            }
            showing = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), next)
                    .setup().get();
            // The host's part: create each service started, run the main looper (the splash's
            // delay, background tasks' results) until the next activity starts or all is done.
            next = null;
            // Up to 30 rounds per activity, each 100 ms of sleep for background threads and 100 ms
            // of looper time.
            for (int i = 0; i < 30 && next == null; i++) {
                for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
                    if (!app.getPackageName().equals(service.getComponent().getPackageName())) {
                        continue; // a system service, such as the media scanner
                    }
                    Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                    // Flags 0, start id 1.
                    Robolectric.buildService(cls, service).create().startCommand(0, 1);
                }
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(app).getNextStartedActivity();
            }
        }
        // The server is stopped here; its request list is still printed below.
        server.stop();

        View decor = showing.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("Showing: " + showing.getClass().getName() + "\nTexts:" + texts);
        System.out.println("Server requests: " + server.requests);
        // NATIVE graphics mode lets the decor draw real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden subtrees are skipped, so only texts a user could see are printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
