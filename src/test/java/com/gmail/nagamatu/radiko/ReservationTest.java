/*
 * Checks what the buttons of a programme's detail dialog do. The positive button reserves a later
 * programme, or plays a programme that has already started at once. The neutral button records;
 * once in-app billing is enabled, recording is limited to a trial until the item is bought. Also
 * checks that removing a checked reservation keeps the other one, and that alarms on two stations
 * at the same time stay apart. open inserts a TBS programme at a chosen offset from now and shows
 * its dialog directly.
 */
package com.gmail.nagamatu.radiko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

import billing.AppStore;

@RunWith(RobolectricTestRunner.class)
public class ReservationTest {
    /**
     * One hour in milliseconds, used for offsets and for the programme length.
     */
    static final long HOUR = 3600000;

    // 開始が今から offset の番組を TBS に加え、その詳細ダイアログを開く
    static AlertDialog open(main m, long offset) {
        // Now plus offset, cut down to a whole second; for example, 1234567 ms becomes 1234000.
        long start = (System.currentTimeMillis() + offset) / 1000 * 1000;
        ContentValues v = new ContentValues();
        v.put("station", "TBS");
        v.put("start", start);
        v.put("end", start + HOUR);
        v.put("title", "番組" + start);
        m.getContentResolver().insert(RadikoEpgProvider.PROGRAMS_URI, v);
        // Reads the inserted row back as a cursor, the form that newInstance takes.
        Cursor c = m.getContentResolver().query(RadikoEpgProvider.getStationUri("TBS"), null,
                "start == ?", new String[]{String.valueOf(start)}, null);
        c.moveToFirst();
        DialogFragment f = ProgramDetailDialogFragment.newInstance(c, "TBS");
        // The tag includes the start, so several detail dialogs can be added in one test without
        // clashing.
        m.getSupportFragmentManager().beginTransaction().add(f, "details" + start).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) f.getDialog();
    }

    static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static main start() throws Exception {
        main m = Host.start(Host.server());
        Host.stations(m);
        return m;
    }

    static ReservationList reservations(main m) {
        // Reads the reservations the app keeps in the reservation preferences.
        return new ReservationList(m, m.getSharedPreferences("reservation", Context.MODE_PRIVATE));
    }

    static List<ScheduledAlarm> alarms(Context m) {
        // The alarms that Robolectric's AlarmManager shadow has recorded as scheduled.
        return shadowOf((AlarmManager) m.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    static int records(main m) {
        Cursor c = RadikoDatabase.getInstance(m).queryRecords();
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void laterProgrammeIsReservedForListening() throws Exception {
        main m = start();
        // The programme starts in an hour, so the positive button stores a listening reservation
        // and one alarm at its start.
        click(open(m, HOUR), DialogInterface.BUTTON_POSITIVE);
        ReservationList r = reservations(m);
        assertEquals(1, r.size());
        assertFalse(r.get(0).record);
        assertEquals(1, alarms(m).size());
        assertEquals(r.get(0).start, alarms(m).get(0).getTriggerAtMs());
    }

    @Test
    public void startedProgrammeIsListenedNow() throws Exception {
        main m = start();
        // The programme started half an hour ago, so listening begins at once through the WAKEUP
        // broadcast and nothing is reserved.
        click(open(m, -HOUR / 2), DialogInterface.BUTTON_POSITIVE);
        List<Intent> sent = shadowOf(m.getApplication()).getBroadcastIntents();
        // The last broadcast sent is the one from this click.
        Intent wakeup = sent.get(sent.size() - 1);
        assertEquals("com.gmail.jp.raziko.radiko.WAKEUP", wakeup.getAction());
        assertEquals("TBS", wakeup.getStringExtra("id"));
        assertFalse(wakeup.getBooleanExtra("rec", true));
        assertEquals(0, reservations(m).size());
    }

    @Test
    public void recordingIsATrialUntilBought() throws Exception {
        main m = start();
        // The first recording is allowed while in-app billing is off.
        click(open(m, -HOUR / 2), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, records(m));
        PreferenceManager.getDefaultSharedPreferences(m).edit().putBoolean("enable_iab", true).commit();
        // With enable_iab on and the item not bought, the record count stays at 1. Each open uses
        // a different offset, so the rows and dialog tags have distinct starts.
        click(open(m, -HOUR / 3), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, records(m));
        // Marking the recording item as bought lifts the limit, so a second record is stored.
        AppStore.markBought(main.SKU_RECORDING, true);
        try {
            click(open(m, -HOUR / 4), DialogInterface.BUTTON_NEUTRAL);
            assertEquals(2, records(m));
        } finally {
            // Reset in finally so that the bought state does not reach later tests, even when an
            // assertion fails.
            AppStore.markBought(main.SKU_RECORDING, false);
        }
    }

    @Test
    public void removingCheckedReservationKeepsTheOther() throws Exception {
        main m = start();
        click(open(m, HOUR), DialogInterface.BUTTON_POSITIVE);
        click(open(m, 2 * HOUR), DialogInterface.BUTTON_POSITIVE);
        // The reservation at index 1 is the one expected to remain.
        long kept = reservations(m).get(1).start;
        // Menu item 0 opens the reservations dialog.
        shadowOf(m).clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ((DialogFragment) m.getSupportFragmentManager()
                .findFragmentByTag("reservations")).getDialog();
        // Clicking row 0 checks the first reservation, and the positive button then removes the
        // checked ones.
        d.getListView().performItemClick(null, 0, 0);
        click(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, reservations(m).size());
        assertEquals(kept, reservations(m).get(0).start);
        assertEquals(1, alarms(m).size());
        // The removed reservation's alarm is cancelled; only the kept reservation's alarm remains.
        assertEquals(kept, alarms(m).get(0).getTriggerAtMs());
    }

    @Test
    public void sameTimeReservationsOnTwoStationsStaySeparate() {
        Context app = RuntimeEnvironment.getApplication();
        // Same start and end on TBS (listening) and QRR (recording). Cancelling TBS must leave the
        // QRR alarm, so the two alarms are told apart by station.
        ProgramDetailDialogFragment.scheduleReservation(app, HOUR, 2 * HOUR, "TBS", "JP13", false, false);
        ProgramDetailDialogFragment.scheduleReservation(app, HOUR, 2 * HOUR, "QRR", "JP13", true, false);
        ProgramDetailDialogFragment.cancelReservation(app, HOUR, 2 * HOUR, "TBS", "JP13", false);
        assertEquals(1, alarms(app).size());
        // The remaining alarm's pending intent still carries QRR as its id extra.
        assertEquals("QRR", shadowOf(alarms(app).get(0).operation).getSavedIntent().getStringExtra("id"));
    }
}
