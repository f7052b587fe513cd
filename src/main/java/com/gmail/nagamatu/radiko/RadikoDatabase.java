/*
 * SQLite helper for the recording history table, kept as one process-wide instance built on the
 * application context. addRecord copies the first row of a program cursor into records, and
 * queryRecords returns all rows ordered by start.
 */
package com.gmail.nagamatu.radiko;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// 録音履歴 (バックアップ対象)
public class RadikoDatabase extends SQLiteOpenHelper {
    /**
     * addRecord holds this public lock while writing; code elsewhere can synchronize on it to
     * serialize with those writes.
     */
    public static final Object DB_LOCK = new Object();
    static final String DB_NAME = "radikoFile.db";

    static RadikoDatabase instance;

    private RadikoDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized RadikoDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new RadikoDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns mirror the provider's programs table, so the output of
        // cursorRowToContentValues inserts directly. end and desc are quoted because they are SQL
        // keywords.
        db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, station TEXT,"
                + " start INTEGER, \"end\" INTEGER, title TEXT, performer TEXT, \"desc\" TEXT, info TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // カーソルの番組を履歴に加える
    public void addRecord(Cursor c, String stationId) {
        // A null or empty cursor adds nothing, and only the first row is ever used.
        if (c == null || !c.moveToFirst()) {
            return;
        }
        ContentValues v = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(c, v);
        // The source _id is dropped so that AUTOINCREMENT assigns a new key; station is then
        // overwritten with the given id.
        v.remove("_id");
        v.put("station", stationId);
        synchronized (DB_LOCK) {
            getWritableDatabase().insert("records", null, v);
        }
    }

    public Cursor queryRecords() {
        return getReadableDatabase().query("records", null, null, null, null, null, "start");
    }
}
