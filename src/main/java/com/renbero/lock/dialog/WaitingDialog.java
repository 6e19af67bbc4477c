/*
 * A waiting notice view that inflates dialog_waiting into itself. Callers can change only its
 * message, which setMessage writes to the cached TextView.
 */
package com.renbero.lock.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbero.lock.R;

/**
 * 等待提示框
 */
public class WaitingDialog extends RelativeLayout {
	private final TextView messageView;
	public WaitingDialog(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.dialog_waiting, this);
		messageView = (TextView) findViewById(R.id.text);
	}
	public void setMessage(String text) {
		messageView.setText(text);
	}
}
