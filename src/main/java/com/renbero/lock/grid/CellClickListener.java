/*
 * Handles a tap on a cell's delete view. If the item is still in its CellLayout's list, it is
 * removed from the layout and its onRemoved is then called.
 */
package com.renbero.lock.grid;

import android.view.View;

class CellClickListener implements View.OnClickListener {
    final CellLayout owner;
    private final CellItem item;

    CellClickListener(CellLayout owner, CellItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        int i = owner.items.indexOf(item);
        if (i >= 0 && i < owner.items.size()) {
            owner.removeItemAt(i);
            item.onRemoved();
        }
    }
}
