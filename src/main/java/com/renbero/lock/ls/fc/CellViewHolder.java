/*
 * Stored as a view tag so a recycled grid cell keeps its image and label.
 */
package com.renbero.lock.ls.fc;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 用于对gridviewcell项的各个子view缓存，提高listive的性能
 */
public class CellViewHolder {
	public ImageView logo;
	public TextView text;
}
