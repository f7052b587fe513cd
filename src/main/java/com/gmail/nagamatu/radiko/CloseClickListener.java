/*
 * Same dismiss behaviour as its base, but typed to accept only a ReservationDialogFragment.
 */
package com.gmail.nagamatu.radiko;

public class CloseClickListener extends CancelClickListener {
    public CloseClickListener(ReservationDialogFragment fragment) {
        super(fragment);
    }
}
