/*
 * Lock screen activity shown over the keyguard. onCreate picks the background from the stored
 * style, wires the unlock and quick-call buttons and the pattern view, and loads the pattern
 * store. Every unlock goes through unlock(), which either reveals the pattern view or finishes at
 * once. A matching pattern then calls finishUnlock, which clears LockUtils.lockOn before
 * finishing. A static field lets code elsewhere reach the running lock screen through getInstance.
 */
package com.renbero.lock.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renbero.lock.R;
import com.renbero.lock.lockscreen.pattern.DisplayMode;
import com.renbero.lock.lockscreen.pattern.LockPatternView;
import com.renbero.lock.lockscreen.pattern.PatternListener;
import com.renbero.lock.lockscreen.pattern.PatternStorage;
import com.renbero.lock.ls.fc.FastCallActivity;
import com.renbero.lock.util.LockUtils;

import java.util.List;

/**
 * The lock screen, shown over the system keyguard. It leaves only through unlocking (with the
 * pattern when the code lock is on), quick call, or the service's call rules.
 */
public class LockActivity extends Activity implements View.OnClickListener, PatternListener {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points here, so a newer lock
     * screen created before an older one is destroyed keeps its reference.
     */
    private static LockActivity instance;

    public static LockActivity getInstance() {
        return instance;
    }

    LockPatternView patternView;
    private PatternStorage patternStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lock);
        instance = this;

        // The same pictures, in the same order, as the style chooser in settings shows.
        int[] images = LockUtils.getVersionNumber() < 15 ? new int[] { R.drawable.lockscreen_default2 }
                : new int[] { R.drawable.lockscreen_default1, R.drawable.lockscreen_default2 };
        // The stored style index picks a picture, and an index past the array falls back to the
        // first. For example, type 1 with the single-picture list used below 15 takes index 0.
        int type = Integer.valueOf(LockUtils.getStringPref(this, "lockscreen_type", "0"));
        getWindow().setBackgroundDrawableResource(images[type < images.length ? type : 0]);

        findViewById(R.id.unlock_btn).setOnClickListener(this);
        findViewById(R.id.fastcall_btn).setOnClickListener(this);
        patternView = (LockPatternView) findViewById(R.id.lock_pattern);
        patternView.setPatternListener(this);
        // The path is hidden unless the code-visibility setting is on; that setting defaults to
        // true.
        patternView.setPathHidden(!LockUtils.getBooleanPrefWithDefault(this, "settings_codevis", true));
        patternStorage = new PatternStorage(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    public void finishUnlock() {
        LockUtils.lockOn = false;
        finish();
    }

    private void unlock() {
        // The pattern view is revealed only when the code lock is on and a non-empty password is
        // stored; otherwise unlocking needs no pattern.
        if (LockUtils.getBooleanPref(this, "settings_codelock") && patternStorage.loadPassword().length() > 0) {
            patternView.setVisibility(View.VISIBLE);
        } else {
            finishUnlock();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.unlock_btn:
            unlock();
            break;
        case R.id.fastcall_btn:
            // The lock-on flag stays set: FastCall's Back comes back here.
            startActivity(new Intent(this, FastCallActivity.class));
            finish();
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            // Menu unlocks only when the press-key setting allows it (default on), but the key is
            // consumed either way.
            if (LockUtils.getBooleanPrefWithDefault(this, "settings_presskey", true)) {
                unlock();
            }
            return true;
        case KeyEvent.KEYCODE_BACK:
            // Back can't leave the lock screen
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List pattern) {
    }

    @Override
    public void onPatternDetected(List pattern) {
        // A result of 1 means the pattern matched. Any other value shows the wrong state, and
        // after one second the pattern is cleared, which also restores the normal display mode.
        if (patternStorage.checkPassword(pattern) == 1) {
            finishUnlock();
        } else {
            patternView.setDisplayMode(DisplayMode.Wrong);
            patternView.postDelayed(new WrongPatternClear(this), 1000L);
        }
    }
}
