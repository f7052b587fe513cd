/*
 * Dismisses the owning dialog fragment when a dialog button is pressed and also when the dialog is
 * cancelled, so both paths close it the same way.
 */
package com.gmail.nagamatu.radiko;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

// ダイアログを閉じる
public class CancelClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private final DialogFragment fragment;

    public CancelClickListener(DialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.dismiss();
    }
}
