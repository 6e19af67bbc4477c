/*
 * Carries one cell's decoded image and name from getEntry to getView.
 */
package com.renbero.lock.ls.fc;

import android.graphics.Bitmap;

public class ContactItem {
	Bitmap logo;
	String name;
}
