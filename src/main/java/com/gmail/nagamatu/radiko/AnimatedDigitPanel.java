/*
 * A single rolling digit that holds two DigitPanel children and alternates between them. showValue
 * writes the new value into the hidden panel, slides the shown panel out and the hidden one in,
 * then swaps which panel is visible and focusable. Touches on the top half step the digit up and
 * on the bottom half step it down, and clicks step it up. When a parent panel is set, these steps
 * go to the parent's changeDigit instead. When stepping wraps past the ends, showNextValue and
 * showPreviousValue report a carry of +1 or -1 to that parent.
 */
package com.gmail.nagamatu.radiko;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.gmail.jp.raziko.radiko.R;

public class AnimatedDigitPanel
        extends ViewFlipper
        implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {
    private static final String TAG = AnimatedDigitPanel.class.getSimpleName();

    /**
     * Evaluated once when the class loads, so changing the log level later has no effect on this
     * class.
     */
    private static final boolean DEBUG = Log.isLoggable(TAG, Log.DEBUG);

    /**
     * Exactly one of the two panels is visible at a time, and visibleIndex records which one.
     */
    private final DigitPanel[] panels;

    /**
     * Highest digit before wrapping back to 0. The wrap checks in showValue, showNextValue and
     * showPreviousValue all read it.
     */
    private int maximumValue = 10;

    /**
     * -1 means nothing is shown yet, so the first showValue with any value from 0 upwards counts
     * as a change and animates.
     */
    private int currentValue = -1;

    /**
     * Toggled by otherIndex at the end of each animated showValue.
     */
    private int visibleIndex = 0;

    /**
     * Stays null for a standalone digit, and then touch and click handlers step this digit
     * themselves.
     */
    private AnimatedMultiDigitPanel parentPanel = null;

    /**
     * Index 0 holds the animation for the panel leaving and index 1 the animation for the panel
     * entering.
     */
    private final Animation[] pushUpAnimations = new Animation[2];
    private final Animation[] pushDownAnimations = new Animation[2];

    /**
     * Filled in by onSizeChanged, and onTouch uses half its height to split up-steps from
     * down-steps.
     */
    private final Rect bounds = new Rect();
    final Context context;

    @SuppressLint("InlinedApi")
    public AnimatedDigitPanel(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        panels = new DigitPanel[] {new DigitPanel(context), new DigitPanel(context)};
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Visibility is set by hand here and in showValue; no code here calls the flipper's own
        // child switching.
        this.addView(panels[1], params);
        this.addView(panels[0], params);
        panels[0].setVisibility(View.VISIBLE);
        panels[1].setVisibility(View.GONE);
        // Only the visible panel is focusable, so keyboard focus cannot land on the hidden one.
        panels[0].setFocusable(true);
        panels[1].setFocusable(false);
        // Both panels send their events to this view, because either one can be the visible one.
        panels[0].setOnTouchListener(this);
        panels[0].setOnClickListener(this);
        panels[0].setOnFocusChangeListener(this);
        panels[1].setOnTouchListener(this);
        panels[1].setOnClickListener(this);
        panels[1].setOnFocusChangeListener(this);
        pushUpAnimations[0] = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
        pushUpAnimations[1] = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
        pushDownAnimations[0] = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
        pushDownAnimations[1] = AnimationUtils.loadAnimation(context, R.anim.push_down_in);
        setFocusable(true);
        setFocusableInTouchMode(true);
        ViewCompat.setAccessibilityDelegate(this, new AnimatedDigitPanelAccessibilityDelegate(this));
    }

    public AnimatedDigitPanel(final Context context) {
        this(context, null);
    }

    public void setParent(final AnimatedMultiDigitPanel parent) {
        this.parentPanel = parent;
    }

    /**
     * Maps 0 to 1 and any other value to 0.
     */
    private static int otherIndex(final int i) {
        return i == 0 ? 1 : 0;
    }

    public boolean showValue(final int newValue) {
        Animation outAnimation = null;
        Animation inAnimation = null;

        // The content description is updated even when the value is unchanged, so accessibility
        // text always matches the latest request. Both paths return false.
        setContentDescription(String.valueOf(newValue));

        // Stops any animation still running, because the same two panels are reused for the next
        // transition.
        panels[visibleIndex].clearAnimation();
        panels[otherIndex(visibleIndex)].clearAnimation();

        // For an unchanged value, only the hidden panel is brought in sync; there is no animation
        // and no swap.
        if (currentValue == newValue) {
            if (panels[otherIndex(visibleIndex)].getValue() != newValue) {
                panels[otherIndex(visibleIndex)].setValue(newValue);
                panels[otherIndex(visibleIndex)].invalidate();
            }
            return false;
        }

        // A rise uses the push-down pair and a fall uses the push-up pair. The wrap cases are
        // overridden: with maximumValue 9, going from 9 to 0 first gives -1 and then becomes 1, so
        // it rolls like a forward step.
        int direction = 0;
        if (newValue > currentValue) {
            direction = 1;
        } else {
            direction = -1;
        }
        if (currentValue == 0 && newValue == maximumValue) {
            direction = -1;
        }
        if (currentValue == maximumValue && newValue == 0) {
            direction = 1;
        }
        currentValue = newValue;
        // The hidden panel gets the new value before it is animated in.
        panels[otherIndex(visibleIndex)].setValue(newValue);

        if (direction > 0) {
            outAnimation = pushDownAnimations[0];
            inAnimation = pushDownAnimations[1];
        } else if (direction < 0) {
            outAnimation = pushUpAnimations[0];
            inAnimation = pushUpAnimations[1];
        }
        if (outAnimation != null) {
            panels[visibleIndex].startAnimation(outAnimation);
        }
        if (inAnimation != null) {
            panels[otherIndex(visibleIndex)].startAnimation(inAnimation);
        }
        // The new panel is shown and focusable before the old one is hidden. Focus is handed over
        // only if the old panel held it.
        panels[otherIndex(visibleIndex)].setVisibility(View.VISIBLE);
        panels[otherIndex(visibleIndex)].setFocusable(true);
        if (panels[visibleIndex].isFocused()) {
            panels[otherIndex(visibleIndex)].requestFocus();
        }
        panels[visibleIndex].setVisibility(View.GONE);
        panels[visibleIndex].setFocusable(false);
        visibleIndex = otherIndex(visibleIndex);
        invalidate();
        return false;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public void setMaximumValue(final int v) {
        maximumValue = v;
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds.set(0, 0, w, h);
    }

    public void showNextValue() {
        // Wraps the value, for example 9 to 0 when maximumValue is 9. A resulting 0 triggers a +1
        // carry to the parent, and this includes a first step from the initial -1.
        final int nextValue = (currentValue + 1 > maximumValue) ? 0 : currentValue + 1;
        showValue(nextValue);
        if (getCurrentValue() == 0) {
            if (parentPanel != null) {
                parentPanel.changeDigit(this, 1);
            }
        }
    }

    public void showPreviousValue() {
        // Below 0 the value wraps to maximumValue, and the parent is told -1 before this digit
        // changes.
        int previousValue = (currentValue - 1 < 0) ? maximumValue : currentValue - 1;
        if (currentValue - 1 < 0) {
            if (parentPanel != null) {
                parentPanel.changeDigit(this, -1);
            }
        }
        showValue(previousValue);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if (DEBUG) {
            Log.d(TAG, "onTouch: " + getCurrentValue() + " " + v.getClass().getSimpleName());
        }
        // Only ACTION_DOWN steps the digit. Every event returns true, so the panels' own
        // onTouchEvent, which would step again and fire onClick, does not run on touch.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                TouchFeedback.perform(context);
                // Example: with a height of 180, y of 89 steps up and y of 90 steps down.
                if (event.getY() < bounds.bottom / 2) {
                    if (parentPanel != null) {
                        parentPanel.changeDigit(this, 1);
                    } else {
                        showNextValue();
                    }
                } else {
                    if (parentPanel != null) {
                        parentPanel.changeDigit(this, -1);
                    } else {
                        showPreviousValue();
                    }
                }
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                break;
            default:
        }
        return true; // consume
    }

    @Override
    public void onFocusChanged(final boolean gainFocus, final int direction,
                               final Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (DEBUG) {
            Log.d(TAG, "onFucusChanged: " + gainFocus + " " + direction);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (DEBUG) {
            Log.d(TAG, "onKeyUp: " + keyCode);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(final View v) {
        if (DEBUG) {
            Log.d(TAG, "onClick: " + getCurrentValue() + " " + v.getClass().getSimpleName());
        }

        // A click always counts as an upward step.
        if (parentPanel != null) {
            parentPanel.changeDigit(this, 1);
        } else {
            showNextValue();
        }
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Focus changes on either child panel announce this digit as focused.
        if (hasFocus) {
            if (DEBUG) {
                Log.d(TAG, "onFocus: " + getCurrentValue());
            }
            sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }
}
