/*
 * Pill-shaped on/off switch drawn as a rounded track with a circular thumb. Layout values are
 * computed in onSizeChanged, which must run before onDraw because it creates trackRect. A tap
 * flips the state at once and tells the listener straight away. It then runs a 200 ms animation
 * that moves the thumb and blends the track between the off and on colours. setOncheck jumps to a
 * state without animation and without calling the listener. The thumb and track paints are kept
 * and recoloured rather than rebuilt.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ralvanix.boost.clean.save.antivirus.monster.StyleAttrs;

/**
 * 圆角开关
 * 支持设置开关背景色TrackColor， 滑块颜色ThumbColor
 */
public class SwitchButton extends View implements View.OnClickListener {

    /**
     * Logical state. It changes at the start of an animation, so for 200 ms it can be ahead of
     * thumbX and the track colour.
     */
    private State state;
    private float padding;// 内边距
    private float thumbX;
    private float thumbRadius;// 滑块半径
    private int height;
    private int width;
    private int radius;

    private RectF trackRect; // 背景区域

    private OnCheckedChangeListener listener;// click回调

    private Paint thumbPaint;
    private Paint trackPaint;

    private int thumbColor;
    private int trackColor;

    /**
     * Thumb centre in the on position, one half-height in from the right edge; in the off position
     * it is radius from the left.
     */
    private int onThumbX;
    private int offColor;
    private int onColor;


    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each attribute present is matched by its position in the styleable array: 0 is the thumb
        // colour, 1 the track colour. An absent one leaves its field at 0, which is fully
        // transparent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleAttrs.ProgressStyleables.SwitchButton);
        int N = typedArray.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case 0:
                    thumbColor = typedArray.getColor(attr, Color.BLACK);
                    break;
                case 1:
                    trackColor = typedArray.getColor(attr, Color.BLACK);
                    break;
            }
        }
        typedArray.recycle();
        init();
    }

    private void init() {
        // The off colour is fixed here from the track attribute. trackColor itself is overwritten
        // during animations, so it could not serve as the off colour later.
        offColor = trackColor;
        onColor = Color.parseColor("#60cfb9");
        thumbPaint = createPaint(thumbColor, 0, Paint.Style.FILL, 0);
        trackPaint = createPaint(trackColor, 0, Paint.Style.FILL, 0);
        state = State.CLOSE;
        setOnClickListener(this);
    }

    /**
     * 不带动画地设置开关状态。
     */
    public void setOncheck(boolean oncheck) {
        // Before the first layout, radius and onThumbX are still 0. The state set here is what
        // onSizeChanged uses to place the thumb once sizes exist.
        if (oncheck) {
            trackPaint.setColor(onColor);
            thumbX = onThumbX;
            state = State.OPEN;
        } else {
            trackPaint.setColor(offColor);
            thumbX = radius;
            state = State.CLOSE;
        }
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        height = h;
        width = w;
        // E.g. at 300 x 150 px: padding 10, radius 75, thumbRadius 65, thumb x 75 when off and 225
        // when on. The thumb thus sits one padding inside the track at both ends.
        padding = w * 1.0f / 30;
        radius = height / 2;
        thumbRadius = (height - padding * 2) / 2;
        onThumbX = (width - radius);
        // The thumb is reset to the off position on every size change and moved back only if the
        // state is OPEN, so after a resize it matches the stored state.
        thumbX = radius;
        trackRect = new RectF(0f, 0f, width, height);

        if (state == State.OPEN) {
            trackPaint.setColor(onColor);
            thumbX = onThumbX;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int expectedWidth = widthMeasureSpec;
        int expectedHeight = heightMeasureSpec;
        // Without an exact size the switch measures to 120 x 60 dp; an EXACTLY spec is passed
        // through unchanged. The result of the second super call is the one that stands.
        if (widthSpecMode == MeasureSpec.AT_MOST || widthSpecMode == MeasureSpec.UNSPECIFIED) {
            expectedWidth = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics()), MeasureSpec.EXACTLY);
        }
        if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            expectedHeight = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()), MeasureSpec.EXACTLY);
        }
        super.onMeasure(expectedWidth, expectedHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTrack(canvas);
        drawThumb(canvas);
    }

    private void drawThumb(Canvas canvas) {
        canvas.drawCircle(thumbX, radius, thumbRadius, thumbPaint);
    }

    private void drawTrack(Canvas canvas) {
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);
    }

    private Paint createPaint(int color, int textSize,
                              Paint.Style style, int strokeWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setDither(true);
        paint.setTextSize(textSize);
        paint.setStyle(style);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    /**
     * 设置状态更改回调
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        // The state flips before the animation starts, so a listener reading it sees the new value
        // while the thumb is still moving.
        state = (state == State.CLOSE) ? State.OPEN : State.CLOSE;
        // 开始动画
        if (state == State.CLOSE) {
            animateSwitch(onThumbX, radius, onColor, offColor);
        } else {
            animateSwitch(radius, onThumbX, offColor, onColor);
        }

        if (listener != null) {
            if (state == State.OPEN) {
                listener.onCheckedChanged(this, true);
            } else {
                listener.onCheckedChanged(this, false);
            }
        }
    }

    /**
     * 动画切换
     */
    private void animateSwitch(int startX, int endX, int startColor, int endColor) {
        ValueAnimator x = ValueAnimator.ofFloat(startX, endX);
        x.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                thumbX = (float) animator.getAnimatedValue();
                postInvalidate();
            }
        });

        // ArgbEvaluator blends each channel separately, so the track passes through intermediate
        // colours between off and on.
        ValueAnimator color = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        color.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                trackColor = (int) animator.getAnimatedValue();
                trackPaint.setColor(trackColor);
                postInvalidate();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, color);
        set.setDuration(200);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view stops being clickable for the 200 ms, so taps during the animation are
                // ignored and cannot start a second, overlapping one.
                setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setClickable(true);
            }
        });

        set.start();

    }

    public enum State {
        OPEN, CLOSE
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton switchButton, boolean isChecked);
    }
}
