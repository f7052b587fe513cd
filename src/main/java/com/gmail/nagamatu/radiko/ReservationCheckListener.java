/*
 * Writes each checkbox toggle into the shared checked array, indexed by list position, which
 * RemoveReservationsListener later reads.
 */
package com.gmail.nagamatu.radiko;

import android.content.DialogInterface;

// 取り消す予約のチェック状態を保持する
public class ReservationCheckListener implements DialogInterface.OnMultiChoiceClickListener {
    private final boolean[] checked;

    public ReservationCheckListener(ReservationDialogFragment fragment, boolean[] checked) {
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        checked[which] = isChecked;
    }
}
