/*
 * A Runnable, meant to be posted to the parent view, that grows the target's hit rectangle by a
 * separate amount on each side and installs it as the parent's TouchDelegate, so touches in that
 * margin reach the target.
 */
package com.renbero.lock.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

class TouchAreaExpander implements Runnable {

	private final View targetView;
	private final View parentView;
	private final int leftExtra;
	private final int topExtra;
	private final int rightExtra;
	private final int bottomExtra;

	/**
	 * Takes top before left, which differs from the field declaration order.
	 */
	TouchAreaExpander(View targetView, int top, int left, int right,
			int bottom, View parent) {
		this.targetView = targetView;
		this.topExtra = top;
		this.leftExtra = left;
		this.rightExtra = right;
		this.bottomExtra = bottom;
		this.parentView = parent;
	}

	@Override
	public void run() {
		Rect bounds = new Rect();

		targetView.getHitRect(bounds);

		bounds.top -= topExtra;
		bounds.left -= leftExtra;
		bounds.right += rightExtra;
		bounds.bottom += bottomExtra;
		
		// Edges pushed below zero are clamped to 0; for example, a left edge of 4 with leftExtra
		// 10 gives -6, which is stored as 0.
		bounds.top = (bounds.top < 0) ? 0 : bounds.top;
		bounds.left = (bounds.left < 0) ? 0 : bounds.left;
		bounds.right = (bounds.right < 0) ? 0 : bounds.right;
		bounds.bottom = (bounds.bottom >= 0) ? bounds.bottom : 0;

		parentView.setTouchDelegate(new TouchDelegate(bounds, targetView));
	}

}
