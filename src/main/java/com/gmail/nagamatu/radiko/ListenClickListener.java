/*
 * Handles the listen button of the program dialog. For a program already on air, it broadcasts a
 * wakeup intent at once. Otherwise it stores a non-recording reservation and then schedules it
 * with the same start, end, station and location.
 */
package com.gmail.nagamatu.radiko;

import android.app.Activity;
import android.content.DialogInterface;

// 放送中の番組は今すぐ聴き、これからの番組は聴取予約する
public class ListenClickListener implements DialogInterface.OnClickListener {
    private final ProgramDetailDialogFragment fragment;
    private final boolean started;
    private final long start;
    private final long end;
    private final String stationId;
    private final String location;
    private final String title;

    public ListenClickListener(ProgramDetailDialogFragment fragment, boolean started, long start, long end,
                               String stationId, String location, String title) {
        this.fragment = fragment;
        this.started = started;
        this.start = start;
        this.end = end;
        this.stationId = stationId;
        this.location = location;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = fragment.getActivity();
        if (started) {
            // false is the same not-recording flag that the reserved path passes.
            activity.sendBroadcast(ProgramDetailDialogFragment.buildWakeupIntent(activity, start, end,
                    stationId, location, false));
        } else {
            // The reservation is saved in the sorted, persisted list before it is scheduled.
            fragment.reservations.add(start, end, stationId, title, location, false);
            ProgramDetailDialogFragment.scheduleReservation(activity, start, end, stationId, location, false);
        }
    }
}
