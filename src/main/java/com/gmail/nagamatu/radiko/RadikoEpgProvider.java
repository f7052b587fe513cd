/*
 * Content provider over a private epg.db with stations and programs tables, chosen by the first
 * URI path segment. A URI with a second segment selects the programs of one station. An all-digit
 * segment is matched through stations._id (the list position), and any other segment is matched
 * against the station id text. Every cursor watches BASE_URI and every insert or delete notifies
 * it, so any change refreshes all open lists. update returns 0 and getType returns null.
 */
package com.gmail.nagamatu.radiko;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

// 番組表 (放送局と番組) を保持するプロバイダ。バックアップ対象外。
public class RadikoEpgProvider extends ContentProvider {
    static final Uri BASE_URI = Uri.parse("content://com.gmail.jp.raziko.radiko.epg");
    static final Uri STATIONS_URI = Uri.withAppendedPath(BASE_URI, "stations");
    static final Uri PROGRAMS_URI = Uri.withAppendedPath(BASE_URI, "programs");

    private SQLiteOpenHelper helper;

    // 放送局の番組 (ID あるいは番組表内の位置で指定)
    public static Uri getStationUri(String stationId) {
        // Uri.encode keeps an ID with reserved characters inside a single path segment.
        return Uri.withAppendedPath(STATIONS_URI, Uri.encode(stationId));
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "epg.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE stations (_id INTEGER PRIMARY KEY, id TEXT, name TEXT)");
                db.execSQL("CREATE TABLE programs (_id INTEGER PRIMARY KEY AUTOINCREMENT, station TEXT,"
                        + " start INTEGER, \"end\" INTEGER, title TEXT, performer TEXT, \"desc\" TEXT, info TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        // The table name comes straight from the first path segment, so stations/X yields stations
        // here, and query then switches it to programs.
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        // Example: stations/3 becomes programs WHERE station = (SELECT id FROM stations WHERE _id
        // = 3), while stations/ABC becomes station = 'ABC'.
        if (uri.getPathSegments().size() > 1) {
            String station = uri.getPathSegments().get(1);
            table = "programs";
            // concatenateWhere ANDs this onto any caller selection, and appendSelectionArgs adds
            // the station value last to match the placeholder order.
            selection = DatabaseUtils.concatenateWhere(selection, TextUtils.isDigitsOnly(station)
                    ? "station = (SELECT id FROM stations WHERE _id = ?)" : "station = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{station});
        }
        Cursor c = helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), BASE_URI);
        return c;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction covers the batch: an exception rolls back every row in it, and rows are
        // committed together. The returned count is values.length whatever each insert returns.
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                db.insert(table(uri), null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(BASE_URI, null);
        return values.length;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A single-row insert reuses bulkInsert and returns the request URI, not a row URI.
        bulkInsert(uri, new ContentValues[]{values});
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(BASE_URI, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
