/*
 * Draws one digit on a rounded card with a dashed line across its middle, and steps its value up
 * or down with wrap-around. onSizeChanged fits the text size and card rectangle, which onDraw and
 * onTouchEvent then read. Gaining or losing focus changes the card colour. Touches above the
 * card's midline increment and touches below it decrement.
 */
package com.gmail.nagamatu.radiko;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gmail.jp.raziko.radiko.R;

public class DigitPanel extends View {
    /**
     * Used to fill the card. textPaint and focusPaint copy its settings and change only the
     * colour.
     */
    private final Paint fillPaint;
    public final TextPaint textPaint;
    private final Paint linePaint;
    private final Paint focusPaint;
    /**
     * An inclusive range used only by increment and decrement; setValue accepts any int.
     */
    private int maximumValue = 9;
    private int minimumValue = 0;
    private int value = 0;
    private final Path path = new Path();
    private final Rect textBounds = new Rect();
    /**
     * Set by fitText, so it is empty before the first size change and onTouchEvent then compares y
     * against 0.
     */
    private final RectF bounds = new RectF();
    private final Context context;

    public DigitPanel(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(context.getResources().getColor(R.color.digit_panel_stroke));
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setStrokeWidth(4);
        fillPaint.setDither(true);
        fillPaint.setTypeface(Typeface.MONOSPACE);
        fillPaint.getFontMetrics(fillPaint.getFontMetrics());
        textPaint = new TextPaint(fillPaint);
        textPaint.setColor(context.getResources().getColor(R.color.digit_panel_font));

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
        linePaint.setColor(context.getResources().getColor(R.color.digit_panel_line));
        // Dashes are 5 pixels on and 5 off.
        linePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));

        focusPaint = new Paint(fillPaint);
        focusPaint.setColor(context.getResources().getColor(R.color.digit_panel_focus));

        setFocusable(true);
        // The panel can take focus from keys but does not grab focus on touch.
        setFocusableInTouchMode(false);
    }

    public DigitPanel(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigitPanel(final Context context) {
        this(context, null);
    }

    /**
     * Redraws only when the value actually changes.
     */
    public void setValue(final int value) {
        final int oldValue = this.value;
        this.value = value;
        if (oldValue != value) {
            invalidate();
        }
    }

    public int getValue() {
        return value;
    }

    public void setMaximumValue(final int value) {
        this.maximumValue = value;
    }

    public void setMinimumValue(final int value) {
        this.minimumValue = value;
    }

    public void increment() {
        int nextValue = value + 1;
        // With the default range 0..9, a value of 9 wraps to 0.
        nextValue = (nextValue > maximumValue) ? minimumValue : nextValue;
        setValue(nextValue);
    }

    public void decrement() {
        int previousValue = value - 1;
        // With the default range 0..9, a value of 0 wraps to 9.
        previousValue = (previousValue < minimumValue) ? maximumValue : previousValue;
        setValue(previousValue);
    }

    /**
     * Text height is 80% of the view height. If a "0" is wider than w, the horizontal scale
     * shrinks it to about 80% of w. Example: w 100 with a "0" of 125 gives scale 0.64, which makes
     * it 80 wide and ends the loop.
     */
    private void fitText(final int w, final int h) {
        textPaint.setTextSize(h * 0.8f);
        while (textPaint.measureText("0") > w) {
            textPaint.setTextScaleX(w / textPaint.measureText("0") * 0.8f);
        }
        // The right and bottom edges are coordinates, so w 100 and h 150 give the rectangle (4, 4,
        // 92, 142).
        bounds.set(4, 4, w - 8, h - 8);
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w, h);
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Measures only the first character of the value's text.
        textPaint.getTextBounds(String.valueOf(value), 0, 1, textBounds);
        // The corner radius is a fifth of the smaller of right and bottom, so 18.4 for the
        // rectangle (4, 4, 92, 142).
        final float radius = Math.min(bounds.right, bounds.bottom) / 5;
        canvas.drawRoundRect(bounds, radius, radius, isFocused() ? focusPaint : fillPaint);
        path.reset();
        path.moveTo(bounds.left, (bounds.top + bounds.bottom) / 2);
        path.lineTo(bounds.right, (bounds.top + bounds.bottom) / 2);
        canvas.drawPath(path, linePaint);
        // offsetT is the horizontal start that centres the glyph, and offsetB is the vertical
        // margin that places the baseline.
        float offsetT =
                (bounds.right - bounds.left - (textBounds.right - textBounds.left)) / 2.0f;
        float offsetB = (bounds.bottom - bounds.top - (textBounds.bottom - textBounds.top)) / 2.0f;
        canvas.drawText(String.valueOf(value), offsetT, bounds.bottom - offsetB, textPaint);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final float density = this.getResources().getDisplayMetrics().density;
        final int specModeH = MeasureSpec.getMode(heightMeasureSpec);
        final int specModeW = MeasureSpec.getMode(widthMeasureSpec);
        final int specSizeH = MeasureSpec.getSize(heightMeasureSpec);
        final int specSizeW = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY and AT_MOST both take the spec size; UNSPECIFIED falls back to 120 by 180 dp.
        final int sizeW = ((specModeW == MeasureSpec.EXACTLY) || (specModeW == MeasureSpec.AT_MOST)) ? specSizeW
                : (int) (120 * density);
        final int sizeH = ((specModeH == MeasureSpec.EXACTLY) || (specModeH == MeasureSpec.AT_MOST)) ? specSizeH
                : (int) (180 * density);
        setMeasuredDimension(sizeW, sizeH);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        TouchFeedback.perform(context);
        // Runs on every motion event it receives, then passes the event to super for normal click
        // and press handling.
        if (event.getY() > bounds.bottom / 2) {
            decrement();
        } else {
            increment();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChanged(final boolean gainFocus, final int direction,
                               final Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Redraws so the card switches between the fill and focus colours.
        invalidate();
    }
}
