/*
 * Long-running service that listens for screen, custom lock and phone events and decides when to
 * show or dismiss the lock activity. ScreenReceiver, PhoneReceiver and PhoneStateMonitor write the
 * package-level flags here (hasActivePhone, unlockByPhone, screenOffTime, timeEnough) and call
 * startLockActivity, finishLockActivity or postLockRunnable. Delayed screen-off checks and lock
 * launches go through the shared handler created in onCreate. The system keyguard is switched off
 * or back on through setKeyguardEnabled and is re-enabled when the service is destroyed.
 */
package com.renbero.lock.lockscreen;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.renbero.lock.util.LockUtils;

public class LockScreenService extends Service{

    /**
     * Registered in onCreate and unregistered in onDestroy; nulled so a repeated onDestroy does
     * not unregister twice.
     */
    private ScreenReceiver screenReceiver;
    private PhoneReceiver phoneReceiver;
    /**
     * Fetched lazily on the first setKeyguardEnabled call.
     */
    private KeyguardManager keyguardManager;
    /**
     * Created once and reused; onDestroy re-enables it so the system keyguard is not left off.
     */
    private KeyguardManager.KeyguardLock keyguardLock;

    /*package*/ Handler handler;
    /*package*/ boolean hasActivePhone = false;
    /*package*/ boolean unlockByPhone = false;
    /*package*/ long screenOffTime = 0;
    /*package*/ boolean timeEnough = true;
    /*package*/ Runnable lockRunnable = new LockLaunchTask(this);
    /*package*/ PhoneStateListener phoneListener = new PhoneStateMonitor(this);

    /**
     * Set in onCreate to the running service and null before that.
     */
    private static LockScreenService mInstance;

    public static LockScreenService getInstance() {
        return mInstance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;

        // Screen on/off plus three app-defined actions go to ScreenReceiver; of the custom ones
        // only the unlock action is acted on there.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.renbero.action.screen.lock");
        filter.addAction("com.renbero.action.screen.unlock");
        filter.addAction("com.renbero.action.LOCK_MODE_CHANGE");

        // Outgoing calls arrive as broadcasts here, while ringing and idle call states come
        // through phoneListener below.
        IntentFilter phoneFilter = new IntentFilter();
        phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        phoneFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);

        screenReceiver = new ScreenReceiver(this);
        registerReceiver(screenReceiver, filter);
        phoneReceiver = new PhoneReceiver(this);
        registerReceiver(phoneReceiver, phoneFilter);

        // Handler on the thread running onCreate; ScreenReceiver and ScreenOffCheck post delayed
        // checks and lock launches to it.
        handler = new Handler();
        TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        tmgr.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onDestroy() {
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        if (phoneReceiver != null) {
            unregisterReceiver(phoneReceiver);
            phoneReceiver = null;
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        // Requests a new start of this same service as it is torn down, so it is brought back
        // after being destroyed.
        startService(new Intent(this, LockScreenService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed; the start
        // intent itself is ignored.
        return Service.START_STICKY;
    }


    /*package*/ final void startLockActivity(){
        Intent lockActivityIntent = new Intent(this, LockActivity.class);
        // NEW_TASK is needed because the activity is started from a service context, which has no
        // task of its own.
        lockActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(lockActivityIntent);
        // Marks the lock as shown; the phone listeners read this to decide whether a call should
        // relock when it ends.
        LockUtils.lockOn = true;
    }

    /*package*/ final void finishLockActivity() {
        // Does nothing if no lock activity instance exists.
        if (LockActivity.getInstance() != null) {
            LockActivity.getInstance().finishUnlock();
        }
    }

    /*package*/ final void postLockRunnable(){
        // Removing first leaves at most one pending launch, even if several checks fire close
        // together.
        handler.removeCallbacks(lockRunnable);
        handler.post(lockRunnable);
    }

    /**
     * Passing false disables the system keyguard through a lock created once and reused; true
     * re-enables it.
     */
    public void setKeyguardEnabled(boolean isEnabled) {
        if(keyguardManager == null) {
            keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // Runs only on the first call, when the manager is first fetched.
            keyguardManager.exitKeyguardSecurely(new KeyguardExitListener(this));
        }
        keyguardManager.inKeyguardRestrictedInputMode();
        if (keyguardLock == null)
            keyguardLock = keyguardManager.newKeyguardLock("LockScreenService");
        if(!isEnabled){
            keyguardLock.disableKeyguard();
        } else {
            keyguardLock.reenableKeyguard();
        }
    }
}
