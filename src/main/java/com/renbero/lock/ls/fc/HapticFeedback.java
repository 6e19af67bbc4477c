/*
 * Gives a short vibration on key presses when the device has a vibrator and the system haptic
 * setting is on. init must run first, since it supplies the resolver and vibrator and sets the 40
 * ms pattern. refreshSetting reads the setting and is called on each resume. Until it runs,
 * enabled stays false and performHaptic does nothing.
 */
package com.renbero.lock.ls.fc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

public class HapticFeedback {
	private boolean enabled;
	private boolean supported;
	private long[] pattern;
	private Vibrator vibrator;

	private ContentResolver resolver;

	public void init(Context context) {
		resolver = context.getContentResolver();
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		pattern = new long[] { 40 };
		supported = vibrator != null && vibrator.hasVibrator();
	}

	public void refreshSetting() {
		// On a device without a vibrator, enabled is never set and stays false.
		if (supported) {
			try {
				enabled = Settings.System.getInt(resolver,
						Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
			} catch (Resources.NotFoundException e) {
				Log.e("HapticFeedback", "Could not retrieve system setting.", e);
				enabled = false;
			}
		}
	}

	public void performHaptic() {
		if (supported && enabled) {
			// A one-element pattern is a single timed vibration; longer patterns play once, since
			// -1 means no repeat.
			if (pattern != null && pattern.length == 1) {
				vibrator.vibrate(pattern[0]);
			} else {
				vibrator.vibrate(pattern, -1);
			}
		}
	}

}
