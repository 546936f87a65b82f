/*
 * Draws a pulsing ripple: three dot children grow from scale 1 to 2 while fading out, staggered by
 * 500 ms, under a centre disc with an inner circle. readAttributes reads the colour and sizes,
 * then builds the children and one AnimatorSet holding all nine animators. The inner views paint
 * through the outer class's fill and stroke paints and read weaveColor at draw time. The set
 * starts on the first window focus and is cancelled on detach; running keeps later focus changes
 * from restarting it. In edit mode only the attributes are read, so no children, paints or
 * animation exist.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.StyleAttrs;

import java.util.ArrayList;
import java.util.List;

public class ExcessiveView extends RelativeLayout {

    private int weaveColor;
    private float innerRadius;
    private float ringWidth;

    private Paint fillPaint;

    private Paint strokePaint;

    private boolean running;


    private AnimatorSet animatorSet;

    public ExcessiveView(Context context) {
        this(context, null);
    }

    public ExcessiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExcessiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    /**
     * Attributes are read from the styleable array by position: 0 is the ring width (default 128),
     * 1 the weave colour (default the green resource), 2 the inner radius (default 24). Outside
     * edit mode attrs must be non-null, or the constructor throws after the values have been read.
     */
    private void readAttributes(final Context context, final AttributeSet attrs, final int defStyle) {
        final int[] formatter = StyleAttrs.ProgressStyleables.ExcessiveView;
        final TypedArray attributes = context.obtainStyledAttributes(attrs, formatter, defStyle, 0);

        weaveColor = attributes.getColor(1, getResources().getColor(R.color.green));
        innerRadius = attributes.getDimension(2, 24);
        ringWidth = attributes.getDimension(0, 128);

        attributes.recycle();

        if (!this.isInEditMode()) {
            if (attrs == null) {
                throw new IllegalArgumentException("Attributes should be provided to this view,");
            }

            running = false;

            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);

            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(getResources().getColor(R.color.green));

            animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            final List<Animator> animators = new ArrayList<Animator>();

            // 设置波纹放大缩小动画
            for (int i = 0; i < 3; i++) {
                View dotView = new DotView(context);
                addView(dotView);

                // Start delays of 0, 500 and 1000 ms over a 2500 ms cycle put the three dots at
                // different stages, so the rings appear to ripple out one after another. With
                // RESTART, each dot snaps back to full size and opacity at the end of every cycle.
                final long delay = i * 500;
                final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(dotView, "ScaleX", 1f, 2f);
                scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
                scaleXAnimator.setStartDelay(delay);
                scaleXAnimator.setDuration(2500);

                final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(dotView, "ScaleY", 1f, 2f);
                scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
                scaleYAnimator.setStartDelay(delay);
                scaleYAnimator.setDuration(2500);

                final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(dotView, "Alpha", 1f, 0f);
                alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
                alphaAnimator.setStartDelay(delay);
                alphaAnimator.setDuration(2500);

                animators.add(alphaAnimator);
                animators.add(scaleYAnimator);
                animators.add(scaleXAnimator);
            }

            // Added after the dots, so it is drawn over them and stays steady while they expand.
            View centerDotView = new CircleRingView(context);
            addView(centerDotView);
            // The set's AccelerateDecelerateInterpolator is handed to each of its animators, so
            // every cycle eases in and out.
            animatorSet.playTogether(animators);
        }
    }


    /**
     * The children paint with weaveColor, so that is what changes, and each child redraws.
     */
    public void setColor(int color) {
        weaveColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    /**
     * The ripple starts the first time the window gets focus and stops when the view is detached.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && !running && animatorSet != null) {
            running = true;
            animatorSet.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        running = false;
    }

    /**
     * Unlike setColor, this only stores the colour; children show it the next time they redraw for
     * some other reason.
     */
    public void setWeaveColor(int weaveColor) {
        this.weaveColor = weaveColor;
    }

    class CircleRingView extends View {

        public CircleRingView(Context context) {
            super(context);
        }

        /**
         * 绘制中间的圆
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            final int width = this.getWidth();
            final int height = this.getHeight();
            // Integer division halves the width before innerRadius is subtracted. E.g. width 400,
            // innerRadius 24 and ringWidth 128 give an outer disc of radius 176 in weaveColor and
            // an inner disc of radius 48 in strokePaint's green, which keeps the default fill
            // style.
            final float radius = width / 2 - innerRadius;
            fillPaint.setColor(weaveColor);
            canvas.drawCircle(width / 2, height / 2, radius, fillPaint);
            canvas.drawCircle(width / 2, height / 2, radius - ringWidth, strokePaint);
        }
    }

    class DotView extends View {

        public DotView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            super.onDraw(canvas);
            final int w = this.getWidth();
            final int h = this.getHeight();
            // A quarter of the width, so at scale 2 the dot's diameter reaches the full width of
            // the view.
            final float radius = w / 4;
            // fillPaint is shared with the other children, so its colour is set on every draw
            // rather than once.
            fillPaint.setColor(weaveColor);
            canvas.drawCircle(w / 2, h / 2, radius, fillPaint);
        }
    }
}
