/*
 * Plain holder that pairs one cell's icon view with its text view.
 */
package com.renbero.lock;

import android.widget.ImageView;
import android.widget.TextView;

public class MenuCellHolder {

	public ImageView icon;
	public TextView text;
}
