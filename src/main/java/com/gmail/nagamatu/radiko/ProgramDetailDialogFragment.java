/*
 * Shows one program's details in a dialog and turns the user's choice into listening, recording or
 * a timed reservation. newInstance copies the selected cursor row into the fragment arguments, and
 * onCreateDialog reads them back, builds the detail view and picks button labels by whether the
 * start time has passed. The static helpers form the scheduling path: buildWakeupIntent makes the
 * broadcast intent, createPendingIntent wraps it, and scheduleReservation or cancelReservation
 * hands it to AlarmManager, through setAlarm when scheduling. Reservations are kept in the
 * "reservation" shared preferences via ReservationList, and recordOrReserve either records at once
 * or stores and schedules a reservation.
 */
package com.gmail.nagamatu.radiko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gmail.jp.raziko.radiko.R;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;

@SuppressLint("WorldReadableFiles")
public class ProgramDetailDialogFragment extends DialogFragment {
    static final HashMap stationCache = new HashMap();

    Cursor programCursor;

    ReservationList reservations;

    // For setExactAndAllowWhileIdle
    private static Method exactAllowIdleMethod;
    static {
        try {
            // Looked up once when the class loads; on platform versions whose AlarmManager lacks
            // this method the field stays null, and setAlarm relies on that to fall back.
            exactAllowIdleMethod = AlarmManager.class.getMethod("setExactAndAllowWhileIdle",
                    int.class, long.class, PendingIntent.class);
        } catch (NoSuchMethodException e) {
            exactAllowIdleMethod = null;
        }
    }

    // For setExact
    private static Method exactMethod;
    static {
        try {
            // Same pattern as above; a null here sends setAlarm straight to the plain set call.
            exactMethod = AlarmManager.class.getMethod("setExact",
                    int.class, long.class, PendingIntent.class);
        } catch (NoSuchMethodException e) {
            exactMethod = null;
        }
    }

    public ProgramDetailDialogFragment() {
        // Runs before any theme is set on this fragment, so getTheme() passes the current default
        // along with the title-less style.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rebuilt on each attach from the "reservation" preferences; attach happens before
        // onCreateDialog, so the field is set when the dialog reads its size.
        reservations = new ReservationList(activity, activity.getSharedPreferences("reservation",
                Context.MODE_PRIVATE));
    }

    /**
     * Reads the cursor's current row, so the caller must position it first. The values are copied
     * into the arguments because a recreated fragment is rebuilt from its Bundle; the
     * programCursor field is not restored on recreation.
     */
    public static ProgramDetailDialogFragment newInstance(Cursor programCursor, String stationId) {
        ProgramDetailDialogFragment frag = new ProgramDetailDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", programCursor.getString(programCursor.getColumnIndex("title")));
        args.putString("performer", programCursor.getString(programCursor.getColumnIndex("performer")));
        args.putString("desc", programCursor.getString(programCursor.getColumnIndex("desc")));
        args.putString("info", programCursor.getString(programCursor.getColumnIndex("info")));
        args.putLong("start", programCursor.getLong(programCursor.getColumnIndex("start")));
        args.putLong("end", programCursor.getLong(programCursor.getColumnIndex("end")));
        args.putString("sid", stationId);
        frag.setArguments(args);
        frag.setProgramCursor(programCursor);
        return frag;
    }

    private void setProgramCursor(Cursor programCursor) {
        this.programCursor = programCursor;
    }

    @SuppressLint("InflateParams")
	private View createDetailView(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.epg_details, null, false);

        // All displayed data comes from the arguments, not from programCursor.
        String title = getArguments().getString("title");
        String performer = getArguments().getString("performer");
        String desc = getArguments().getString("desc");
        String info = getArguments().getString("info");
        long start = getArguments().getLong("start");
        long end = getArguments().getLong("end");
        String stationId = getArguments().getString("sid");

        // タイトル
        ((TextView) v.findViewById(R.id.epg_details_title)).setText(title);

        // 出演者文字列があれば設定
        TextView performerText = (TextView) v.findViewById(R.id.epg_details_performer);

        // TextUtils.isEmpty treats null and "" alike, so either hides the performer line and
        // removes it from the layout instead of leaving a blank gap.
        if (!TextUtils.isEmpty(performer)) {
            performerText.setText(performer);
        } else {
            performerText.setVisibility(View.GONE);
        }

        // 放送日時
        ((TextView) v.findViewById(R.id.epg_details_date)).setText(TimeFormatter.formatRange(start, end));

