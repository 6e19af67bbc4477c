/*
 * Lays out CellItem views in a grid of equal cells and lets the user reorder them by dragging. The
 * items list holds the real items in order, and each item's list index is its cell index; the
 * optional add cell is a child view kept outside the list and placed in the cell after the last
 * item. setCellPosition stores pixel positions in each child's LayoutParams and onLayout only
 * reads them back, while calcLayout must set columnCount and the gaps before any cell geometry is
 * computed. A long press, or a move of 10 pixels while editing, starts a drag: moves then reorder
 * the list through moveItem, and the grandparent HeadScrollLayout is driven alongside through
 * setOrigin, updateHeadPosition, updateTouch, startDrag and reset.
 */
package com.renbero.lock.grid;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import com.renbero.lock.MainActivity;

import java.util.LinkedList;

public class CellLayout extends ViewGroup implements OnClickListener, OnLongClickListener {
    /**
     * A raw list, so reads cast its entries back to View or CellItem.
     */
    final LinkedList items = new LinkedList();
    /**
     * Scratch objects returned by getCellRect and getCellPosition; each call overwrites the
     * previous result, so read it before the next call.
     */
    private final Rect CELL_RECT_TMP = new Rect();
    private final int[] POSITION_TMP = new int[2];
    private final int portraitColumns;
    private final int landscapeColumns;
    private final int cellWidth;
    private final int cellHeight;
    private final boolean autoFit;
    private final boolean allowDrag;
    /**
     * Set by calcLayout and 0 until then; getCellRect and getIndexAt divide by it.
     */
    private int columnCount;
    private int verticalGap;
    /**
     * Half the spacing: neighbouring cells are 2 * gap apart, as getCellRect computes.
     */
    private int horizontalGap;
    private final int edgePadding;
    /**
     * The view under the finger at the last ACTION_DOWN, which may be the add cell, or the last
     * item when the touch falls beyond it.
     */
    private CellItem draggedItem;
    /**
     * Recorded only when dragging is allowed and the layout is editing; the 10-pixel drag
     * threshold is measured from this point.
     */
    private final int[] touchDown = new int[2];
    private boolean editing = false;
    private boolean dragging = false;
    private int contentHeight;
    /**
     * dragFrom is the dragged item's current list index and is updated by every moveItem;
     * dragStart is its index when the drag began; dragTarget is the index under the finger on the
     * latest move.
     */
    private int dragFrom;
    private int dragStart;
    private int dragTarget;
    /**
     * Kept outside items and positioned at cell index items.size().
     */
    private CellItem addItem;

    CellLayout(Context context, int portraitColumns, int landscapeColumns, boolean autoFit, int cellWidth, int cellHeight, int edgePadding, boolean allowDrag) {
        super(context);

        this.portraitColumns = portraitColumns;
        this.landscapeColumns = landscapeColumns;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.edgePadding = edgePadding;
        this.autoFit = autoFit;
        this.allowDrag = allowDrag;
    }

    /**
     * Always returns true. Any drag in progress is ended and edit mode is left before inserting.
     */
    boolean addItem(CellItem item, int position) {
        if (isDragging()) {
            endDrag();
        }
        if (isEditing()) {
            resetState();
        }
        if (item.getItemType() == CellItem.TYPE_ADD) {
            addItem = item;
            // count + 1 is past the end, so insertItem clamps it to count: the add cell takes the
            // slot after the last item without joining the list.
            insertItem(item, getItemCount() + 1);
        } else {
            int count = getItemCount();
            if (addItem != null) {
                removeView(addItem);
                // The add cell is detached, the new item goes in at index count, and the add cell
                // is reattached. Its index of count + 2 clamps to count + 1, which is the slot
                // after the new item.
                insertItem(item, count);
                insertItem(addItem, getItemCount() + 1);
            } else {
                insertItem(item, count);
            }
            // New items are appended first and then moved. For example, with 3 items and position
            // 1, the item goes in at 3, moveItem(3, 1) shifts old items 1 and 2 to 2 and 3, and
            // resetState renumbers every position.
            if (position < count) {
                moveItem(count, position);
                resetState();
            }
        }
        return true;
    }

