/*
 * Base view for one grid cell, fixed at construction as an application, shortcut or add cell.
 * Subclasses supply the delete view and respond to position changes, taps, removal and refreshes,
 * which CellLayout drives.
 */
package com.renbero.lock.grid;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class CellItem extends RelativeLayout {
    public static final int TYPE_APPLICATION = 0;
    public static final int TYPE_SHORTCUT = 1;
    public static final int TYPE_ADD = 2;

    protected final int itemType;

    public CellItem(Context c, int t) {
        super(c);

        itemType = t;
    }

    public int getItemType() {
        return itemType;
    }

    public abstract View getDeleteView();

    public abstract void setPosition(int i);

    public abstract void onTap(boolean editing);

    public abstract void onRemoved();

    public abstract void refresh();
}
