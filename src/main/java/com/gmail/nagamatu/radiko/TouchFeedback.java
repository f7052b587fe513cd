/*
 * Gives a 20 ms vibration as touch feedback and does nothing when the vibrator service lookup
 * returns null.
 */
package com.gmail.nagamatu.radiko;

import android.content.Context;
import android.os.Vibrator;

public class TouchFeedback {
    public static void perform(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(20);
        }
    }
}
