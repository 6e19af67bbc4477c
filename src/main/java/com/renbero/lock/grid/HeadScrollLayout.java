package com.renbero.lock.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * Hosts a CellLayout in a vertical ScrollView and shows the "head", a floating copy of the dragged
 * cell that follows the finger. Near the top or bottom edge the grid scrolls under the head.
 */
public class HeadScrollLayout extends FrameLayout {
    private final ScrollView scrollView;
    private final CellLayout cellLayout;
    private final ImageView head;
    private final int edgeSize;
    private int originX, originY;
    private boolean scrolling = false;

    public HeadScrollLayout(Context context, AttributeSet attrs, int sidePadding, int topPadding, int bottomPadding,
            int portraitColumns, int landscapeColumns, boolean autoFit, int cellWidth, int cellHeight, int edgePadding,
            boolean allowDrag) {
        super(context, attrs);

        scrollView = new ScrollView(context);
        scrollView.setPadding(sidePadding, topPadding, sidePadding, bottomPadding);
        cellLayout = new CellLayout(context, portraitColumns, landscapeColumns, autoFit, cellWidth, cellHeight, edgePadding, allowDrag);
        scrollView.addView(cellLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        head = new ImageView(context);
        head.setVisibility(GONE);
        addView(head, new LayoutParams(cellWidth, cellHeight));
        // The auto-scroll zone is half a cell tall at each edge; cellHeight 120 gives a 60 px zone
        // and 15 px steps.
        edgeSize = cellHeight / 2;
    }

    public void addCell(CellItem item, int index) {
        cellLayout.addItem(item, index);
    }

    public View getCell(int index) {
        return cellLayout.getItemAt(index);
    }

    // True while the grid is in edit mode, so that Back and the finish button end it first
    public boolean isEditing() {
        return cellLayout.isEditing();
    }

    // Ends edit mode, which stores every cell's position, and scrolls back to the top
    public void endEditing() {
        cellLayout.resetState();
        scrollView.scrollTo(0, 0);
    }

    /**
     * Offset added to every touch point before the head is centred on it.
     */
    void setOrigin(int dx, int dy) {
        originX = dx;
        originY = dy;
    }

    void updateHeadPosition(int x, int y) {
        LayoutParams lp = (LayoutParams) head.getLayoutParams();
        // Centres the head on the touch point: a 120×120 head at touch (300, 200), with no offset,
        // gets its top left at (240, 140).
        placeHead(x + originX - lp.width / 2, y + originY - lp.height / 2);
    }

    void updateTouch(int x, int y) {
        updateHeadPosition(x, y);
        // Touch y moved from CellLayout coordinates into this view's, less the current scroll.
        int visibleY = y + cellLayout.getTop() - scrollView.getScrollY();
        int step = 0;
        // Each touch event scrolls by a quarter of the edge zone; ScrollView clamps at its ends.
        if (visibleY < edgeSize) {
            step = -edgeSize / 4;
        } else if (visibleY > getHeight() - edgeSize) {
            step = edgeSize / 4;
        }
        int before = scrollView.getScrollY();
        if (step != 0) {
            scrollView.scrollBy(0, step);
        }
        // Counts as scrolling only when the position really moved, so a drag resting at either end
        // reports false.
        scrolling = scrollView.getScrollY() != before;
    }

    boolean isDragging() {
        return scrolling;
    }

    void startDrag(CellItem item) {
        // The drag belongs to the grid now, not to the scroll view
        scrollView.requestDisallowInterceptTouchEvent(true);
        // A cell not yet laid out has no size, and createBitmap throws on a zero side; the head
        // then shows no picture.
        if (item.getWidth() > 0 && item.getHeight() > 0) {
            Bitmap copy = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
            item.draw(new Canvas(copy));
            head.setImageBitmap(copy);
        }
        // The head starts exactly over the cell, before the first move shifts it.
        placeHead(item.getLeft(), item.getTop());
        head.setVisibility(VISIBLE);
    }

    void reset() {
        scrolling = false;
        head.setVisibility(GONE);
        // Drops the copy of the last dragged cell.
        head.setImageDrawable(null);
    }

    void setHeadVisible(boolean visible) {
        head.setVisibility(visible ? VISIBLE : GONE);
    }

    // Places the head's top left corner at a point given in CellLayout coordinates
    private void placeHead(int left, int top) {
        LayoutParams lp = (LayoutParams) head.getLayoutParams();
        // Adds the grid's offset in the scroll view and subtracts the scroll, so the head stays
        // under the finger while the grid scrolls.
        lp.leftMargin = left + cellLayout.getLeft() - scrollView.getScrollX();
        lp.topMargin = top + cellLayout.getTop() - scrollView.getScrollY();
        head.setLayoutParams(lp);
    }
}
