/*
 * Lays out digit panels in a row and treats them as one number. Each digit panel added is linked
 * back to this layout and reset to 0. changeDigit steps one digit and passes carries and borrows
 * to the digit on its left. The stepping field marks the digit being moved, so a changeDigit call
 * for that same digit is read as its carry or borrow.
 */
package com.gmail.nagamatu.radiko;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

// 複数の AnimatedDigitPanel でひとつの数を表す。桁上がり・桁下がりは左の桁へ。
public class AnimatedMultiDigitPanel extends LinearLayout {
    private AnimatedDigitPanel stepping;

    public AnimatedMultiDigitPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof AnimatedDigitPanel) {
            ((AnimatedDigitPanel) child).setParent(this);
            ((AnimatedDigitPanel) child).showValue(0);
        }
    }

    public void changeDigit(AnimatedDigitPanel digit, int delta) {
        // Re-entrant case: the digit being stepped reports a change, so the sign of delta goes on
        // unchanged to the left neighbour. At the leftmost digit (i == 0) nothing more happens.
        if (digit == stepping) {
            // 動かした桁からの桁上がり・桁下がり
            int i = indexOfChild(digit);
            if (i > 0 && getChildAt(i - 1) instanceof AnimatedDigitPanel) {
                changeDigit((AnimatedDigitPanel) getChildAt(i - 1), delta);
            }
            return;
        }
        // The previous stepping value is saved and restored so carries nested through several
        // digits unwind in order.
        AnimatedDigitPanel outer = stepping;
        stepping = digit;
        if (delta > 0) {
            digit.showNextValue();
        } else {
            digit.showPreviousValue();
        }
        stepping = outer;
    }
}
