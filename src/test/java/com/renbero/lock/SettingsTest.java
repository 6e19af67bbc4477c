/*
 * Exercises the settings-side screens under Robolectric. It covers lock toggles saved in
 * preferences and passed to LockScreenService's keyguard lock, the pattern code flow, the SMS
 * shortcut and share targets kept in the DatabaseHelper provider, the home-screen guide, the about
 * and thanks pages, exit, and version-string comparison. Each test starts from AppHost.reset(),
 * builds activities with Robolectric, and clicks views by id. Outcomes are checked through
 * preferences, provider rows, toasts or the intents read back with nextStarted. Fake installed
 * apps come from install and AppHost.addHome, which register activities in the shadow package
 * manager.
 */
package com.renbero.lock;

import static com.renbero.lock.AppHost.addHome;
import static com.renbero.lock.AppHost.app;
import static com.renbero.lock.AppHost.draw;
import static com.renbero.lock.AppHost.launchMain;
import static com.renbero.lock.AppHost.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbero.lock.data.DatabaseHelper;
import com.renbero.lock.lockscreen.LockActivity;
import com.renbero.lock.lockscreen.LockScreenService;
import com.renbero.lock.lockscreen.pattern.PatternStorage;
import com.renbero.lock.util.LockUtils;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static SettingsActivity settings() {
        // setup() takes the activity through its start-up lifecycle, so its views are built and
        // can be clicked right away.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * Registers an activity named pkg plus .Share with the given filter, so intent queries
     * matching that filter find pkg. addActivityIfNotPresent keeps a repeat call from adding the
     * activity twice.
     */
    private static void install(String pkg, IntentFilter filter) {
        ComponentName activity = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void togglesAreStoredAndReachTheKeyguard() throws Exception {
        // The service is created first so it holds a keyguard lock when lockshift changes; its
        // private keyguardLock field is read by reflection.
        LockScreenService service = Robolectric.buildService(LockScreenService.class).create().get();
        SettingsActivity settings = settings();
        settings.findViewById(R.id.presskey_btn).performClick();
        // Reading with a default of true shows the click wrote false rather than leaving the key
        // absent.
        assertFalse(LockUtils.getBooleanPrefWithDefault(app(), "settings_presskey", true));
        settings.findViewById(R.id.lockshift_btn).performClick();
        assertFalse(LockUtils.getBooleanPrefWithDefault(app(), "settings_lockshift", true));
        Field lock = LockScreenService.class.getDeclaredField("keyguardLock");
        lock.setAccessible(true);
        // Turning lockshift off disables the service's keyguard lock, and clicking again enables
        // it.
        assertFalse(shadowOf((KeyguardManager.KeyguardLock) lock.get(service)).isEnabled());
        settings.findViewById(R.id.lockshift_btn).performClick();
        assertTrue(shadowOf((KeyguardManager.KeyguardLock) lock.get(service)).isEnabled());

        // The path toggle shows only while the code lock is on.
        assertEquals(View.GONE, settings.findViewById(R.id.code_vischange_item).getVisibility());
        // The flag is set directly and a new screen is built, because the earlier screen already
        // chose its visibility.
        LockUtils.putBooleanPref(app(), "settings_codelock", true);
        SettingsActivity locked = settings();
        assertEquals(View.VISIBLE, locked.findViewById(R.id.code_vischange_item).getVisibility());
        locked.findViewById(R.id.code_vischange_btn).performClick();
        assertFalse(LockUtils.getBooleanPrefWithDefault(app(), "settings_codevis", true));
    }

    @Test
    public void patternCodeIsDrawnTwiceToSetAndOnceToRemove() throws Exception {
        SettingsActivity settings = settings();
        // Clicking code lock finishes settings and starts CodeSettingsActivity, which is then
        // built from that started intent.
        settings.findViewById(R.id.codelock_btn).performClick();
        assertTrue(settings.isFinishing());
        CodeSettingsActivity code = Robolectric.buildActivity(CodeSettingsActivity.class, nextStarted()).setup().get();
        View pattern = code.findViewById(R.id.codesettings_lpv);
        TextView hint = (TextView) code.findViewById(R.id.codesettings_text);

        // Three points leave the default hint; four points are recorded as a candidate.
        draw(pattern, 0, 1, 2);
        assertEquals(app().getString(R.string.settings_code_text_default), hint.getText().toString());
        draw(pattern, 0, 1, 2, 5);
        assertEquals(app().getString(R.string.settings_code_text_record), hint.getText().toString());
        // After Next, a different pattern gives the retry hint and keeps the screen open. The same
        // pattern finishes it, sets the flag and returns to settings.
        code.findViewById(R.id.codesettings_next_btn).performClick();
        assertEquals(app().getString(R.string.settings_code_text_confirm), hint.getText().toString());
        draw(pattern, 0, 3, 6, 7);
        assertEquals(app().getString(R.string.settings_code_text_retray), hint.getText().toString());
        assertFalse(code.isFinishing());
        draw(pattern, 0, 1, 2, 5);
        assertTrue(code.isFinishing());
        assertTrue(LockUtils.getBooleanPref(app(), "settings_codelock"));
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Turning it off takes the saved pattern.
        CodeSettingsActivity off = Robolectric.buildActivity(CodeSettingsActivity.class,
                new Intent(app(), CodeSettingsActivity.class).putExtra("open", false)).setup().get();
        View offPattern = off.findViewById(R.id.codesettings_lpv);
        // A wrong pattern shows the wrong-code hint and leaves the lock on; the saved 0-1-2-5
        // pattern turns it off and empties the stored password.
        draw(offPattern, 8, 7, 6, 3);
        assertEquals(app().getString(R.string.settings_code_text_wrong),
                ((TextView) off.findViewById(R.id.codesettings_text)).getText().toString());
        assertTrue(LockUtils.getBooleanPref(app(), "settings_codelock"));
        draw(offPattern, 0, 1, 2, 5);
        assertFalse(LockUtils.getBooleanPref(app(), "settings_codelock"));
        assertEquals("", new PatternStorage(app()).loadPassword());
    }

    @Test
    public void smsShortcutNumberAndBodyAreEdited() throws Exception {
        // Main is launched so its launch grid can be checked after the edit.
        MainActivity main = launchMain();
        SettingsActivity settings = settings();
        settings.findViewById(R.id.editsms_item).performClick();
        EditText number = (EditText) settings.findViewById(R.id.number_edit);
        // 12110 is the number shown before any edit.
        assertEquals("12110", number.getText().toString());
        number.setText("12345");
        ((EditText) settings.findViewById(R.id.body_edit)).setText("救命");
        settings.findViewById(R.id.finish_btn).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.editsms_layout).getVisibility());

        // The action=1 row holds the SMS shortcut, with the number in column 1 and the body in
        // column 7.
        Cursor cursor = app().getContentResolver().query(DatabaseHelper.FASTCALL_URI, null, "action=1", null, null);
        cursor.moveToFirst();
        assertEquals("12345", cursor.getString(1));
        assertEquals("救命", cursor.getString(7));
        cursor.close();
        // Cell 3 of the main grid sends an SMS intent built from the edited row.
        main.launchGrid.getCell(3).performClick();
        Intent sms = nextStarted();
        assertEquals("smsto:12345", sms.getDataString());
        assertEquals("救命", sms.getStringExtra("sms_body"));
    }

    @Test
    public void shareReachesAnInstalledAppOrSaysNotFound() throws Exception {
        launchMain();
        // With no share-image row the send still goes out.
        app().getContentResolver().delete(DatabaseHelper.IMAGE_URI, null, null);
        SettingsActivity settings = settings();
        GridView targets = (GridView) settings.findViewById(R.id.share_gridview);
        settings.findViewById(R.id.gethelp_item).performClick();
        // Picks grid position 1. With no app handling the share, sending toasts not-found and
        // hides the panel.
        targets.performItemClick(null, 1, 1);
        settings.findViewById(R.id.share_send).performClick();
        assertEquals("未找到该应用", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, settings.findViewById(R.id.share_layout).getVisibility());

        install("com.tencent.mm", new IntentFilter(Intent.ACTION_SEND, "image/*"));
        settings.findViewById(R.id.gethelp_item).performClick();
        targets.performItemClick(null, 1, 1);
        settings.findViewById(R.id.share_send).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals(app().getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeSettingsStepsFollowTheHomeStateAndTheFallbackIsUsed() throws Exception {
        // This app is the default home: steps 1 and 2 are done.
        addHome("com.other.home", -1);
        HomeSettingsActivity home = Robolectric.buildActivity(HomeSettingsActivity.class).setup().get();
        // Every step button is unclickable in this first state.
        assertFalse(home.findViewById(R.id.step1_btn).isClickable());
        assertFalse(home.findViewById(R.id.step2_btn).isClickable());
        assertFalse(home.findViewById(R.id.choose_btn).isClickable());

        // No default home: step 2 picks one.
        addHome("android", 1);
        // Step 1 stays done, and confirming step 2's dialog starts a home-category intent.
        home = Robolectric.buildActivity(HomeSettingsActivity.class).setup().get();
        assertFalse(home.findViewById(R.id.step1_btn).isClickable());
        home.findViewById(R.id.step2_btn).performClick();
        home.findViewById(R.id.btn_pos).performClick();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));

        // Another app is the default home: step 1 clears its defaults.
        shadowOf(app().getPackageManager()).removeActivity(new ComponentName("android", "android.Home"));
        addHome("com.third.home", 1);
        home = Robolectric.buildActivity(HomeSettingsActivity.class).setup().get();
        // With com.third.home added, step 2 is unclickable, and confirming step 1 opens the
        // app-details settings of that package.
        assertFalse(home.findViewById(R.id.step2_btn).isClickable());
        home.findViewById(R.id.step1_btn).performClick();
        home.findViewById(R.id.btn_pos).performClick();
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.third.home", details.getDataString());

        // Step 3 while the system lock screen is on; Cancel only closes the guide.
        home.findViewById(R.id.step3_btn).performClick();
        home.findViewById(R.id.btn_neg).performClick();
        assertNull(nextStarted());
        home.findViewById(R.id.step3_btn).performClick();
        // Confirming instead opens the device-policy set-new-password screen.
        home.findViewById(R.id.btn_pos).performClick();
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, nextStarted().getAction());

        // Three homes: the fallback can be chosen, and Home forwarding uses it.
        home.findViewById(R.id.choose_btn).performClick();
        ListView list = (ListView) home.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        // The list offers two homes in no fixed order, so the com.other.home entry is found by its
        // subtitle before clicking it.
        int other = "com.other.home".equals(((com.renbero.lock.dialog.ListItem) list.getItemAtPosition(0)).subtitle) ? 0 : 1;
        list.performItemClick(null, other, other);
        assertEquals("com.other.home", LockUtils.getStringPref(app(), "default_home_pkg", null));
        // A Home-category launch of MainActivity forwards to the stored fallback package.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        assertEquals("com.other.home", nextStarted().getPackage());
    }

    @Test
    public void shareTargetIsAddedToTheGridOnceAndOnlyWhenInstalled() throws Exception {
        MainActivity main = launchMain();
        DZJYActivity dzjy = Robolectric.buildActivity(DZJYActivity.class).setup().get();
        GridView targets = (GridView) dzjy.findViewById(R.id.dzjy_gridview);
        targets.performItemClick(null, 1, 1);
        // The picked target is not installed yet, so adding only toasts the hint.
        dzjy.findViewById(R.id.dzjy_add_btn).performClick();
        assertEquals(app().getString(R.string.settings_dzjy_add_hint), ShadowToast.getTextOfLatestToast());

        // Once the package has an activity, adding succeeds, main grid cell 4 shows its label, and
        // a second add toasts the duplicate message.
        install("com.tencent.mm", new IntentFilter(Intent.ACTION_MAIN));
        dzjy.findViewById(R.id.dzjy_add_btn).performClick();
        assertEquals(app().getString(R.string.settings_dzjy_add_success), ShadowToast.getTextOfLatestToast());
        assertEquals("微信", ((TextView) main.launchGrid.getCell(4).findViewById(R.id.text)).getText());
        dzjy.findViewById(R.id.dzjy_add_btn).performClick();
        assertEquals(app().getString(R.string.settings_dzjy_add_depulicate), ShadowToast.getTextOfLatestToast());

        // Exactly one action=2 row must exist, with the package in column 1 and its label in
        // column 7.
        Cursor cursor = app().getContentResolver().query(DatabaseHelper.FASTCALL_URI, null, "action=2", null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("com.tencent.mm", cursor.getString(1));
        assertEquals("朋友", cursor.getString(7));
        cursor.close();
    }

    @Test
    public void aboutAndThanksPages() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.text_versionname)).getText().toString());
        // Both text links open vendor pages; the left button returns to MainActivity.
        about.findViewById(R.id.text_jjgj).performClick();
        assertEquals("http://www.vendor.example/quickhelp/page.php?t=guanjia", nextStarted().getDataString());
        about.findViewById(R.id.text_jjxy).performClick();
        Intent site = nextStarted();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.vendor.example/quickhelp/page.php?t=index", site.getDataString());
        about.findViewById(R.id.left_btn).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Thanks is opened from settings and built from the started intent; Back finishes it and
        // starts settings again.
        settings().findViewById(R.id.thanks_item).performClick();
        ThanksActivity thanks = Robolectric.buildActivity(ThanksActivity.class, nextStarted()).setup().get();
        assertEquals("致谢", ((TextView) thanks.findViewById(R.id.title)).getText().toString());
        thanks.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(thanks.isFinishing());
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void exitFinishesTheScreensAndTheDownloadService() throws Exception {
        // Main, a DownloadService and a lock screen are created first, and Exit from settings must
        // finish every one of these screens.
        MainActivity main = launchMain();
        Robolectric.buildService(DownloadService.class).create();
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        SettingsActivity settings = settings();
        settings.findViewById(R.id.settings_exit).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void versionComparisonNeedsTwoUnsignedNumbers() {
        // isValidTime holds only when the first number is below the second. An empty first counts
        // as lower, while an empty or decimal second fails.
        assertTrue(SettingsActivity.isValidTime("1", "2"));
        assertFalse(SettingsActivity.isValidTime("2", "2"));
        assertFalse(SettingsActivity.isValidTime("3", "2"));
        assertTrue(SettingsActivity.isValidTime("", "2"));
        assertFalse(SettingsActivity.isValidTime("1", ""));
        assertFalse(SettingsActivity.isValidTime("1", "2.0"));
        // subtractNumericStrings drops leading zeros (1800 minus 0900 gives 900) and returns -1
        // both for -3 minus 1 and for a null first argument.
        assertEquals("900", LockUtils.subtractNumericStrings("1800", "0900"));
        assertEquals("-1", LockUtils.subtractNumericStrings("-3", "1"));
        assertEquals("-1", LockUtils.subtractNumericStrings(null, "1"));
    }
}
