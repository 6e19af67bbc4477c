/*
 * Caches one row's icon and text views and is stored as the row view's tag.
 */
package com.renbero.lock.dialog;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表组件存放类
 */

public class ViewHolder {
	public ImageView logo;
	public TextView text;
}
