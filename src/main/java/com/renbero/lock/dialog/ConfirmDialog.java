/*
 * A confirm dialog built as a plain view. The constructor inflates dialog_confirm into this
 * RelativeLayout and caches its title, message and two buttons. Each setter then writes text or a
 * click listener straight onto one of those children.
 */
package com.renbero.lock.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbero.lock.R;

/**
 * 对话框类
 */
public class ConfirmDialog extends RelativeLayout {
	private final Button positiveButton;
	private final Button negativeButton;
	private final TextView titleView;
	private final TextView messageView;

	public ConfirmDialog(Context context) {
		super(context);
		// Inflating with this as the root attaches the layout as children, so the findViewById
		// calls below can find them only after this line.
		LayoutInflater.from(context).inflate(R.layout.dialog_confirm, this);
		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.text);
		positiveButton = (Button) findViewById(R.id.btn_pos);
		negativeButton = (Button) findViewById(R.id.btn_neg);
	}
	public void setTitle(String text) {
		titleView.setText(text);
	}
	public void setMessage(String text) {
		messageView.setText(text);
	}

	public void setPositiveText(String text) {
		positiveButton.setText(text);
	}

	public void setNegativeText(String text) {
		negativeButton.setText(text);
	}

	public void setPositiveListener(OnClickListener l) {
		positiveButton.setOnClickListener(l);
	}

	public void setNegativeListener(OnClickListener l) {
		negativeButton.setOnClickListener(l);
	}
}