        // 番組説明あるいは概要
        if (desc != null || info != null) {
            // Wraps desc and info in a minimal XHTML page with a black background and grey text.
            // When both exist they become two paragraphs, e.g. desc "A" and info "B" give
            // <p>A</p><p>B</p>; with only one there is a single paragraph. When both are null this
            // block is skipped and the WebView keeps the visibility the layout gives it.
            StringBuilder html = new StringBuilder();
            html.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
            html.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" ");
            html.append("\"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">");
            html.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
            html.append("<head>");
            html.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
            html.append("<title></title></head>");
            html.append("<body bgcolor=\"black\" text=\"#bfbfbf\" ");
            html.append("link=\"#bfbfbf\" alink=\"#bfbfbf\" vlink=\"#bfbfbf\">");
            html.append("<p>");
            if (desc != null) {
                html.append(desc);
            }
            if (info != null) {
                if (desc != null) {
                    html.append("</p><p>");
                }
                html.append(info);
            }
            html.append("</p></body></html>");

            WebView descText = (WebView) v.findViewById(R.id.epg_details_description);
            descText.setWebViewClient(new DescriptionWebViewClient(this));
            descText.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            WebSettings ws = descText.getSettings();
            ws.setDefaultTextEncodingName("utf-8");
            descText.loadDataWithBaseURL(null, html.toString(), "text/html", "utf-8", null);
            // resumeTimers acts on all WebViews in the process, so it restarts timers paused by
            // any WebView, not only this one.
            descText.resumeTimers();
            descText.setVisibility(View.VISIBLE);
        }

        // 放送局のロゴ
        final ImageView station = (ImageView) v.findViewById(R.id.epg_details_station);
        // A cached logo is shown at once; on a miss the image is cleared and StationLogoTask is
        // started with this fragment, the view and the station id.
        Bitmap stationLogo = StationListFragment.getStationLogo(stationId);

        if (stationLogo != null) {
            station.setImageBitmap(stationLogo);
            station.setVisibility(View.VISIBLE);
        } else {
            station.setImageBitmap(null);
            new StationLogoTask(this, station, stationId).execute();
        }

