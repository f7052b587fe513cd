/*
 * Downloads today's program XML for the area in AreaState and parses it with a pull parser into
 * station rows and program rows. It then replaces both tables in RadikoEpgProvider. While parsing,
 * the current station and program are kept in locals: each TEXT event saves its text, and the text
 * is attached when the element's end tag arrives. The result is the number of program rows
 * inserted. It is 0 on a non-200 reply or on any download or parse exception, and in that case the
 * stored tables are left as they were.
 */
package com.gmail.nagamatu.radiko;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

// 現在の地域の番組表を取得して RadikoEpgProvider に保存する
public class EpgLoader extends AsyncTaskLoader<Integer> {
    static final String TAG = EpgLoader.class.getSimpleName();

    public EpgLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start of the loader triggers a new download.
        forceLoad();
    }

    /**
     * Maps an XML element name to a column name. Only "pfm" differs and becomes "performer"; for
     * example "desc" stays "desc".
     */
    static String column(String tag) {
        return "pfm".equals(tag) ? "performer" : tag;
    }

    @Override
    public Integer loadInBackground() {
        // Rows are collected in memory first, so the provider is touched only after the whole
        // document has parsed.
        ArrayList<ContentValues> stations = new ArrayList<ContentValues>();
        ArrayList<ContentValues> programs = new ArrayList<ContentValues>();
        try {
            // The ft and to attributes are 14-digit Japan-time stamps, parsed here into epoch
            // milliseconds.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
            fmt.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            HttpURLConnection conn = (HttpURLConnection) new URL(main.getServer(getContext())
                    + "/v3/program/today/" + AreaState.getCurrentArea() + ".xml").openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 0;
            }
            XmlPullParser p = Xml.newPullParser();
            p.setInput(conn.getInputStream(), "UTF-8");
            ContentValues station = null;
            ContentValues prog = null;
            String text = null;
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e == XmlPullParser.START_TAG) {
                    // Clearing text at each start tag means an empty element stores null instead
                    // of an earlier element's text.
                    text = null;
                    if ("station".equals(p.getName())) {
                        station = new ContentValues();
                        // _id is the station's position in the file (0, 1, 2, ...). This is the
                        // digit-only key that ProgramLoader and getStationUri use.
                        station.put("_id", stations.size());
                        station.put("id", p.getAttributeValue(null, "id"));
                        stations.add(station);
                    } else if ("prog".equals(p.getName())) {
                        prog = new ContentValues();
                        // Each program is tied to the id of the most recently opened station
                        // element.
                        prog.put("station", station.getAsString("id"));
                        prog.put("start", fmt.parse(p.getAttributeValue(null, "ft")).getTime());
                        prog.put("end", fmt.parse(p.getAttributeValue(null, "to")).getTime());
                        programs.add(prog);
                    }
                } else if (e == XmlPullParser.TEXT) {
                    text = p.getText();
                } else if (e == XmlPullParser.END_TAG) {
                    String tag = p.getName();
                    if ("prog".equals(tag)) {
                        prog = null;
                    } else if (prog != null && tag.matches("title|pfm|desc|info")) {
                        prog.put(column(tag), text);
                    } else if (prog == null && "name".equals(tag)) {
                        station.put("name", text);
                    }
                }
            }
            conn.disconnect();
        } catch (Exception e) {
            Log.w(TAG, "EPG download failed", e);
            return 0;
        }
        ContentResolver cr = getContext().getContentResolver();
        // Old rows are removed only after a successful parse. Each delete and insert call notifies
        // observers on its own, so observers can briefly see empty tables.
        cr.delete(RadikoEpgProvider.PROGRAMS_URI, null, null);
        cr.delete(RadikoEpgProvider.STATIONS_URI, null, null);
        cr.bulkInsert(RadikoEpgProvider.STATIONS_URI, stations.toArray(new ContentValues[0]));
        // The provider returns values.length, so this is the number of programs parsed.
        return cr.bulkInsert(RadikoEpgProvider.PROGRAMS_URI, programs.toArray(new ContentValues[0]));
    }
}
