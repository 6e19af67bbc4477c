/*
 * Plain pair of a preset's title and its bitmap icon.
 */
package com.renbero.lock;

import android.graphics.Bitmap;

public class PresetItem {

	String title;
	Bitmap icon;
}