        return v;
    }

    public static Intent buildWakeupIntent(Context context,
                                           long fromMillis,
                                           long toMillis,
                                           String stationId,
                                           String locationId,
                                           boolean isRecording) {
        return buildWakeupIntent(context, fromMillis, toMillis, stationId, locationId, isRecording, false);
    }

    @SuppressLint("InlinedApi")
    public static Intent buildWakeupIntent(Context context,
                                           long fromMillis,
                                           long toMillis,
                                           String stationId,
                                           String locationId,
                                           boolean isRecording,
                                           boolean withStationPath) {
        Intent intent = new Intent(context.getApplicationContext(), RadikoReceiver.class);
        intent.setAction("com.gmail.jp.raziko.radiko.WAKEUP");
        StringBuilder timemark = new StringBuilder();
        timemark.append("time://");
        timemark.append(withStationPath ? stationId + "/" : "/");
        timemark.append(fromMillis);
        intent.setData(Uri.parse(timemark.toString()));

        // Extras hold the rest of the request but take no part in intent equality, so only action,
        // component and data tell one PendingIntent from another.
        intent.putExtra("id", stationId);            // 放送局 ID
        intent.putExtra("to", toMillis);                // 終了時間
        intent.putExtra("location", locationId);        // 地域 ID
        intent.putExtra("rec", isRecording);            // 録音
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even while it is in the
        // stopped state; the foreground flag, added only on API 16 and later, raises the
        // broadcast's delivery priority.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        }

        return intent;
    }

    private static PendingIntent createPendingIntent(Context context,
                                                     long start,
                                                     long end,
                                                     String stationId,
                                                     String location,
                                                     boolean record) {
        // The station path and request code 1 are fixed here, so pending intents differ only by
        // station and start time. Two reservations with different starts get separate alarms,
        // while the same station and start reuse one PendingIntent whose extras
        // FLAG_UPDATE_CURRENT overwrites. FLAG_ONE_SHOT lets it be sent only once.
        Intent wakeupIntent = buildWakeupIntent(context, start, end, stationId, location, record, true);
        return PendingIntent.getBroadcast(context, 1, wakeupIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
    }

    public static void scheduleReservation(Context context, long start, long end, String stationId, String location, boolean record) {
        // Shorthand that shows the confirmation toast.
        scheduleReservation(context, start, end, stationId, location, record, true);
    }

    /**
     * Tries the most precise alarm first: setExactAndAllowWhileIdle, then setExact, then plain
     * set. A null Method makes invoke throw a NullPointerException, which the catch absorbs, so a
     * missing API falls through; e.g. where only setExact exists, the first attempt fails and the
     * second schedules the alarm. Any other failure of a reflective call also moves on to the next
     * option.
     */
    public static void setAlarm(AlarmManager mgr, int type, long time, PendingIntent pi) {
        try {
            exactAllowIdleMethod.invoke(mgr, type, time, pi);
            return;
        } catch (Exception e) {
            // setExactAndAllowWhileIdle not available
        }

        try {
            exactMethod.invoke(mgr, type, time, pi);
            return;
        } catch (Exception e) {
            // setExact not available
        }

        mgr.set(type, time, pi);
    }

    public static void scheduleReservation(Context context, long start, long end,
                                           String stationId, String location, boolean record,
                                           boolean notify) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = createPendingIntent(context, start, end, stationId, location, record);

        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device, so start must be an epoch
        // time on the same scale as System.currentTimeMillis().
        setAlarm(alarm, AlarmManager.RTC_WAKEUP, start, pi);

        if (notify) {
            // The toast reads label, station id and a short date-time, e.g. "<label>: ABC:
            // <start>"; the label is the record-reservation string when record is true and the
            // listen-reservation string otherwise.
            DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            String m = (new StringBuilder())
                    .append(context.getResources().getString(record ? R.string.r_reserve : R.string.l_reserve))
                    .append(": ")
                    .append(stationId)
                    .append(": ")
                    .append(fmt.format(new Date(start)))
                    .toString();
            Toast.makeText(context.getApplicationContext(), m, Toast.LENGTH_SHORT).show();
        }
    }

    public static void cancelReservation(Context context, long start, long end, String stationId, String location, boolean record) {
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Rebuilds an equal PendingIntent from station and start so cancel matches the alarm set
        // by scheduleReservation; end, location and record only change extras and do not have to
        // match.
        PendingIntent pi = createPendingIntent(context, start, end, stationId, location, record);
        alarm.cancel(pi);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        long start = getArguments().getLong("start");
        long end = getArguments().getLong("end");
        String stationId = getArguments().getString("sid");

        // Only the number of saved records is needed, so the cursor is closed right away; a null
        // cursor counts as zero.
        Cursor c = RadikoDatabase.getInstance(getActivity()).queryRecords();
        int historyCount = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // The current area is used unless the "use_lm" preference is on, in which case the stored
        // "geo_location" replaces it, defaulting to an empty string.
        String location = AreaState.getCurrentArea();
        if (prefs.getBoolean("use_lm", false)) {
            location = prefs.getString("geo_location", "");
        }

        // A program whose start has passed counts as on air: the positive button then listens
        // instead of reserving, and the neutral button records instead of reserving a recording.
        boolean started = (start < System.currentTimeMillis());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(createDetailView(savedInstanceState))
                .setPositiveButton(started ? R.string.listen : R.string.l_reserve, new ListenClickListener(this, started, start, end, stationId, location, title))
                .setNegativeButton(R.string.cancel, new CancelClickListener(this));

        // The record button is offered when "enable_iab" is set, when there are no reservations
        // and no recorded history, or when main reports recording as unlocked. With 0 reservations
        // and 0 records it shows; a single reservation needs one of the other two conditions.
        if (prefs.getBoolean("enable_iab", false)
                || reservations.size() + historyCount == 0
                || main.isRecordingUnlocked(getActivity())) {
            builder.setNeutralButton(started ? R.string.record : R.string.r_reserve,
                    new RecordClickListener(this, prefs, historyCount, start, end, stationId, location, title, started));
        }

        return builder.create();
    }

    /**
     * Queries the station's EPG rows whose start equals the given start, and stores them via
     * addRecord in both branches. A program already on air gets its wakeup broadcast sent at once
     * with rec true and no alarm; otherwise a recording reservation is saved and an alarm is
     * scheduled with a toast. The cursor may be null and is closed in finally even if a step
     * throws.
     */
    public static void recordOrReserve(Activity activity, long start, long end, String stationId,
                                       String location, String title) {
        boolean started = (start < System.currentTimeMillis());
        Cursor ch = activity.getContentResolver().query(
                RadikoEpgProvider.getStationUri(stationId), null,
                "start == ?", new String[]{String.valueOf(start)}, "start");
        try {
            if (started) {
                RadikoDatabase.getInstance(activity).addRecord(ch, stationId);

                // Uses the six-argument overload, so this URI has no station path, unlike the
                // alarms built by createPendingIntent.
                activity.sendBroadcast(buildWakeupIntent(activity, start, end, stationId, location, true));
                String s = activity.getResources().getString(R.string.record) + ": " + title;
                Toast.makeText(activity, s, Toast.LENGTH_LONG).show();
            } else {
                RadikoDatabase.getInstance(activity).addRecord(ch, stationId);

                ReservationList reservations = new ReservationList(activity, activity.getSharedPreferences("reservation",
                        Context.MODE_PRIVATE));
                reservations.add(start, end, stationId, title, location, true);

                scheduleReservation(activity, start, end, stationId, location, true);
            }
        } finally {
            if (ch != null) {
                ch.close();
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
