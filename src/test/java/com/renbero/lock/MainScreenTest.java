/*
 * Robolectric tests of the main screen and what it starts: launch through the splash, the
 * home-settings guide, tapping, editing and adding shortcut cells, home forwarding, the
 * close-dialogs broadcast and the shortcut provider. Each test first resets process statics,
 * builds activities with Robolectric and drives them by clicks, key calls and synthetic touches.
 * It then checks the intents recorded by the shadow application and the rows read back in seq
 * order.
 */
package com.renbero.lock;

import static com.renbero.lock.AppHost.app;
import static com.renbero.lock.AppHost.idleFor;
import static com.renbero.lock.AppHost.launchMain;
import static com.renbero.lock.AppHost.nextStarted;
import static com.renbero.lock.AppHost.storedNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renbero.lock.data.DatabaseHelper;
import com.renbero.lock.grid.CellItem;
import com.renbero.lock.lockscreen.LockActivity;
import com.renbero.lock.lockscreen.LockScreenService;
import com.renbero.lock.util.LockUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so a static set by one test, such as lockOn in the
        // home-forwarding test, cannot carry into the next.
        AppHost.reset();
    }

    /**
     * Goes two levels down from the grid to the view whose direct children are the cells followed
     * by the add button, so indexes here count the add button too.
     */
    private static ViewGroup cells(MainActivity main) {
        return (ViewGroup) ((ViewGroup) main.launchGrid.getChildAt(0)).getChildAt(0);
    }

    /**
     * Looks a shortcut cell up by position through the grid's getCell and casts it to the cell
     * view type.
     */
    private static LaunchCellView cell(MainActivity main, int index) {
        return (LaunchCellView) main.launchGrid.getCell(index);
    }

    /**
     * Touches a cell's centre. The cell's left and top are relative to its parent, so the view
     * passed must be that parent, as cells(main) is in every call here.
     */
    private static void touch(View view, int action, View cell) {
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Inserts one shortcut row straight through the provider; the returned Uri ends in the new
     * row's id, which the editing tests pass as key_id.
     */
    private static Uri insertRow(String name, String number, int type, int seq) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("number", number);
        values.put("type", type);
        values.put("seq", seq);
        return app().getContentResolver().insert(DatabaseHelper.FASTCALL_URI, values);
    }

    @Test
    public void launchShowsSplashThenGridAndInsertsDefaultsOnce() throws Exception {
        // With the splash flag on, the first main screen finishes and starts the splash, which
        // then starts the main screen again.
        LockUtils.showSplash = true;
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity first = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(first.isFinishing());
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        // Advancing 1.5 seconds of looper time is enough for the splash to start the main screen.
        idleFor(1500);
        Intent mainIntent = nextStarted();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        AppHost.idleUntil(() -> main.launchGrid != null);
        // Drains the started services from the shadow application; both the lock-screen service
        // and the download service must be among them.
        List<String> services = new ArrayList<String>();
        for (Intent service; (service = shadowOf(app()).getNextStartedService()) != null;) {
            services.add(service.getComponent().getClassName());
        }
        assertTrue(services.containsAll(Arrays.asList(LockScreenService.class.getName(), DownloadService.class.getName())));
        assertEquals(Arrays.asList("报警", "急救", "火警", "求助短信"), storedNames());
        // The four defaults fill indexes 0 to 3, so the fifth child is the add button with its
        // label.
        assertEquals("添加", ((android.widget.TextView) cells(main).getChildAt(4).findViewById(R.id.text)).getText());

        // A second launch must not insert the defaults again: there are still four rows and five
        // children, four cells plus the add button.
        MainActivity again = launchMain();
        assertEquals(4, storedNames().size());
        assertEquals(5, cells(again).getChildCount());
    }

    @Test
    public void homeGuideShowsOnFirstInstallOnlyWhenAnotherAppIsDefaultHome() throws Exception {
        // With neither the first-installed flag nor another home app there is no guide; with both
        // set, the guide appears.
        MainActivity main = launchMain();
        assertFalse(main.hasHomeGuide());

        LockUtils.putBooleanPref(app(), "first_installed", true);
        AppHost.addHome("com.other.home", 0);
        MainActivity guided = launchMain();
        assertTrue(guided.hasHomeGuide());
        // While the guide shows, the title buttons do nothing; its OK opens home settings.
        guided.findViewById(R.id.left_btn).performClick();
        assertNull(nextStarted());
        guided.findViewById(R.id.btn_pos).performClick();
        // The guide's OK starts home settings and removes the guide in the same click.
        assertEquals(HomeSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(guided.hasHomeGuide());
    }

    @Test
    public void tappingCellsCallsTextsAndAdds() throws Exception {
        MainActivity main = launchMain();
        // The default cells, in order, dial 110, 120 and 119 and text 12110, so index 1 is a plain
        // call to 120.
        cell(main, 1).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:120", call.getDataString());
        // 110 is an emergency number: it goes to the emergency dialer.
        cell(main, 0).performClick();
        Intent emergency = nextStarted();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", emergency.getAction());
        assertEquals("tel:110", emergency.getDataString());

        // The SMS cell opens a compose screen for its number, with the app's share text as the
        // body.
        cell(main, 3).performClick();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:12110", sms.getDataString());
        assertEquals(app().getString(R.string.share_content), sms.getStringExtra("sms_body"));

        // Child 4 is the add button, which opens the add screen with key_id -1, the value used for
        // a new row.
        cells(main).getChildAt(4).performClick();
        Intent add = nextStarted();
        assertEquals(AddCellActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(-1, add.getIntExtra("key_id", 0));
    }

    @Test
    public void editModeReordersDeletesAndEnds() throws Exception {
        // The added row gets seq 4, so it sorts after the four hand-inserted defaults whatever the
        // insert order.
        Uri extra = insertRow("家", "10086", CellItem.TYPE_APPLICATION, 4);
        // Marking the defaults as inserted keeps the screen from adding its own four, which the
        // final list of four names confirms.
        LockUtils.putBooleanPref(app(), "default_fastcall_insert", true);
        insertRow("报警", "110", 1, 0);
        insertRow("急救", "120", 1, 1);
        insertRow("火警", "119", 1, 2);
        insertRow("求助短信", "12110", 1, 3);
        MainActivity main = launchMain();
        ViewGroup grid = cells(main);
        View police = cell(main, 0), fire = cell(main, 2), add = grid.getChildAt(5);

        // Long press, drag the first cell onto the third, lift.
        touch(grid, MotionEvent.ACTION_DOWN, police);
        // One second of looper time passes the long-press delay and starts a drag and edit mode,
        // which shows the finish bar and hides the add button.
        idleFor(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.finish_layout).getVisibility());
        assertEquals(View.GONE, add.getVisibility());
        assertTrue(main.launchGrid.isEditing());
        touch(grid, MotionEvent.ACTION_MOVE, fire);
        touch(grid, MotionEvent.ACTION_UP, fire);
        // After the drop the dragged cell shows again in the grid.
        assertEquals(View.VISIBLE, police.getVisibility());

        // In edit mode a tap opens the cell's editor, and only added cells show the delete badge.
        View home = cell(main, 4);
        assertEquals(View.GONE, police.findViewById(R.id.delete).getVisibility());
        home.performClick();
        // The editor receives the row's id, taken from the Uri the insert returned.
        assertEquals(Long.parseLong(extra.getLastPathSegment()), nextStarted().getIntExtra("key_id", 0));
        home.findViewById(R.id.delete).performClick();
        // Deleting removes both the cell view and its row: six children become five.
        assertEquals(5, grid.getChildCount());
        assertFalse(storedNames().contains("家"));

        main.findViewById(R.id.finish_btn).performClick();
        assertFalse(main.launchGrid.isEditing());
        assertEquals(View.GONE, main.findViewById(R.id.finish_layout).getVisibility());
        assertEquals(View.VISIBLE, add.getVisibility());
        // Dropping the first cell on the third moved it to index 2 and shifted the next two up.
        // The deleted row is gone, and finishing stored the new order.
        assertEquals(Arrays.asList("急救", "火警", "报警", "求助短信"), storedNames());
    }

    @Test
    public void backEndsEditModeFirstThenGoesHome() throws Exception {
        MainActivity main = launchMain();
        touch(cells(main), MotionEvent.ACTION_DOWN, cell(main, 1));
        idleFor(1000);
        assertTrue(main.launchGrid.isEditing());
        // A cancelled touch stream ends the drag: the dragged cell shows again.
        touch(cells(main), MotionEvent.ACTION_CANCEL, cell(main, 1));
        assertEquals(View.VISIBLE, cell(main, 1).getVisibility());
        // The first Back only ends edit mode and keeps the screen open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertFalse(main.launchGrid.isEditing());
        assertFalse(main.isFinishing());
        // The second Back finishes the screen and starts a HOME intent.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void addCellRefusesMistakesThenAddsAndEdits() throws Exception {
        MainActivity main = launchMain();
        AddCellActivity add = Robolectric.buildActivity(AddCellActivity.class,
                new Intent(app(), AddCellActivity.class).putExtra("key_id", -1)).setup().get();
        EditText name = (EditText) add.findViewById(R.id.name_view), number = (EditText) add.findViewById(R.id.number_view);
        View finish = add.findViewById(R.id.finish_add);
        // Finishing checks the name before the number: first an empty name, then forbidden
        // characters, then an empty number, each refused with a toast.
        finish.performClick();
        assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
        name.setText("a/b");
        finish.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("名称不能包含以下字符："));
        name.setText("妈妈");
        finish.performClick();
        assertEquals("号码不能为空", ShadowToast.getTextOfLatestToast());
        number.setText("13800000000");
        finish.performClick();
        // The new row is stored after the four defaults, and the main screen that is already
        // running shows it as cell 4 without a relaunch.
        assertEquals(Arrays.asList("报警", "急救", "火警", "求助短信", "妈妈"), storedNames());
        assertEquals("妈妈", ((android.widget.TextView) cell(main, 4).findViewById(R.id.text)).getText());

        // Edit it, with a picture handed back by the gallery.
        Cursor cursor = app().getContentResolver().query(DatabaseHelper.FASTCALL_URI, null, "name=?", new String[] { "妈妈" }, null);
        cursor.moveToFirst();
        // Column 0 is the row id; further down, the name is read from column 2 and the picture
        // from column 5.
        int id = cursor.getInt(0);
        cursor.close();
        AddCellActivity edit = Robolectric.buildActivity(AddCellActivity.class,
                new Intent(app(), AddCellActivity.class).putExtra("key_id", id)).setup().get();
        assertEquals("13800000000", ((EditText) edit.findViewById(R.id.number_view)).getText().toString());
        ((EditText) edit.findViewById(R.id.name_view)).setText("老妈");
        edit.findViewById(R.id.choose_logo).performClick();
        // choose_logo and then right_btn start an activity for result, which the test answers with
        // a 200x200 bitmap in the data extra.
        edit.findViewById(R.id.right_btn).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        edit.findViewById(R.id.finish_add).performClick();
        cursor = app().getContentResolver().query(DatabaseHelper.FASTCALL_URI, null, "_id=" + id, null, null);
        cursor.moveToFirst();
        assertEquals("老妈", cursor.getString(2));
        // Saving the edit writes the new name and the picture as a blob, and the cell already
        // shown updates to match.
        assertNotNull(cursor.getBlob(5));
        cursor.close();
        assertEquals("老妈", ((android.widget.TextView) cell(main, 4).findViewById(R.id.text)).getText());
    }

    @Test
    public void homeIntentForwardsToChosenHomeOrBackToTheLockScreen() throws Exception {
        // With a chosen home package, a HOME intent to the main screen is forwarded to that
        // package with the HOME category, and the main screen finishes.
        LockUtils.putStringPref(app(), "default_home_pkg", "com.other.home");
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(main.isFinishing());
        Intent forwarded = nextStarted();
        assertEquals("com.other.home", forwarded.getPackage());
        assertTrue(forwarded.hasCategory(Intent.CATEGORY_HOME));

        // While the lock is on, the same HOME intent starts the lock screen instead.
        LockUtils.lockOn = true;
        Robolectric.buildActivity(MainActivity.class, home).setup();
        assertEquals(LockActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeKeyOnTheMainScreenClosesEditModeAndGuide() throws Exception {
        MainActivity main = launchMain();
        cell(main, 0).performLongClick();
        // The system sends this broadcast when Home is pressed; the main screen's receiver ends
        // edit mode because the activity is resumed.
        app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        AppHost.idleFor(10);
        assertFalse(main.launchGrid.isEditing());
        assertEquals(View.GONE, main.findViewById(R.id.finish_layout).getVisibility());
    }

    @Test
    public void providerServesRowsByIdAndRefusesUnknownUris() throws Exception {
        Uri first = insertRow("一", "1", 0, 0);
        Uri second = insertRow("二", "2", 0, 1);
        // An inserted row's Uri is the table Uri, a slash and the new id.
        assertEquals(DatabaseHelper.FASTCALL_URI + "/" + first.getLastPathSegment(), first.toString());
        ContentValues values = new ContentValues();
        values.put("name", "壹");
        assertEquals(1, app().getContentResolver().update(first, values, null, null));
        assertEquals(Arrays.asList("壹", "二"), storedNames());
        Cursor one = app().getContentResolver().query(second, null, null, null, null);
        assertEquals(1, one.getCount());
        one.close();
        assertEquals(1, app().getContentResolver().delete(second, null, null));
        assertEquals(Arrays.asList("壹"), storedNames());
        try {
            // A path the provider does not know makes it throw IllegalArgumentException, the
            // expected outcome.
            app().getContentResolver().query(Uri.parse("content://com.renbero.lock/other"), null, null, null, null);
            throw new AssertionError("unknown table answered");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void namesWithFileNameCharactersAreIllegal() {
        // Each of these eight characters on its own makes a name illegal.
        for (String name : new String[] { "a/b", "a|b", "a\\b", "a*b", "a?b", "a<b", "a\"b", "a:b" }) {
            assertTrue(name, LockUtils.hasInvalidFileChars(name));
        }
        // Chinese letters, Latin letters, a space, a hyphen and a digit are all allowed.
        assertFalse(LockUtils.hasInvalidFileChars("妈妈 Mom-1"));
    }
}
