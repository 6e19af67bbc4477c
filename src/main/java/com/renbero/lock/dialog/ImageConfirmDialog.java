/*
 * Works like ConfirmDialog but shows an image in place of a title. The constructor inflates
 * dialog_image_confirm into this view and caches the image, message and two buttons. Each setter
 * forwards its value to one cached child, and button texts come only from the layout.
 */
package com.renbero.lock.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbero.lock.R;

/**
 * 带图片的确认对话框
 */
public class ImageConfirmDialog extends RelativeLayout {
	private final Button positiveButton;
	private final Button negativeButton;
	private final TextView messageView;
	private final ImageView imageView;

	public ImageConfirmDialog(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.dialog_image_confirm, this);
		imageView = (ImageView)findViewById(R.id.image);
		messageView = (TextView) findViewById(R.id.text);
		positiveButton = (Button) findViewById(R.id.btn_pos);
		negativeButton = (Button) findViewById(R.id.btn_neg);
	}

	/**
	 * The bitmap goes straight to the ImageView, and the dialog keeps no reference of its own.
	 */
	public void setImage(Bitmap image) {
		imageView.setImageBitmap(image);	
	}
	
	public void setMessage(String text) {
		messageView.setText(text);
	}

	public void setPositiveListener(OnClickListener l) {
		positiveButton.setOnClickListener(l);
	}

	public void setNegativeListener(OnClickListener l) {
		negativeButton.setOnClickListener(l);
	}

}
