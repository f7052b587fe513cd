/*
 * Keeps reservations in memory sorted by start time and writes the whole list as one JSON array
 * string under KEY after each change. The constructor reads that string back. Any malformed entry
 * leaves the list empty rather than partly loaded. remove also cancels the scheduled reservation
 * through ProgramDetailDialogFragment.
 */
package com.gmail.nagamatu.radiko;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// 予約の一覧 (開始時刻順)。与えられた SharedPreferences に保存する。
public class ReservationList {
    static final String KEY = "reservations";

    private final Context context;
    private final SharedPreferences prefs;
    private final ArrayList<Reservation> list = new ArrayList<Reservation>();

    public ReservationList(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
        try {
            // A missing key defaults to "[]", which gives an empty list.
            JSONArray a = new JSONArray(prefs.getString(KEY, "[]"));
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                // title and location are optional and become empty strings when absent; start,
                // end, station and record are required.
                list.add(new Reservation(o.getLong("start"), o.getLong("end"), o.getString("station"),
                        o.optString("title"), o.optString("location"), o.getBoolean("record")));
            }
        } catch (JSONException e) {
            list.clear();
        }
    }

    public int size() {
        return list.size();
    }

    public Reservation get(int i) {
        return list.get(i);
    }

    public void add(long start, long end, String stationId, String title, String location, boolean record) {
        int i = 0;
        // New entries go after every entry whose start is less than or equal to theirs, so equal
        // starts keep insertion order. Example: starts [10, 20, 20] plus 20 inserts at index 3.
        while (i < list.size() && list.get(i).start <= start) {
            i++;
        }
        list.add(i, new Reservation(start, end, stationId, title, location, record));
        save();
    }

    // 予約を取り消し、アラームも解除する
    public void remove(int i) {
        Reservation r = list.remove(i);
        save();
        ProgramDetailDialogFragment.cancelReservation(context, r.start, r.end, r.stationId, r.location, r.record);
    }

    private void save() {
        JSONArray a = new JSONArray();
        try {
            for (Reservation r : list) {
                a.put(new JSONObject().put("start", r.start).put("end", r.end).put("station", r.stationId)
                        .put("title", r.title).put("location", r.location).put("record", r.record));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // commit writes synchronously, so the data is stored by the time add or remove returns.
        prefs.edit().putString(KEY, a.toString()).commit();
    }
}
