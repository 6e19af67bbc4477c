/*
 * Inserts shortcut rows into the fast-call content provider on a background thread, then has the
 * main activity rebuild its launch grid. The four arrays are parallel: index i of each gives one
 * row, and seq records i so the rows keep the array order.
 */
package com.renbero.lock;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.renbero.lock.data.DatabaseHelper;
import com.renbero.lock.util.LockUtils;

class InsertShortcutsTask extends AsyncTask<Void, Void, Void> {
    final MainActivity activity;
    private final Context context;
    private final int[] iconIds;
    private final String[] numbers;
    private final String[] names;
    private final String[] actions;

    InsertShortcutsTask(final MainActivity activity, Context context, final int[] iconIds, final String[] numbers,
            final String[] names, final String[] actions) {
        super();
        this.activity = activity;
        this.context = context;
        this.iconIds = iconIds;
        this.numbers = numbers;
        this.names = names;
        this.actions = actions;
    }

    @Override
    protected Void doInBackground(Void... params) {
        insertShortcuts(params);
        return null;
    }
   
    protected Void insertShortcuts(Void... params) {
        final ContentResolver resolver = context.getContentResolver();
        final ContentValues values = new ContentValues();
        // The loop runs to iconIds.length, so numbers, names and actions must be at least as long.
        // One ContentValues object is reused, and each put overwrites the previous row's value.
        for (int i = 0; i < iconIds.length; ++i) {
            values.put("number", numbers[i]);
            values.put("seq", Integer.valueOf(i));
            values.put("name", names[i]);
            values.put("type", Integer.valueOf(LaunchCellView.TYPE_SHORTCUT));
            // actions holds numeric strings; Integer.valueOf throws on any other text, which stops
            // the inserts part way.
            values.put("action", Integer.valueOf(actions[i]));
            values.put("icon_data", LockUtils.resourceToPngBytes(context, iconIds[i]));
            resolver.insert(DatabaseHelper.FASTCALL_URI, values);
        }
        return null;
    }
   
    /**
     * Runs on the main thread after all inserts, so the grid is rebuilt from the finished table.
     */
    protected void onPostExecute(Void result) {
        onInsertFinished(result);
    }
   
    protected void onInsertFinished(Void result) {
        activity.initLaunchGrid();
    }
}
