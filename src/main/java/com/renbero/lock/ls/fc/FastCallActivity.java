/*
 * Full-screen screen that shows the fast-call entries, read in "seq" order, as a grid, with a dial
 * pad that starts hidden. While the pad is hidden, tapping an entry dials its number, sends an SMS
 * or shares, depending on the entry's action column. The call button shows the pad. Pad keys play
 * a DTMF tone and feed key events into the digits field, and the dial button, Enter or the call
 * key passes that text to dial, which places the call and closes the screen. The tone generator is
 * created in onCreate and onResume and released in onPause, always under toneLock.
 */
package com.renbero.lock.ls.fc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.renbero.lock.R;
import com.renbero.lock.data.DatabaseHelper;
import com.renbero.lock.lockscreen.LockActivity;
import com.renbero.lock.util.LockUtils;

public class FastCallActivity extends Activity implements OnClickListener,
		OnKeyListener, OnLongClickListener, OnItemClickListener {
	private GridView gridView;
	private CallCellAdapter adapter;
	/**
	 * The same cursor backs the adapter, so grid positions equal cursor rows, which onItemClick
	 * relies on.
	 */
	private Cursor callCursor;
	private EditText digits;
	private RelativeLayout dialpad;
	/**
	 * Null when creation failed or after onPause released it; playTone then stays silent.
	 */
	private ToneGenerator toneGenerator;
	private final HapticFeedback hapticFeedback = new HapticFeedback();
	private final Object toneLock = new Object();
	/**
	 * Refreshed from the system dial-tone setting on each resume.
	 */
	private boolean dtmfToneEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or the request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fastcall);
		// Must run before onResume calls refreshSetting, because init supplies the resolver and
		// vibrator.
		hapticFeedback.init(this);

		findViewById(R.id.call_btn).setOnClickListener(this);
		callCursor = this.getContentResolver().query(
				DatabaseHelper.FASTCALL_URI,
				DatabaseHelper.FASTCALL_COLUMNS, null, null,
				"seq asc");

		adapter = new CallCellAdapter(this,
				callCursor);
		gridView = (GridView) findViewById(R.id.fastcall_gridview);

		// A transparent selector hides the grid's highlight on touch.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		dialpad = (RelativeLayout) findViewById(R.id.dialpad);
		dialpad.setVisibility(View.GONE);
		digits = (EditText) findViewById(R.id.digits);
		// Limits typed and injected keys to dialable characters.
		digits.setKeyListener(DialerKeyListener.getInstance());
		digits.setOnClickListener(this);
		digits.setOnKeyListener(this);
		digits.setLongClickable(false);
		bindDialButtons();

		// ToneGenerator can throw a RuntimeException when the audio stream is unavailable. The
		// field is then left null, and tones are skipped rather than crashing the screen.
		synchronized (toneLock) {
			if (toneGenerator == null) {
				try {
					toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF,
							80);
				} catch (RuntimeException e) {
					e.printStackTrace();
					toneGenerator = null;
				}
			}
		}
	}

	private void bindDialButtons() {
		findViewById(R.id.one).setOnClickListener(this);
		findViewById(R.id.two).setOnClickListener(this);
		findViewById(R.id.three).setOnClickListener(this);
		findViewById(R.id.four).setOnClickListener(this);
		findViewById(R.id.five).setOnClickListener(this);
		findViewById(R.id.six).setOnClickListener(this);
		findViewById(R.id.seven).setOnClickListener(this);
		findViewById(R.id.eight).setOnClickListener(this);
		findViewById(R.id.nine).setOnClickListener(this);
		findViewById(R.id.star).setOnClickListener(this);
		findViewById(R.id.pound).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.dial_btn).setOnClickListener(this);
		findViewById(R.id.delete_btn).setOnClickListener(this);

		findViewById(R.id.delete_btn).setOnLongClickListener(this);

		final View zero = findViewById(R.id.zero);
		zero.setOnClickListener(this);
		zero.setOnLongClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Defaults to enabled when the setting is absent.
		dtmfToneEnabled = Settings.System.getInt(getContentResolver(),
				Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;

		hapticFeedback.refreshSetting();

		// Recreates the generator released by the last onPause.
		synchronized (toneLock) {
			if (toneGenerator == null) {
				try {
					toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF,
							80);
				} catch (RuntimeException e) {
					toneGenerator = null;
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		synchronized (toneLock) {
			if (toneGenerator != null) {
				// Releasing frees the audio resource while the screen is not in front.
				toneGenerator.release();
				toneGenerator = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed only here, so the adapter must not be used after destroy.
		callCursor.close();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Taps on the grid are ignored while the dial pad is open.
		if (dialpad.getVisibility() != View.VISIBLE) {
			callCursor.moveToPosition(position);
			// Column 1 is the number and column 7 the content passed to the sms and share actions;
			// any other action value does nothing.
			String number = callCursor.getString(1);
			String content = callCursor.getString(7);
			// column 6 holds the action type of the entry
			switch (callCursor.getInt(6)) {
			case 0:
				dial(number);
				break;
			case 1:
				LockUtils.sendSms(this, number, content);
				break;
			case 2:
				LockUtils.placeShare(this, number, content);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so no key reaches the default Activity handling. The call
		// key dials even while the pad is hidden, and an empty field just clears and hides the
		// pad.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With the pad open, Back only closes it; otherwise it returns to the lock screen and
			// ends this activity.
			if (dialpad.getVisibility() == View.VISIBLE) {
				clearDigits();
			} else {
				startActivity(new Intent(FastCallActivity.this,
						LockActivity.class));
				finish();
			}
			break;
		case KeyEvent.KEYCODE_CALL:
			dial(digits.getText().toString());
			break;
		}
		return true;
	}

	private void clearDigits() {
		digits.getText().clear();
		// Hiding the pad is what lets grid taps work again.
		dialpad.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_btn:
			dialpad.setVisibility(View.VISIBLE);
			break;
		case R.id.one:
			// Each pad key plays its tone first and then injects its key code into the digits
			// field.
			playTone(ToneGenerator.TONE_DTMF_1);
			sendKey(KeyEvent.KEYCODE_1);
			break;
		case R.id.two:
			playTone(ToneGenerator.TONE_DTMF_2);
			sendKey(KeyEvent.KEYCODE_2);
			break;
		case R.id.three:
			playTone(ToneGenerator.TONE_DTMF_3);
			sendKey(KeyEvent.KEYCODE_3);
			break;
		case R.id.four:
			playTone(ToneGenerator.TONE_DTMF_4);
			sendKey(KeyEvent.KEYCODE_4);
			break;
		case R.id.five:
			playTone(ToneGenerator.TONE_DTMF_5);
			sendKey(KeyEvent.KEYCODE_5);
			break;
		case R.id.six:
			playTone(ToneGenerator.TONE_DTMF_6);
			sendKey(KeyEvent.KEYCODE_6);
			break;
		case R.id.seven:
			playTone(ToneGenerator.TONE_DTMF_7);
			sendKey(KeyEvent.KEYCODE_7);
			break;
		case R.id.eight:
			playTone(ToneGenerator.TONE_DTMF_8);
			sendKey(KeyEvent.KEYCODE_8);
			break;
		case R.id.nine:
			playTone(ToneGenerator.TONE_DTMF_9);
			sendKey(KeyEvent.KEYCODE_9);
			break;
		case R.id.star:
			playTone(ToneGenerator.TONE_DTMF_S);
			sendKey(KeyEvent.KEYCODE_STAR);
			break;
		case R.id.zero:
			playTone(ToneGenerator.TONE_DTMF_0);
			sendKey(KeyEvent.KEYCODE_0);
			break;
		case R.id.pound:
			playTone(ToneGenerator.TONE_DTMF_P);
			sendKey(KeyEvent.KEYCODE_POUND);
			break;
		case R.id.dial_btn:
			dial(digits.getText().toString());
			break;
		case R.id.cancel_btn:
			clearDigits();
			break;
		case R.id.delete_btn:
			// Delete injects a backspace without a tone.
			sendKey(KeyEvent.KEYCODE_DEL);
			break;

		case R.id.digits:
			// The text cursor is shown only when there are digits to edit.
			if (digits.length() != 0) {
				digits.setCursorVisible(true);
			}
			break;
		}
	}

	private void dial(String number) {
		// An empty number closes the pad instead of calling.
		if (TextUtils.isEmpty(number)) {
			clearDigits();
		} else {
			hapticFeedback.performHaptic();
			try {
				// If callPhone throws, finishCall is skipped and the screen stays open.
				LockUtils.callPhone(this, number);
				finishCall();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void finishCall() {
		finish();
	}

	private void playTone(int tone) {
		// Tones are skipped when the system setting is off, when the ringer is silent or on
		// vibrate, and when no generator exists.
		if (!dtmfToneEnabled) {
			return;
		}
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
				|| (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
			return;
		}

		synchronized (toneLock) {
			if (toneGenerator == null) {
				return;
			}
			// Plays for 150 ms. The lock keeps onPause from releasing the generator during this
			// call.
			toneGenerator.startTone(tone, 150);
		}
	}

	private void sendKey(int keyCode) {
		hapticFeedback.performHaptic();
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		// Only a key-down is sent, straight to the field's onKeyDown, so the DialerKeyListener
		// decides whether the character is inserted.
		digits.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true for zero and delete stops the ordinary click from also firing after the
		// long press.
		boolean handled = true;
		switch (v.getId()) {
		case R.id.zero:
			// A long press on zero enters "+" instead of "0".
			sendKey(KeyEvent.KEYCODE_PLUS);
			break;
		case R.id.delete_btn:
			digits.getText().clear();
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (v.getId()) {
		case R.id.digits:
			// Dialling only on key-up means one Enter press places one call rather than one for
			// the down and one for the up.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_UP) {
				dial(digits.getText().toString());
				break;
			}
			// any other key on the digits field is left unhandled
		default:
			handled = false;
		}
		return handled;
	}
}
