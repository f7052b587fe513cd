/*
 * Shows every stored reservation in a multi-choice list so the user can tick entries and remove
 * them. onAttach loads the list from the "reservation" preferences, and onCreateDialog turns each
 * entry into one text row and wires up the listeners.
 */
package com.gmail.nagamatu.radiko;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.gmail.jp.raziko.radiko.R;

public class ReservationDialogFragment extends DialogFragment {
    ReservationList reservations;

    @Override
    @SuppressLint("WorldReadableFiles")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        reservations = new ReservationList(activity, getActivity().getSharedPreferences("reservation",
                Context.MODE_PRIVATE));
    }

    public static ReservationDialogFragment newInstance() {
        ReservationDialogFragment frag = new ReservationDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    private String getActionLabel(boolean record) {
        return getResources().getString(record ? R.string.record : R.string.listen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);

        int n = reservations.size();

        // Each row has the time range, station id and action label on its first line and the title
        // on its second; an empty list gives a dialog with no rows.
        String[] items = new String[n];
        for (int i = 0; i < n; i++) {
            Reservation r = reservations.get(i);
            items[i] = TimeFormatter.formatRange(r.start, r.end)
                    + " "
                    + r.stationId
                    + " "
                    + getActionLabel(r.record)
                    + '\n'
                    + r.title;
        }

        builder.setTitle(R.string.title_menu_cancel_reservation);

        // The same array object goes to the check listener and, together with n, to the remove
        // listener; it is sized to the count at build time and every entry starts unticked.
        final boolean[] checked = new boolean[n];
        builder.setMultiChoiceItems(items, checked, new ReservationCheckListener(this, checked));

        builder.setPositiveButton(R.string.remove, new RemoveReservationsListener(this, n, checked));

        builder.setNegativeButton(R.string.close, new CloseClickListener(this));

        builder.setOnCancelListener(new ReservationCancelListener(this));

        return builder.create();
    }

}
