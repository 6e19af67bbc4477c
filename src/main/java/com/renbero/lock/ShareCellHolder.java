/*
 * Holder for a share cell's icon and text views, stored as the cell's tag by DzjyAdapter.
 */
package com.renbero.lock;

import android.widget.ImageView;
import android.widget.TextView;

public class ShareCellHolder {

	public ImageView icon;
	public TextView text;
}
