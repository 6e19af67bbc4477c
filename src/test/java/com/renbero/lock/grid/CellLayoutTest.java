package com.renbero.lock.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Rect;
import android.view.ViewGroup;

import com.renbero.lock.AppHost;
import com.renbero.lock.MainActivity;
import com.renbero.lock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CellLayoutTest {

    @Test
    public void touchPointsMapToCellsAndClampToTheGrid() throws Exception {
        AppHost.reset();
        MainActivity main = AppHost.launchMain();
        HeadScrollLayout host = (HeadScrollLayout) ((ViewGroup) main.findViewById(R.id.content)).getChildAt(0);
        CellLayout grid = (CellLayout) ((ViewGroup) host.getChildAt(0)).getChildAt(0);
        // Two columns: the four shortcuts, then the add cell.
        Rect second = new Rect(grid.getCellRect(1));
        Rect add = new Rect(grid.getCellRect(4));
        assertEquals(1, grid.getIndexAt(second.centerX(), second.centerY()));
        assertEquals(1, grid.getIndexAt(10000, second.centerY()));
        assertEquals(0, grid.getIndexAt(-50, -50));
        assertEquals(3, grid.getIndexAt(second.centerX(), 10000));
        assertSame(grid.getChildAt(4), grid.getViewAt(add.centerX(), add.centerY()));
        assertEquals(CellItem.TYPE_ADD, ((CellItem) grid.getViewAt(add.centerX(), add.centerY())).getItemType());
    }
}
