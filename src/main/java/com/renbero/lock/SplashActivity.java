package com.renbero.lock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.renbero.lock.util.LockUtils;

public class SplashActivity extends Activity {

	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the main screen after 1.5 seconds; the splash then finishes once it is no longer
		// visible.
		handler.postDelayed(new LaunchMainTask(this), 1500);
		// The splash shows once per process; later launches open the main screen directly.
		LockUtils.showSplash = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing on stop keeps the splash out of the back stack after the main screen covers
		// it.
		finish();
	}

}