    void removeItemAt(int index) {
        // clearAnimation stops any slide still running on the removed view; applyPositions then
        // moves each later item and the add cell up by one cell.
        View item = (View) items.get(index);
        items.remove(item);
        item.clearAnimation();
        removeView(item);
        applyPositions();
        requestLayout();
    }

    synchronized void commitMove() {
        // Moves the item now at dragFrom back to its starting index; afterwards dragFrom equals
        // dragStart, because moveItem sets dragFrom to its target.
        moveItem(dragFrom, dragStart);
    }

    int getContentHeight() {
        return contentHeight;
    }

    boolean isEditing() {
        return editing;
    }

    boolean isDragging() {
        return dragging;
    }

    /**
     * Leaves edit mode: the add cell is shown, the host head is hidden, every delete view is
     * hidden, and each item gets its list index as its position.
     */
    void resetState() {
        editing = false;
        if (addItem != null) {
            addItem.setVisibility(VISIBLE);
        }
        dispatchEditMode(false);
        for (int i = 0; i < getItemCount(); i++) {
            CellItem item = (CellItem) getItemAt(i);
            item.getDeleteView().setVisibility(GONE);
            item.setPosition(i);
        }
    }

    int getItemCount() {
        return items.size();
    }

    int indexOfView(View child) {
        return items.indexOf(child);
    }

    View getItemAt(int index) {
        // Indices at or past the end map to the last item, e.g. the add cell's slot. On an empty
        // list, getLast throws NoSuchElementException.
        if (index >= getItemCount()) {
            return (View) items.getLast();
        } else {
            return (View) items.get(index);
        }
    }

    Rect getCellRect(int index) {
        // Example with 4 columns, cellWidth 100, cellHeight 120 and both gaps 10: index 5 is
        // column 1, row 1, so left = 1 * 120 + 20 = 140, top = 1 * 140 = 140.
        int column = index % columnCount;
        int row = index / columnCount;
        int left = column * (cellWidth + horizontalGap * 2) + horizontalGap * 2;
        int top = row * (cellHeight + verticalGap * 2);
        Rect rect = CELL_RECT_TMP;
        rect.set(left, top, left + cellWidth, top + cellHeight);
        return rect;
    }

    Rect getCellRectAt(int x, int y) {
        return getCellRect(getIndexAt(x, y));
    }

    int getIndexAt(int x, int y) {
        // The inverse of getCellRect: with the same numbers, (150, 150) gives column (150 - 20) /
        // 120 = 1 and row 150 / 140 = 1, which is index 5. The column is clamped to the grid and
        // negative rows become 0.
        int column = (x - horizontalGap * 2) / (cellWidth + horizontalGap * 2);
        int row = y / (cellHeight + verticalGap * 2);
        if (column < 0) {
            column = 0;
        }
        if (column >= columnCount) {
            column = columnCount - 1;
        }
        if (row < 0) {
            row = 0;
        }
        int index = column + row * columnCount;
        // An index equal to the item count is kept, since it is the add cell's slot. Anything
        // larger falls back to the last item, e.g. index 5 with 3 items gives 2.
        return index > getItemCount() ? getItemCount() - 1 : index;
    }

    View getViewAt(int x, int y) {
        int index = getIndexAt(x, y);
        // The slot after the last item returns the add cell, which is null when there is none.
        if (index == getItemCount()) {
            return addItem;
        }
        return getItemAt(index);
    }

