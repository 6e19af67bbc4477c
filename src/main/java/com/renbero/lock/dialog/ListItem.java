/*
 * Data holder for one list row, whose icon and title ItemAdapter shows.
 */
package com.renbero.lock.dialog;

import android.graphics.drawable.Drawable;

/**
 * 列表项内容的存放类
 */
public class ListItem {
	public Drawable icon;
	public String title;
	public String subtitle;
}
