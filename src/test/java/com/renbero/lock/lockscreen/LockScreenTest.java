package com.renbero.lock.lockscreen;

import static com.renbero.lock.AppHost.app;
import static com.renbero.lock.AppHost.draw;
import static com.renbero.lock.AppHost.idleFor;
import static com.renbero.lock.AppHost.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.renbero.lock.AppHost;
import com.renbero.lock.R;
import com.renbero.lock.lockscreen.pattern.Cell;
import com.renbero.lock.lockscreen.pattern.PatternStorage;
import com.renbero.lock.ls.fc.FastCallActivity;
import com.renbero.lock.util.LockUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private static final List SAVED = Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2));

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static LockActivity lock() {
        return Robolectric.buildActivity(LockActivity.class).setup().get();
    }

    @Test
    public void screenOffLocksAfterTwoSecondsUnlessTheScreenComesBack() throws Exception {
        Robolectric.buildService(LockScreenService.class).create();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(1900);
        assertNull(nextStarted());
        idleFor(200);
        assertEquals(LockActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(LockUtils.lockOn);

        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(500);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(3000);
        assertNull(nextStarted());

        LockUtils.putBooleanPref(app(), "settings_lockshift", false);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(3000);
        assertNull(nextStarted());
    }

    @Test
    public void lockScreenShowsTimeDateLunarDateAndBattery() throws Exception {
        ActivityController<LockActivity> shown = Robolectric.buildActivity(LockActivity.class).setup();
        LockActivity lock = shown.get();
        Calendar now = Calendar.getInstance();
        assertEquals(DateFormat.format("k:mm", now).toString(), ((TextView) findOf(lock, TimeView.class)).getText().toString());
        assertEquals(DateFormat.format("yyyy年M月d日 EEEE", now).toString(), ((TextView) findOf(lock, DateView.class)).getText().toString());
        Lunar lunar = Solar.fromCalendar(now).getLunar();
        assertEquals("农历：" + lunar.getMonthInChinese() + "月" + lunar.getDayInChinese(),
                ((TextView) findOf(lock, ChineseDateView.class)).getText().toString());

        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_SCALE, 80).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        idleFor(10);
        assertEquals("正在充电：50%", ((TextView) findOf(lock, BatteryView.class)).getText().toString());

        // Back can't leave it.
        lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(lock.isFinishing());
        // Once gone, the clock no longer watches the system settings.
        shown.destroy();
        assertTrue(shadowOf(lock.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }

    @Test
    public void lunarMonthAndDay() {
        LunarCalendar lunar = new LunarCalendar();
        assertEquals("冬月初五", lunar.getChineseMonth(2026, 12, 13) + lunar.getChineseDay(2026, 12, 13));
        assertEquals("正月初一", lunar.getChineseMonth(2026, 2, 17) + lunar.getChineseDay(2026, 2, 17));
    }

    private static View findOf(LockActivity lock, Class<?> type) {
        View info = lock.findViewById(R.id.lock_info);
        for (int i = 0; i < ((android.view.ViewGroup) info).getChildCount(); i++) {
            View child = ((android.view.ViewGroup) info).getChildAt(i);
            if (child.getClass() == type) {
                return child;
            }
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void unlockButtonUnlocksWithoutCodeLock() throws Exception {
        LockUtils.lockOn = true;
        LockActivity lock = lock();
        lock.findViewById(R.id.unlock_btn).performClick();
        assertTrue(lock.isFinishing());
        assertFalse(LockUtils.lockOn);
    }

    @Test
    public void codeLockRefusesAWrongPatternAndTakesTheSavedOne() throws Exception {
        new PatternStorage(app()).save(SAVED);
        LockUtils.putBooleanPref(app(), "settings_codelock", true);
        LockActivity lock = lock();
        View patternView = lock.findViewById(R.id.lock_pattern);
        lock.findViewById(R.id.unlock_btn).performClick();
        assertFalse(lock.isFinishing());
        assertEquals(View.VISIBLE, patternView.getVisibility());
        idleFor(10);

        draw(patternView, 0, 4, 8, 7);
        assertFalse(lock.isFinishing());
        idleFor(1000);
        draw(patternView, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void checkPasswordTellsNoneWrongAndRight() {
        PatternStorage storage = new PatternStorage(app());
        assertEquals(-1, storage.checkPassword(SAVED));
        storage.save(SAVED);
        assertEquals(0, storage.checkPassword(Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2))));
        assertEquals(0, storage.checkPassword(Arrays.asList(Cell.of(1, 2), Cell.of(0, 2), Cell.of(0, 1), Cell.of(0, 0))));
        assertEquals(1, storage.checkPassword(PatternStorage.fromString(storage.loadPassword())));
    }

    @Test
    public void menuKeyUnlocksOnlyWithPresskeyOn() throws Exception {
        LockUtils.putBooleanPref(app(), "settings_presskey", false);
        LockActivity lock = lock();
        lock.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(lock.isFinishing());
        LockUtils.putBooleanPref(app(), "settings_presskey", true);
        lock.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aCallClosesTheLockScreenAndItComesBackWhenTheCallEnds() throws Exception {
        Robolectric.buildService(LockScreenService.class).create();
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        LockUtils.lockOn = true;
        LockActivity lock = lock();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000000");
        assertTrue(lock.isFinishing());

        // No lock while the call lasts.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(3000);
        assertNull(nextStarted());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(LockActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(LockUtils.lockOn);
    }

    @Test
    public void quickCallGridAndDialPad() throws Exception {
        AppHost.launchMain();
        Settings.System.putInt(app().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        LockActivity lock = lock();
        lock.findViewById(R.id.fastcall_btn).performClick();
        assertTrue(lock.isFinishing());
        Intent fastCall = nextStarted();
        assertEquals(FastCallActivity.class.getName(), fastCall.getComponent().getClassName());

        FastCallActivity call = Robolectric.buildActivity(FastCallActivity.class, fastCall).setup().get();
        GridView grid = (GridView) call.findViewById(R.id.fastcall_gridview);
        grid.performItemClick(null, 1, 1);
        assertEquals("tel:120", nextStarted().getDataString());
        grid.performItemClick(null, 3, 3);
        assertEquals("smsto:12110", nextStarted().getDataString());

        call.findViewById(R.id.call_btn).performClick();
        assertEquals(View.VISIBLE, call.findViewById(R.id.dialpad).getVisibility());
        EditText digits = (EditText) call.findViewById(R.id.digits);
        call.findViewById(R.id.zero).performLongClick();
        call.findViewById(R.id.eight).performClick();
        call.findViewById(R.id.six).performClick();
        assertEquals("+86", digits.getText().toString());
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        call.findViewById(R.id.delete_btn).performClick();
        assertEquals("+8", digits.getText().toString());
        call.findViewById(R.id.delete_btn).performLongClick();
        assertEquals("", digits.getText().toString());

        // Back closes the pad, then returns to the lock screen.
        call.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.GONE, call.findViewById(R.id.dialpad).getVisibility());
        call.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(LockActivity.class.getName(), nextStarted().getComponent().getClassName());

        FastCallActivity again = Robolectric.buildActivity(FastCallActivity.class, fastCall).setup().get();
        again.findViewById(R.id.call_btn).performClick();
        for (int id : new int[] { R.id.one, R.id.one, R.id.nine }) {
            again.findViewById(id).performClick();
        }
        again.findViewById(R.id.dial_btn).performClick();
        Intent emergency = nextStarted();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", emergency.getAction());
        assertEquals("tel:119", emergency.getDataString());
        assertTrue(again.isFinishing());
    }

    @Test
    public void quickCallDialsAndSharesToAnAppOnlyWhenInstalled() throws Exception {
        AppHost.launchMain();
        android.content.ContentValues share = new android.content.ContentValues();
        share.put("name", "微信");
        share.put("number", "com.tencent.mm");
        share.put("content", "朋友");
        share.put("action", 2);
        share.put("seq", 4);
        app().getContentResolver().insert(com.renbero.lock.data.DatabaseHelper.FASTCALL_URI, share);
        FastCallActivity call = Robolectric.buildActivity(FastCallActivity.class).setup().get();
        ((GridView) call.findViewById(R.id.fastcall_gridview)).performItemClick(null, 4, 4);
        assertEquals("未找到该应用", ShadowToast.getTextOfLatestToast());

        call.findViewById(R.id.call_btn).performClick();
        for (int id : new int[] { R.id.one, R.id.three, R.id.eight, R.id.zero, R.id.zero }) {
            call.findViewById(id).performClick();
        }
        call.findViewById(R.id.dial_btn).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800", dial.getDataString());
        assertTrue(call.isFinishing());
    }
}
