/*
 * Adds the panel's current value as text to each accessibility event the host view populates,
 * after the default delegate has filled the event.
 */
package com.gmail.nagamatu.radiko;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

// アクセシビリティイベントにパネルの現在の値を入れる
public class AnimatedDigitPanelAccessibilityDelegate extends AccessibilityDelegateCompat {
    private final AnimatedDigitPanel panel;

    public AnimatedDigitPanelAccessibilityDelegate(AnimatedDigitPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(host, event);
        // String.valueOf turns the value into text, and it is appended after anything the default
        // populate step added.
        event.getText().add(String.valueOf(panel.getCurrentValue()));
    }
}
