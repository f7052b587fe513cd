/*
 * Dismiss on click or cancel, inherited from the base, typed for the reservation dialog.
 */
package com.gmail.nagamatu.radiko;

public class ReservationCancelListener extends CancelClickListener {
    public ReservationCancelListener(ReservationDialogFragment fragment) {
        super(fragment);
    }
}
