/*
 * Starts a recording or reserves one when the button is pressed. This happens only in the trial
 * state (no reservations and no history) or when main.isRecordingUnlocked is true; otherwise the
 * click does nothing.
 */
package com.gmail.nagamatu.radiko;

import android.content.DialogInterface;
import android.content.SharedPreferences;

// 録音あるいは録音予約。お試し (予約も録音履歴もない) か購入済みのときだけ。
public class RecordClickListener implements DialogInterface.OnClickListener {
    private final ProgramDetailDialogFragment fragment;
    private final int historyCount;
    private final long start;
    private final long end;
    private final String stationId;
    private final String location;
    private final String title;

    public RecordClickListener(ProgramDetailDialogFragment fragment, SharedPreferences prefs, int historyCount,
                               long start, long end, String stationId, String location, String title,
                               boolean started) {
        this.fragment = fragment;
        this.historyCount = historyCount;
        this.start = start;
        this.end = end;
        this.stationId = stationId;
        this.location = location;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Example: 0 reservations plus historyCount 0 passes at once, while 1 reservation plus 0
        // history needs the unlock check.
        if (fragment.reservations.size() + historyCount == 0 || main.isRecordingUnlocked(fragment.getActivity())) {
            ProgramDetailDialogFragment.recordOrReserve(fragment.getActivity(), start, end, stationId, location, title);
        }
    }
}
