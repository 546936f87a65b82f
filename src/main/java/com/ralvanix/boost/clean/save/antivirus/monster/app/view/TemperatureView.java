/*
 * Draws a thermometer: a bulb filled with a bottom-to-top gradient and, above it, a centred
 * vertical bar whose height follows the value given to setProgress. The measured size fixes the
 * bulb and bar geometry. setProgress stores an inverted, clamped value and invalidates; onDraw
 * turns that value into the bar's top edge. Colours and label size come from the styleable array,
 * and the bar's corner radius, the bulb inset and the bar's half width are converted from dp once.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.StyleAttrs;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.DensityUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.Logger;

/**
 * Temperature View that looks like a thermometer shows temperature levels
 */
public class TemperatureView extends View {
    private int backColor;
    private int progressColor;

    private Paint[] paints;
    private float tickSpacing;
    private int tickColor;
    private String[] labels = new String[]{"80", "60", "40", "20", "0", "-20", "-40"};
    private float labelSize;
    // The empty fraction (see setProgress): the bar starts empty.
    private float progress = 1f;
    private RectF arcRect;

    private float viewWidth;

    private float viewHeight;

    private LinearGradient gradient;

    private int[] gradientColors;
    private float contentWidth;
    private float contentHeight;

    private int radius;
    private int topInset;

    private int barHalfWidth;

    private Scroller scroller;

    public TemperatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tickColor = Color.RED;
        labelSize = 36.0f;
        readAttributes(context, attrs, defStyleAttr);
    }

    public TemperatureView(Context context) {
        this(context, null);
    }

    public TemperatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        final TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, StyleAttrs.ProgressStyleables.TemperatureView, defStyleAttr, 0
        );
        // Positions 0 to 3 of the styleable array give, in order, the back colour, progress
        // colour, tick colour and label size, each with its default.
        backColor = attributes.getColor(0, Color.GRAY);
        progressColor = attributes.getColor(1, Color.RED);
        tickColor = attributes.getColor(2, Color.GRAY);
        labelSize = attributes.getDimension(3, 36.0f);
        attributes.recycle();
        paints = new Paint[2];
        for (int i = 0; i < paints.length; i++) {
            paints[i] = new Paint();
        }

        arcRect = new RectF();
        final AccelerateInterpolator interpolator = new AccelerateInterpolator();
        scroller = new Scroller(context, interpolator);
        gradientColors = new int[]{
                context.getResources().getColor(R.color.bg_007DFF),
                context.getResources().getColor(R.color.bg_00F6FA)};
        radius = DensityUtils.dp2px(18.0f);
        topInset = DensityUtils.dp2px(6.0f);
        barHalfWidth = DensityUtils.dp2px(10.0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentWidth = getMeasuredWidth();
        contentHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();

        tickSpacing = viewHeight / 10.0f;
        // The bulb occupies a box as wide as the view at the bottom, with its top contentWidth +
        // topInset above the bottom. E.g. 60 x 400 px with an 18 px inset gives top 322 and a 60 x
        // 78 oval.
        arcRect.left = 0;
        arcRect.top = contentHeight - contentWidth - topInset;
        arcRect.right = contentWidth;
        arcRect.bottom = contentHeight;

        if (gradient == null) {
            // Built once, on the first draw, from the measured size; colour 0 sits at the bottom
            // and colour 1 at the top.
            gradient = new LinearGradient(contentWidth, contentHeight, contentWidth, 0f, gradientColors, null, Shader.TileMode.CLAMP);
            paints[0].setShader(gradient);
        }
        paints[0].setAntiAlias(true);
        paints[0].setStrokeCap(Paint.Cap.ROUND);
        paints[0].setStrokeWidth(tickSpacing / 2.0f);
        // The paint keeps its default fill style, so a 360 degree sweep without the centre fills
        // the whole oval.
        canvas.drawArc(arcRect, 0, 360, false, paints[0]);

        // Stored progress 0 is a full bar; 1 is an empty one.
        if (progress < 1) {
            // While a shader is set, the shader supplies the fill and this colour contributes only
            // its alpha, so the bar shows the same gradient as the bulb.
            paints[0].setColor(progressColor);
            paints[0].setStrokeCap(Paint.Cap.BUTT);
            RectF rectF = new RectF();
            // The bar is 2 * barHalfWidth wide around the horizontal centre. It runs from progress
            // * contentHeight down to the bottom, overlapping the bulb.
            rectF.left = viewWidth / 2 - barHalfWidth;
            rectF.top = progress * contentHeight;
            Logger.i("rqq"," rectF.top  "+ rectF.top);
            if (rectF.top <= 0) {
                rectF.top = 0;
            }
            rectF.right = viewWidth / 2 + barHalfWidth;
            rectF.bottom = contentHeight;
            canvas.drawRoundRect(rectF, radius, radius, paints[0]);
        }
    }

    /**
     * Returns the stored value: 1 minus the last argument to setProgress, after clamping, not the
     * argument itself.
     */
    public float getProgress() {
        return progress;
    }

    public void setProgress(final float progress) {
        // Stores the empty fraction. E.g. setProgress(0.3) keeps 0.7, so the bar's top sits 70% of
        // the way down and the bar fills the lowest 30%. Arguments above 1 clamp to a full bar,
        // and those below 0 to an empty one.
        this.progress = 1 - progress;
        if (this.progress <= 0) {
            this.progress = 0;
        } else if (this.progress >= 1.0f) {
            this.progress = 1f;
        }
        this.invalidate();
    }
}
