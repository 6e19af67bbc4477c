/*
 * Serves the two tables of DatabaseHelper through the ContentProvider calls. getTableName matches
 * each request URI to a table name, and for a URI ending in a numeric id, buildSelection adds an
 * _id condition to the caller's selection. Inserts, updates and deletes that change rows notify
 * observers of the whole-table URI, and query cursors watch the exact URI they were queried with.
 * Every call goes through the singleton DatabaseHelper.
 */
package com.renbero.lock.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.renbero.lock.util.LockUtils;

public class JJYLockProvider extends ContentProvider {
    private SQLiteOpenHelper dbHelper;

    /**
     * Codes 100 and 101 are the fast-call table and one of its rows, and 200 and 201 are the same
     * for images. '#' only matches digits, so .../fastcall/7 yields TYPE_FASTCALL_ID while
     * .../fastcall/abc yields NO_MATCH.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int TYPE_FASTCALL = 100;
    private static final int TYPE_FASTCALL_ID = 101;
    private static final int TYPE_IMAGE = 200;
    private static final int TYPE_IMAGE_ID = 201;

    static {
        URI_MATCHER.addURI(DatabaseHelper.AUTHORITY, DatabaseHelper.TB_FASTCALL, TYPE_FASTCALL);
        URI_MATCHER.addURI(DatabaseHelper.AUTHORITY, DatabaseHelper.TB_FASTCALL + "/#", TYPE_FASTCALL_ID);
        URI_MATCHER.addURI(DatabaseHelper.AUTHORITY, DatabaseHelper.TB_IMAGE, TYPE_IMAGE);
        URI_MATCHER.addURI(DatabaseHelper.AUTHORITY, DatabaseHelper.TB_IMAGE + "/#", TYPE_IMAGE_ID);
    }

    public JJYLockProvider() {
    }

    @Override
    public boolean onCreate() {
        // Shares the one helper instance with every other getInstance caller.
        this.dbHelper = DatabaseHelper.getInstance(getContext());

        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Stays null unless insert reports a positive row id; otherwise the id is appended to the
        // request URI, so row 5 inserted through .../image returns .../image/5.
        Uri ret = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = getTableName(uri);
        if (table != null) {
            long rowId = db.insert(table, null, values);
            if (rowId > 0) {
                // The notification goes to the table URI rebuilt from the table name, not the
                // request URI, so a write made through a row URI still reaches observers of the
                // table.
                Uri tableUri = Uri.parse("content://" + DatabaseHelper.AUTHORITY + "/" + table);
                getContext().getContentResolver().notifyChange(tableUri, null);
                ret = ContentUris.withAppendedId(uri, rowId);
            }
        }
        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = getTableName(uri);
        int ret = 0;
        if (table != null) {
            // For a row URI only that row can match; the return value is the count of removed
            // rows, and no notification is sent when it is 0.
            ret = db.delete(table, buildSelection(uri, selection), selectionArgs);
            if (ret > 0) {
                Uri tableUri = Uri.parse("content://" + DatabaseHelper.AUTHORITY + "/" + table);
                getContext().getContentResolver().notifyChange(tableUri, null);
            }
        }
        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = getTableName(uri);
        int ret = 0;
        if (table != null) {
            // Same row narrowing and notification rule as delete.
            ret = db.update(table, values, buildSelection(uri, selection), selectionArgs);
            if (ret > 0) {
                Uri tableUri = Uri.parse("content://" + DatabaseHelper.AUTHORITY + "/" + table);
                getContext().getContentResolver().notifyChange(tableUri, null);
            }
        }
        return ret;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // getTableName throws IllegalArgumentException for an unknown URI before any query runs.
        builder.setTables(getTableName(uri));

        // Optional query parameters, e.g. .../fastcall?limit=10; when absent they are null and the
        // query has no limit or grouping.
        String limit = uri.getQueryParameter("limit");
        String groupBy = uri.getQueryParameter("groupBy");
        Cursor cursor = builder.query(db, projection, buildSelection(uri, selection), selectionArgs, groupBy, null, sortOrder, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * The table code and row code of each table map to the same name, and unknown URIs throw. The
     * switch covers every registered code, so a returned name is never null.
     */
    private String getTableName(Uri uri) {
        String ret = null;
        int code = URI_MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URL");
        }
        switch (code) {
            case TYPE_FASTCALL:
            case TYPE_FASTCALL_ID: {
                ret = DatabaseHelper.TB_FASTCALL;
                break;
            }
            case TYPE_IMAGE:
            case TYPE_IMAGE_ID: {
                ret = DatabaseHelper.TB_IMAGE;
            }
        }
        return ret;
    }

    // For single-row URIs, restricts the given selection to the row id from the path
    private String buildSelection(Uri uri, String origin) {
        int code = URI_MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URL");
        }
        switch (code) {
            case TYPE_FASTCALL_ID:
            case TYPE_IMAGE_ID: {
                // The '#' pattern guarantees that the last segment is digits, so .../image/42
                // gives "_id = 42", which is passed to LockUtils.combineSelection with the
                // caller's selection.
                String id = BaseColumns._ID + " = " + uri.getLastPathSegment();
                origin = LockUtils.combineSelection(origin, id);
            }
        }

        // Table URIs return the caller's selection unchanged, which may be null.
        return origin;
    }

}