    int[] getCellPosition(View view) {
        int[] position = POSITION_TMP;
        // The cast holds because checkLayoutParams converts every child's params to this class.
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        position[0] = lp.left;
        position[1] = lp.top;
        return position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof CellItem) {
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                lp.width = cellWidth;
                lp.height = cellHeight;
                view.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
            }
        }

        // The + 1 reserves a slot for the add cell, and rows are rounded up: 7 items in 4 columns
        // give 8 / 4 = 2 rows, while 8 items give 9 / 4 = 2 remainder 1, so 3 rows.
        int rows = (getItemCount() + 1) / columnCount;
        if ((getItemCount() + 1) % columnCount > 0) {
            rows++;
        }
        // Rows plus the gaps between them: 2 rows with cellHeight 120 and verticalGap 10 give 240
        // + 3 * 10 = 270.
        contentHeight = rows * cellHeight + (rows * 2 - 1) * verticalGap;
        setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are not recomputed here; each child goes where setCellPosition last put its
        // left and top.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof CellItem) {
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                int left = lp.left;
                int top = lp.top;
                view.layout(left, top, left + cellWidth, top + cellHeight);
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible recomputes the columns and gaps, since screen orientation may have
        // changed, and then repositions every item and the add cell.
        if (visibility == View.VISIBLE) {
            calcLayout();
            layoutAllItems();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while a drag is active; otherwise the item decides what a tap means,
        // depending on edit mode.
        if (!dragging) {
            CellItem item = (CellItem) view;
            item.onTap(editing);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // While MainActivity reports a home guide, the long press is consumed without starting a
        // drag. startDrag returns false for the add cell, so that long press is not consumed.
        if (MainActivity.getInstance().hasHomeGuide()) {
            return true;
        } else {
            return startDrag((CellItem) view);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only single-pointer events are tracked. The method always returns false, so it watches
        // the gesture without taking it from the children.
        if (ev.getPointerCount() < 2) {
            final int x = (int) ev.getX();
            final int y = (int) ev.getY();

            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // The shared rect stays valid below, because getViewAt computes no other rect;
                    // the origin is the offset from the touch to the cell's centre.
                    Rect rect = getCellRectAt(x, y);
                    if (items.size() == 0) {
                        break;
                    }
                    draggedItem = (CellItem) getViewAt(x, y);
                    if (draggedItem != null) {
                        getHostContainer().setOrigin(rect.centerX() - x, rect.centerY() - y);
                    }
                    getHostContainer().updateHeadPosition(x, y);
                    // Only here is touchDown refreshed, so the move threshold below uses the down
                    // point of an editing gesture.
                    if (allowDrag && editing) {
                        touchDown[0] = x;
                        touchDown[1] = y;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (ev.getPointerCount() >= 2) {
                        dragging = false;
                        break;
                    }

                    if (editing && !dragging) {
                        // Straight-line distance in pixels: moving from (100, 100) to (106, 108)
                        // gives sqrt(36 + 64) = 10, which reaches the threshold.
                        int distance = (int) Math.sqrt((x - touchDown[0]) * (x - touchDown[0]) + (y - touchDown[1]) * (y - touchDown[1]));

                        // startDrag does nothing for the add cell, so pressing it and moving never
                        // starts a drag.
                        if (allowDrag && distance >= 10 && draggedItem != null) {
                            Rect rect = getCellRectAt(x, y);
                            getHostContainer().setOrigin(rect.centerX() - x, rect.centerY() - y);
                            getHostContainer().updateHeadPosition(x, y);
                            startDrag(draggedItem);
                        }
                    } else if (dragging) {
                        getHostContainer().updateTouch(x, y);
                        // getItemAt clamps the index, so the add cell's slot resolves to the last
                        // item and a move there places the dragged item last.
                        dragTarget = getIndexAt(x, y);
                        CellItem itemTarget = (CellItem) getItemAt(dragTarget);
                        // The item is moved only onto an application or shortcut cell under a new
                        // index, and only while the host reports it is not dragging.
                        if (dragFrom != dragTarget && (itemTarget.getItemType() == CellItem.TYPE_APPLICATION
                                || itemTarget.getItemType() == CellItem.TYPE_SHORTCUT) && !getHostContainer().isDragging()) {
                            moveItem(dragFrom, dragTarget);
                        }
                    }
                    break;
                }
                // Ending the drag makes the dragged item visible in whatever cell it reached; edit
                // mode stays on.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) {
                        endDrag();
                    }
                    break;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Claiming ACTION_DOWN lets this view receive the rest of the gesture when no child takes
        // the down event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (editing) {
            switch (keyCode) {
                // resetState leaves edit mode and shows the add cell again.
                case KeyEvent.KEYCODE_BACK: {
                    resetState();
                    if (addItem != null) {
                        addItem.setVisibility(VISIBLE);
                    }
                    editing = false;
                    break;
                }
            }
            // While editing every key is consumed
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void calcLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Portrait means the screen is narrower than it is tall; otherwise the landscape column
        // count is used.
        if (dm.widthPixels < dm.heightPixels) {
            columnCount = portraitColumns;
        } else {
            columnCount = landscapeColumns;
        }

        // autoFit widens the grid only when at least one extra cell fits: with width 1080 and
        // cellWidth 200, 1080 / 200 = 5 replaces a portrait count of 4.
        if (autoFit && dm.widthPixels / cellWidth >= columnCount + 1) {
            columnCount = dm.widthPixels / cellWidth;
        }

        // The row width is columnCount * cellWidth plus (2 * columnCount + 2) gaps, matching
        // getCellRect. Example: (1080 - 5 * 200 - 2 * 20) / 12 = 3, with integer division.
        horizontalGap = (dm.widthPixels - cellWidth * columnCount - edgePadding * 2) / (columnCount * 2 + 2);
        if (dm.widthPixels < dm.heightPixels) {
            verticalGap = horizontalGap;
        } else {
            verticalGap = horizontalGap / 3;
        }
    }

    private void insertItem(CellItem item, int index) {
        // Called first so that columnCount and the gaps are set before getCellRect below.
        calcLayout();

        int count = getItemCount();
        // Out-of-range indices append, so -1 or count + 5 both become count.
        if (index < 0 || index > count) {
            index = count;
        }

        item.setOnLongClickListener(this);
        item.setOnClickListener(this);
        // The add cell gets no delete handler and stays out of the list, although it is still
        // added as a child.
        if (item.getItemType() != CellItem.TYPE_ADD) {
            item.getDeleteView().setOnClickListener(new CellClickListener(this, item));
            items.add(index, item);
        }
        addView(item);
        // The child order from addView need not match the list order; only the stored left and top
        // decide where a view is drawn.
        Rect cellRect = getCellRect(index);
        setCellPosition(item, cellRect.left, cellRect.top);
    }

    private void setCellPosition(View view, int x, int y) {
        // Only left and top change here; onLayout applies them on the next layout pass.
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(0, 0, 1, 1);
        } else if (!(lp instanceof LayoutParams)) {
            lp = new LayoutParams(0, 0, 1, 1);
        }
        lp.left = x;
        lp.top = y;
    }

    private void layoutAllItems() {
        // Places every item and the add cell in their cells without animation, as used after
        // calcLayout may have changed the geometry.
        for (int i = 0; i < getItemCount(); i++) {
            View item = getItemAt(i);
            if (item instanceof CellItem) {
                Rect cellRect = getCellRect(i);
                setCellPosition(item, cellRect.left, cellRect.top);
            }
        }
        if (addItem != null) {
            Rect cellRect = getCellRect(items.size());
            setCellPosition(addItem, cellRect.left, cellRect.top);
        }
        requestLayout();
    }

    private void moveItem(int from, int to) {
        if (from != to) {
            int count = items.size();
            // A from index past the end is treated as the last item.
            if (from >= count) {
                from = count - 1;
            }
            View target = (View) items.get(from);
            items.remove(target);
            if (to >= items.size()) {
                items.addLast(target);
            } else {
                items.add(to, target);
            }
            // Keeps dragFrom on the moved item, e.g. [A, B, C, D] with moveItem(0, 2) becomes [B,
            // C, A, D] and dragFrom becomes 2.
            dragFrom = to;
            applyPositions();
            requestLayout();
        }
    }

    // Moves every item to the cell of its list index, animating the visible ones
    private void applyPositions() {
        for (int i = 0; i < getItemCount(); i++) {
            CellItem item = (CellItem) getItemAt(i);
            if (item instanceof CellItem) {
                int[] position = getCellPosition(item);
                Rect cellRect = getCellRect(i);
                if (position[0] != cellRect.left || position[1] != cellRect.top) {
                    int x = cellRect.left;
                    int y = cellRect.top;
                    setCellPosition(item, x, y);
                    if (item.getVisibility() != GONE) {
                        // The slide starts at the old offset and eases to 0 over 300 ms: a move
                        // from left 140 to 20 starts at dx 120. GONE items, such as the one being
                        // dragged, just jump.
                        TranslateAnimation animation = new TranslateAnimation(position[0] - x, 0.0F, position[1] - y, 0.0F);
                        animation.setDuration(300L);
                        animation.setInterpolator(new AccelerateDecelerateInterpolator());
                        item.startAnimation(animation);
                    }
                }
            }
        }

        // The add cell is moved to the slot after the last item without animation.
        if (addItem != null) {
            int[] position = getCellPosition(addItem);
            Rect cellRect = getCellRect(getItemCount());
            if (position[0] != cellRect.left || position[1] != cellRect.top) {
                int x = cellRect.left;
                int y = cellRect.top;
                setCellPosition(addItem, x, y);
            }
        }
    }

    private void enterEditMode() {
        editing = true;
        for (int i = 0; i < getItemCount(); i++) {
            CellItem item = (CellItem) getItemAt(i);
            item.refresh();
            // Only application items show a delete view; shortcuts are refreshed but get none.
            if (item.getItemType() == CellItem.TYPE_APPLICATION) {
                item.getDeleteView().setVisibility(VISIBLE);
                item.setOnClickListener(this);
            }
        }
    }

    private boolean startDrag(CellItem item) {
        boolean handled = false;
        // Only applications and shortcuts can be dragged; for any other type nothing changes and
        // false is returned.
        if (item.getItemType() == CellItem.TYPE_APPLICATION || item.getItemType() == CellItem.TYPE_SHORTCUT) {
            item.setVisibility(GONE);
            if (addItem != null) {
                addItem.setVisibility(GONE);
            }
            enterEditMode();

            // The delete view is hidden while the host's startDrag runs and is shown again after
            // the refresh.
            if (item.getItemType() == CellItem.TYPE_APPLICATION) {
                item.getDeleteView().setVisibility(GONE);
            }
            item.setPosition(indexOfView(item));
            getHostContainer().startDrag(item);
            item.refresh();
            if (item.getItemType() == CellItem.TYPE_APPLICATION) {
                item.getDeleteView().setVisibility(VISIBLE);
            }
            // Both indices start at the item's list position; dragFrom then follows each moveItem,
            // while dragStart stays fixed for commitMove.
            dragFrom = indexOfView(item);
            dragStart = dragFrom;
            dragging = true;
            // Requesting focus lets key events such as Back reach onKeyDown while editing.
            dispatchEditMode(true);
            requestFocus();
            handled = true;
        }

        return handled;
    }

    private void endDrag() {
        dragging = false;
        getHostContainer().reset();
        // dragFrom points to the item's current index, so this reveals the dragged item in the
        // cell where it ended.
        getDragItem().setVisibility(View.VISIBLE);
        requestLayout();
    }

    CellItem getDragItem() {
        // Resolves through getItemAt, so a dragFrom past the end gives the last item.
        return (CellItem) getItemAt(dragFrom);
    }

    private void dispatchEditMode(boolean editing) {
        getHostContainer().setHeadVisible(editing);
    }

    private HeadScrollLayout getHostContainer() {
        // Callers use the result without a null check, so this layout is expected to sit two
        // levels inside a HeadScrollLayout.
        View parent = (View) getParent().getParent();
        if (parent instanceof HeadScrollLayout) {
            return (HeadScrollLayout) parent;
        }
        return null;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Any other params, such as the defaults addView supplies for a child without params, fail
     * this check and are converted by generateLayoutParams(p), which keeps the casts elsewhere
     * valid.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        // Left and top pixel offsets of the child inside the layout
        int left, top;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /**
         * The grid arguments are not stored: the result matches the parent in both directions,
         * with left and top at 0.
         */
        public LayoutParams(int column, int row, int colSpan, int rowSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
