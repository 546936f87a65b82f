/*
 * Draws a white cap, a rounded body outline inside the padding and up to MAX_BARS green bars
 * stacked from the bottom. Every size is worked out again from the view's own size on each onDraw.
 * Only addImage changes the bar count, and it asks for a redraw after each step.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.view.battery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.clean.junk.cleaner.fast.master.R;

/**
 * A battery outline that fills up one bar per addImage() call, bottom first. After the last bar
 * it starts again from empty, so it keeps filling for as long as the scan runs.
 */
public class BatteryOvalView extends View {
    private static final int MAX_BARS = 5;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint capPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused in turn for the cap, the body and each bar.
     */
    private final RectF rect = new RectF();
    /**
     * The number of bars drawn now, from 0 to MAX_BARS.
     */
    private int bars;

    public BatteryOvalView(Context context) {
        this(context, null);
    }

    public BatteryOvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        capPaint.setColor(Color.WHITE);
        capPaint.setStyle(Paint.Style.FILL);
        barPaint.setColor(context.getResources().getColor(R.color.green));
        barPaint.setStyle(Paint.Style.FILL);
    }

    public void addImage() {
        // Counts 0, 1 and so on up to 5, then goes back to 0 on the next call, so the sixth call
        // from empty shows an empty battery again.
        bars = bars >= MAX_BARS ? 0 : bars + 1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when the padding leaves no room.
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // For example, a 160 px width gives a stroke of 10, and below 32 px wide the 2 px floor
        // applies.
        float stroke = Math.max(2f, width / 16f);
        float capHeight = height / 12f;
        framePaint.setStrokeWidth(stroke);

        // cap on top, then the body outline
        rect.set(left + width * 0.35f, top, left + width * 0.65f, top + capHeight);
        canvas.drawRoundRect(rect, stroke, stroke, capPaint);
        // Inset by half the stroke, because a stroke is centered on its edge, so the outline stays
        // inside the padding.
        rect.set(left + stroke / 2, top + capHeight + stroke / 2, left + width - stroke / 2, top + height - stroke / 2);
        canvas.drawRoundRect(rect, stroke * 2, stroke * 2, framePaint);

        float gap = stroke;
        // Read while rect still holds the body bounds, before the loop overwrites it. For example,
        // with no padding, height 240 and stroke 10, the body runs from 25 to 235, the inner area
        // from 40 to 220, and each bar is (180 - 40) / 5 = 28 px.
        float innerTop = rect.top + stroke / 2 + gap;
        float innerBottom = rect.bottom - stroke / 2 - gap;
        float barHeight = (innerBottom - innerTop - gap * (MAX_BARS - 1)) / MAX_BARS;
        for (int i = 0; i < bars; i++) {
            // Bar i sits i bar-plus-gap steps above the inner bottom. With 28 px bars and 10 px
            // gaps, bar 1 spans 154 to 182.
            float bottom = innerBottom - i * (barHeight + gap);
            rect.set(left + stroke + gap, bottom - barHeight, left + width - stroke - gap, bottom);
            canvas.drawRoundRect(rect, stroke, stroke, barPaint);
        }
    }
}
