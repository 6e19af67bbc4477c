/*
 * Turns the pattern lock on or off, chosen by the "open" extra, which defaults to true. To turn it
 * on, the user draws a pattern of at least 4 cells, presses Next, then draws it again; a match
 * stores it through PatternStorage, sets the "settings_codelock" preference to true and returns to
 * SettingsActivity. To turn it off, the button bar is hidden and the user draws the stored
 * pattern; if PatternStorage accepts it, the stored pattern is replaced with null and the
 * preference is set to false. All results arrive through the PatternListener callbacks, mainly
 * onPatternDetected.
 */
package com.renbero.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renbero.lock.lockscreen.pattern.LockPatternView;
import com.renbero.lock.lockscreen.pattern.PatternListener;
import com.renbero.lock.lockscreen.pattern.PatternStorage;
import com.renbero.lock.util.LockUtils;

import java.util.List;

public class CodeSettingsActivity extends Activity implements View.OnClickListener, PatternListener {

	private LockPatternView patternView;
	private View buttonBar, cancelButton, nextButton;
	private Button backButton;
	private TextView hintText, titleText, cancelText, nextText;
	private PatternStorage codeHelper;
	/**
	 * Holds the last first-step pattern of at least 4 cells, and stays null until one is drawn.
	 * Next serializes it.
	 */
	private List firstPattern = null;
	/**
	 * A non-null value means the confirmation step: each new pattern is compared against this
	 * serialized form.
	 */
	private String savedCode = null;
	//true-open,false-close
	private boolean opening;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_codesettings);
		findViewById(R.id.right).setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.settings_codelock);
		backButton = (Button) findViewById(R.id.left_btn);
		backButton.setOnClickListener(this);
		backButton.setBackgroundResource(R.drawable.titlebar_back);

		patternView = (LockPatternView) findViewById(R.id.codesettings_lpv);
		patternView.setPatternListener(this);
		codeHelper = new PatternStorage(this);

		buttonBar = findViewById(R.id.codesettings_btns);
		cancelButton = findViewById(R.id.codesettings_cancel_btn);
		cancelButton.setOnClickListener(this);
		nextButton = findViewById(R.id.codesettings_next_btn);
		nextButton.setOnClickListener(this);

		hintText = (TextView) findViewById(R.id.codesettings_text);

		cancelText = (TextView) findViewById(R.id.codesettings_cancel_text);
		nextText = (TextView) findViewById(R.id.codesettings_next_text);

		opening = getIntent().getBooleanExtra("open", true) ;
		if(opening){
			buttonBar.setVisibility(View.VISIBLE);
		}else{
			buttonBar.setVisibility(View.GONE);
			hintText.setText(R.string.settings_code_text_disable);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.codesettings_cancel_btn:
			// Cancel returns to the first step and disables both buttons again.
			savedCode = null;
			patternView.clearPattern();
			updateButtons(false);
			break;
		case R.id.left_btn:
			backToSettings();
			break;
		case R.id.codesettings_next_btn:
			// Next does nothing until a valid first pattern exists, and it leaves the buttons
			// enabled.
			if (firstPattern != null) {
				savedCode = PatternStorage.serialize(firstPattern);
				hintText.setText(R.string.settings_code_text_confirm);
				patternView.clearPattern();
			}
			break;
		}
	}

	/**
	 * Used by the back key, the left button and both success paths. SettingsActivity is started
	 * explicitly before this screen finishes.
	 */
	private void backToSettings() {
		startActivity(new Intent(this, SettingsActivity.class));
		finish();
	}

	/**
	 * The buttons are disabled by making them unclickable and greying them out; they are never
	 * hidden.
	 */
	private void updateButtons(boolean enabled) {
		if (enabled) {
			hintText.setText(R.string.settings_code_text_record);
			cancelText.setTextColor(getResources().getColor(R.color.settings_savebtn_text));
			nextText.setTextColor(getResources().getColor(R.color.settings_savebtn_text));
			cancelButton.setClickable(true);
			nextButton.setClickable(true);
			cancelButton.setBackgroundResource(R.drawable.addcell_finish);
			nextButton.setBackgroundResource(R.drawable.addcell_finish);
		} else {
			hintText.setText(R.string.settings_code_text_default);
			cancelText.setTextColor(getResources().getColor(R.color.settings_btn_disable_text));
			nextText.setTextColor(getResources().getColor(R.color.settings_btn_disable_text));
			cancelButton.setClickable(false);
			nextButton.setClickable(false);
			cancelButton.setBackgroundResource(R.drawable.addcell_finish_normal);
			nextButton.setBackgroundResource(R.drawable.addcell_finish_normal);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backToSettings();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPatternStart() {
		hintText.setText(R.string.settings_code_text_notouch);
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List pattern) {
	}

	@Override
	public void onPatternDetected(List pattern) {
		if(opening){
			// Patterns shorter than 4 cells are rejected in both modes: for example, 3 cells
			// clears the view and resets the hint.
			if (pattern.size() >= 4) {
				if (savedCode == null) {//first step,not validate current pattern
					firstPattern = pattern;
					updateButtons(true);
				} else {//check whether same as first pattern
					// The comparison uses serialized strings, so the same cells must be drawn in
					// the same order.
					if (savedCode.equals(PatternStorage.serialize(pattern))) {
						codeHelper.save(pattern);
						patternView.clearPattern();
						LockUtils.putBooleanPref(this, "settings_codelock", true);
						backToSettings();
					} else {//reset
						// On a mismatch, savedCode is kept, so the next drawing is still compared
						// against the first pattern until Cancel is pressed.
						firstPattern = null;
						patternView.clearPattern();
						hintText.setText(R.string.settings_code_text_retray);
					}
				}
			} else {//reset
				firstPattern = null;
				hintText.setText(R.string.settings_code_text_default);
				patternView.clearPattern();
			}
		}else{
			if (pattern.size() >= 4) {
				// A result of 0 counts as a wrong pattern; any other value is accepted, and
				// save(null) then removes the stored pattern.
				if(codeHelper.checkPassword(pattern)==0){
					hintText.setText(R.string.settings_code_text_wrong);
					patternView.clearPattern();
				}else{
					codeHelper.save(null);
					patternView.clearPattern();
					LockUtils.putBooleanPref(this, "settings_codelock", false);
					backToSettings();
				}
			} else {//reset
				hintText.setText(R.string.settings_code_text_wrong);
				patternView.clearPattern();
			}
		}
	}
}
