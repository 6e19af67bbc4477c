/*
 * Value object for one share target, filled by DzjyAdapter from its arrays.
 */
package com.renbero.lock;

import android.graphics.Bitmap;

public class ShareItem {

	String title;
	String packageName;
	Bitmap icon;
	String label;
}
