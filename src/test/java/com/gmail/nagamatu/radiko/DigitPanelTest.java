/*
 * Exercises the animated digit panels as Robolectric views. Touching the upper half of a digit
 * steps it up and touching the lower half steps it down. Digits inside a multi-digit panel carry
 * into and borrow from their neighbour. A touch on a panel vibrates, and the shown value is
 * reported to accessibility.
 */
package com.gmail.nagamatu.radiko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DigitPanelTest {
    /**
     * Builds a single panel that ranges from 0 to 9 and already shows value.
     */
    static AnimatedDigitPanel digit(int value) {
        AnimatedDigitPanel d = new AnimatedDigitPanel(RuntimeEnvironment.getApplication());
        d.setMaximumValue(9);
        d.showValue(value);
        return d;
    }

    /**
     * Gives the view an exact size of width by 100 pixels, so y 10 and y 90 fall in its upper and
     * lower halves.
     */
    static void layout(View v, int width) {
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, 100);
    }

    // 上半分 (y=10) あるいは下半分 (y=90) に触れる
    static void touch(View v, float y) {
        // Only an ACTION_DOWN is sent, at x 10; no up event follows.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
    }

    @Test
    public void twoDigitsCarryAndBorrow() {
        AnimatedMultiDigitPanel multi = new AnimatedMultiDigitPanel(RuntimeEnvironment.getApplication(), null);
        AnimatedDigitPanel tens = digit(0);
        AnimatedDigitPanel ones = digit(0);
        multi.addView(tens, new LinearLayout.LayoutParams(100, 100));
        multi.addView(ones, new LinearLayout.LayoutParams(100, 100));
        layout(multi, 200);
        tens.showValue(1);
        ones.showValue(9);
        // 19 plus one on the ones digit: 9 wraps to 0 and carries into the tens, giving 20.
        touch(ones, 10);
        assertEquals(20, tens.getCurrentValue() * 10 + ones.getCurrentValue());
        // 20 minus one: 0 wraps to 9 and borrows from the tens, giving 19 again.
        touch(ones, 90);
        assertEquals(19, tens.getCurrentValue() * 10 + ones.getCurrentValue());
    }

    @Test
    public void touchOnLonePanelStepsUpAndVibrates() {
        AnimatedDigitPanel d = digit(3);
        layout(d, 100);
        touch(d, 10);
        assertEquals(4, d.getCurrentValue());
        Application app = RuntimeEnvironment.getApplication();
        // The shadow vibrator records that the touch started a vibration.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void accessibilityEventCarriesValue() {
        AnimatedDigitPanel d = digit(7);
        AccessibilityEvent e = AccessibilityEvent.obtain();
        d.onPopulateAccessibilityEvent(e);
        // The event's text list holds the single digit, printed by List.toString.
        assertEquals("[7]", e.getText().toString());
    }
}
