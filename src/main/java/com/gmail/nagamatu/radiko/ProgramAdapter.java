/*
 * Plain SimpleCursorAdapter with no added behaviour; the mapping from columns to views comes
 * entirely from the from and to arrays passed in.
 */
package com.gmail.nagamatu.radiko;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;

public class ProgramAdapter extends SimpleCursorAdapter {
    public ProgramAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
