package com.renbero.lock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renbero.lock.data.DatabaseHelper;
import com.renbero.lock.util.LockUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lockserver.LockServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The host's part for the tests: a fresh process state, the main screen, and the main looper. */
public final class AppHost {

    /** Clears the statics a previous test of the same sandbox left behind, as a new process would. */
    public static void reset() throws Exception {
        // Statics outlive an activity in the same JVM, so each test sets them back as a new
        // process would start.
        LockUtils.showSplash = false;
        LockUtils.lockOn = false;
        LockUtils.homeGuideEnabled = true;
        // Nulled singletons, so nothing built against the last test's application is reused.
        setStatic(DatabaseHelper.class, "instance");
        setStatic(LockUtils.class, "toast");
        setStatic(MainActivity.class, "instance");
        setStatic(SettingsActivity.class, "sInstance");
        setStatic(DownloadService.class, "instance");
        setStatic(com.renbero.lock.lockscreen.LockScreenService.class, "mInstance");
        setStatic(com.renbero.lock.lockscreen.LockActivity.class, "instance");
        // Values queued by an earlier test would otherwise carry over.
        AddCellActivity.pendingValues.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test gets its own copy, so a change to the files in one test can't reach the next.
        startServer(copyOfServerFiles());
    }

    private static LockServer server;
    private static File serverFolder;

    /** Starts the server stand-in on a folder and points the JVM proxy setting, and so the app, at it. */
    public static LockServer startServer(File folder) throws IOException {
        // One server at a time; the old one is stopped before the proxy points at the new one.
        if (server != null) {
            server.stop();
        }
        server = new LockServer(0, folder);
        serverFolder = folder;
        server.proxyThisJvm();
        return server;
    }

    public static LockServer server() {
        return server;
    }

    public static File serverFolder() {
        return serverFolder;
    }

    /** A fresh copy of the folder the server stand-in ships with. */
    public static File copyOfServerFiles() throws IOException {
        // A new temporary folder on each call. The copy is flat: a subfolder is copied as an empty
        // folder. The source path is relative to the working directory.
        File folder = Files.createTempDirectory("lockserver").toFile();
        for (File file : new File("stubs/server/files").listFiles()) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath());
        }
        return folder;
    }

    private static void setStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        // A static field, so the target object is null.
        field.set(null, null);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, giving background threads time. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 250 rounds of 20 ms, about 5 seconds.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("condition not reached", i < 250);
            // The sleep gives background threads time to post results before the looper runs them.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The main screen after its start: the grid built from the stored (or default) shortcuts. */
    public static MainActivity launchMain() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid may appear only after background work, so setup alone is not enough.
        idleUntil(() -> main.launchGrid != null);
        return main;
    }

    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Installs a home screen app whose HOME filter has the given priority. */
    public static void addHome(String pkg, int priority) {
        ComponentName home = new ComponentName(pkg, pkg + ".Home");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(priority);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(home, filter);
    }

    /** Draws a pattern with one finger, as a user would: cells numbered 0-8 (row * 3 + column). */
    public static void draw(View view, int... cells) {
        long now = SystemClock.uptimeMillis();
        // One step more than there are cells: the last repeats the final cell as ACTION_UP. Cells
        // 0, 4, 8 give DOWN, MOVE, MOVE, UP at 0, 4, 8, 8.
        for (int i = 0; i <= cells.length; i++) {
            // At least one cell is required.
            int cell = cells[Math.min(i, cells.length - 1)];
            // The cell's centre: in a 300×300 view, cell 5 is at (250, 150).
            float x = (cell % 3 + 0.5f) * view.getWidth() / 3, y = (cell / 3 + 0.5f) * view.getHeight() / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /** The names of the stored shortcuts, in seq order. */
    public static List<String> storedNames() {
        List<String> names = new ArrayList<String>();
        Cursor cursor = app().getContentResolver().query(DatabaseHelper.FASTCALL_URI, DatabaseHelper.FASTCALL_COLUMNS,
                null, null, "seq asc");
        while (cursor.moveToNext()) {
            // Column 2 of FASTCALL_COLUMNS holds the name.
            names.add(cursor.getString(2));
        }
        cursor.close();
        return names;
    }
}
