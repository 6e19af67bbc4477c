/*
 * Creates the app's SQLite database with two tables, one of fast-call entries and one of image
 * records. It also publishes the authority, content URIs and column arrays that JJYLockProvider
 * and its callers use to reach those tables. One shared helper comes from getInstance, and
 * onCreate builds both tables when the database file is first created.
 */
package com.renbero.lock.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String AUTHORITY = "com.renbero.lock";
    public static final String TB_FASTCALL = "fastcall";
    public static final String TB_IMAGE = "image";

    public static final Uri FASTCALL_URI = Uri.parse("content://" + AUTHORITY + "/" + TB_FASTCALL);
    public static final Uri IMAGE_URI = Uri.parse("content://" + AUTHORITY + "/" + TB_IMAGE);

    /**
     * Same names and order as the columns created in onCreate; _ID is the _id column that
     * single-row URIs filter on.
     */
    public static final String[] FASTCALL_COLUMNS = new String[]{
            BaseColumns._ID,
            "number",
            "name",
            "seq",
            "type",
            "icon_data",
            "action",
            "content"
    };
    public static final String[] IMAGE_COLUMNS = new String[]{
            BaseColumns._ID,
            "_data",
            "mime_type",
            "_display_name"
    };

    private static DatabaseHelper instance;

    /**
     * Synchronized so that racing first calls build only one helper. That helper uses the first
     * caller's context, and contexts passed on later calls are not used.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context, "jjylock", null, 1);
        }
        return instance;
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both statements use IF NOT EXISTS, so running them against existing tables changes
        // nothing. A failing statement is caught and only printed, so any statements after it are
        // skipped and onCreate still returns normally.
        try {
            StringBuilder builder = new StringBuilder();
            // Only number is required; seq, type and action default to 0.
            builder.append("CREATE TABLE IF NOT EXISTS ")
                    .append(TB_FASTCALL)
                    .append("( ")
                    .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY, ")
                    .append("number").append(" TEXT NOT NULL, ")
                    .append("name").append(" TEXT, ")
                    .append("seq").append(" INTEGER DEFAULT 0, ")
                    .append("type").append(" INTEGER DEFAULT 0, ")
                    .append("icon_data").append(" BLOD DEFAULT NULL, ")
                    .append("action").append(" INTEGER DEFAULT 0, ")
                    .append("content").append(" TEXT ")
                    .append(");");
            db.execSQL(builder.toString());

            builder = new StringBuilder();
            // Every data column is NOT NULL, so an image insert without _data, mime_type or
            // _display_name fails.
            builder.append("CREATE TABLE IF NOT EXISTS ").append(TB_IMAGE)
                    .append("( ")
                    .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY, ")
                    .append("_data").append(" TEXT NOT NULL, ")
                    .append("mime_type").append(" TEXT NOT NULL, ")
                    .append("_display_name").append(" TEXT NOT NULL ")
                    .append(");");
            db.execSQL(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
