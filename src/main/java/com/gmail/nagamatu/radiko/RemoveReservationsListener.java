/*
 * On the confirm button, removes each reservation whose flag is set in the shared checked array.
 */
package com.gmail.nagamatu.radiko;

import android.content.DialogInterface;

// チェックされた予約をすべて取り消す
public class RemoveReservationsListener implements DialogInterface.OnClickListener {
    private final ReservationDialogFragment fragment;
    private final int count;
    private final boolean[] checked;

    public RemoveReservationsListener(ReservationDialogFragment fragment, int count, boolean[] checked) {
        this.fragment = fragment;
        this.count = count;
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Walking from the last index down keeps lower indices valid; removing index 1 first would
        // shift index 3 to 2.
        for (int i = count - 1; i >= 0; i--) {
            if (checked[i]) {
                fragment.reservations.remove(i);
            }
        }
    }
}
