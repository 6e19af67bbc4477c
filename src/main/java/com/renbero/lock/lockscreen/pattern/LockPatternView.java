/*
 * Touch-driven pattern entry on a three-by-three grid. onTouchEvent turns finger positions into
 * Cells through addCellAt, reports the start, each added cell and the finished pattern to the
 * listener, and invalidates so that onDraw repaints. onDraw joins the chosen dots in order, draws
 * a line from the last dot to the finger while drawing, and colours the path by display mode. The
 * pattern list and the display mode are shared state that both clearPattern and ACTION_DOWN reset.
 */
package com.renbero.lock.lockscreen.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图案视图：手指连接的点组成Cell列表，显示模式决定轨迹颜色
 */
public class LockPatternView extends View {
	/**
	 * Holds Cell objects in the order they were hit; addCellAt's contains check keeps each cell to
	 * one entry.
	 */
	private final List pattern = new ArrayList();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private PatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	private boolean pathHidden = false;
	private boolean drawing = false;
	private float touchX, touchY;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(6);
	}

	public void setPatternListener(PatternListener listener) {
		this.listener = listener;
	}

	public void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
		invalidate();
	}

	/**
	 * 绘制时是否隐藏轨迹
	 */
	public void setPathHidden(boolean hidden) {
		pathHidden = hidden;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		// The mode returns to Correct here too, so a Wrong display ends together with the cleared
		// pattern.
		displayMode = DisplayMode.Correct;
		invalidate();
		if (listener != null)
			listener.onPatternCleared();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Kept for onDraw, which draws the trailing line to this point while the finger is down.
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pattern.clear();
			displayMode = DisplayMode.Correct;
			drawing = true;
			if (listener != null)
				listener.onPatternStart();
			addCellAt(touchX, touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			addCellAt(touchX, touchY);
			break;
		// Lifting the finger ends the drawing state and hands the listener a copy of the pattern,
		// so the clear on the next ACTION_DOWN cannot change a list the listener keeps.
		case MotionEvent.ACTION_UP:
			drawing = false;
			// The finished pattern is judged by the listener when the finger lifts.
			if (listener != null && !pattern.isEmpty())
				listener.onPatternDetected(new ArrayList(pattern));
			break;
		}
		invalidate();
		return true;
	}

	private void addCellAt(float x, float y) {
		float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
		// Example for a 300x300 view: a touch at (150,150) gives column 1 and row 1 and lands on
		// that dot's centre, so it hits. At (190,150) dx is 40, and its square, 1600, exceeds the
		// squared hit radius of about 1111, so it misses.
		int column = (int) (x / cellWidth);
		int row = (int) (y / cellHeight);
		if (row < 0 || row > 2 || column < 0 || column > 2)
			return;
		// Only the inner part of a cell hits its dot, so a path can pass between dots.
		float dx = x - (column + 0.5f) * cellWidth, dy = y - (row + 0.5f) * cellHeight;
		// The hit radius is a third of the smaller cell side, twice the dot radius drawn in
		// onDraw.
		float hitRadius = Math.min(cellWidth, cellHeight) / 3;
		Cell cell = Cell.of(row, column);
		if (dx * dx + dy * dy <= hitRadius * hitRadius && !pattern.contains(cell)) {
			pattern.add(cell);
			if (listener != null)
				listener.onPatternCellAdded(new ArrayList(pattern));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
		float radius = Math.min(cellWidth, cellHeight) / 6;
		int pathColor = displayMode == DisplayMode.Wrong ? 0xffe53935
				: displayMode == DisplayMode.Animate ? 0xffffffff : 0xff4fc3f7;
		boolean showPath = !pathHidden;
		float lastX = 0, lastY = 0;
		paint.setColor(pathColor);
		for (int i = 0; showPath && i < pattern.size(); i++) {
			Cell cell = (Cell) pattern.get(i);
			float x = (cell.getColumn() + 0.5f) * cellWidth, y = (cell.getRow() + 0.5f) * cellHeight;
			if (i > 0)
				canvas.drawLine(lastX, lastY, x, y, paint);
			lastX = x;
			lastY = y;
		}
		if (showPath && drawing && !pattern.isEmpty())
			canvas.drawLine(lastX, lastY, touchX, touchY, paint);
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				boolean selected = showPath && pattern.contains(Cell.of(row, column));
				paint.setColor(selected ? pathColor : 0xff78909c);
				canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight, radius, paint);
			}
		}
	}
}
