/*
 * Reveals or hides the child views through a circular clip. A java.util.Timer grows or shrinks its
 * radius every 20 ms, around the point given to setPathCoordinate. openView and closeView each
 * start a timer task that steps the radius by a twenty-fifth of its starting span, rebuilds the
 * shared path under that path's lock and posts a redraw; onDraw then clips the canvas to that
 * path. The animating flag makes a call made during a run return without effect, and the task
 * clears it once the radius passes its bound. Set the centre before opening, since the bound and
 * every circle are measured from it.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.listener.AnimationFinishListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通过Path改变View的显示范围，通过radius变换来实现"圆形的显示范围从指定点开始逐渐变大直至填满整个屏幕"或"圆形的显示范围逐渐缩小直至消失"
 * 动画效果，要显示的内容实现为BackgroundView的子View
 */
public class BackgroundView extends RelativeLayout {
    /**
     * Non-null only while a run is in progress. The task nulls both when it finishes, so the next
     * open or close builds a fresh pair; a cancelled Timer cannot schedule again.
     */
    private Timer timer;
    private TimerTask timerTask;

    private Paint paint;
    private PaintFlagsDrawFilter drawFilter;
    private Path path;
    /**
     * Current clip radius in pixels. It is written by the timer thread and by openViewNoAnimation
     * and carried over between runs, so a close shrinks from wherever the last open stopped.
     */
    private float radius;
    private float centerX;
    private float centerY;
    private float maxRadius;

    private boolean open;
    private boolean animating;



    public BackgroundView(Context context) {
        this(context, null);
    }

    public BackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A layout without a background skips onDraw, and with it the clip, unless told it draws.
        setWillNotDraw(false);
        path = new Path();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);

        open = false;
        
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        animating = false;
    }



    public void setPathCoordinate(final float x, final float y) {
        this.centerX = x;
        this.centerY = y;
    }


    public void openView(final AnimationFinishListener listener) {

        if (animating) {
            return;
        }

        animating = true;

        updateMaxRadius();

        // 25 steps at 20 ms make the reveal last about half a second, starting from the current
        // radius (0 on the first open); e.g. maxRadius 1979.6 gives a step near 79.2 px.
        final float step = maxRadius / 25f;
        if (timer == null || timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the UI thread. That is why the redraw
                    // uses postInvalidate, the path is changed under its lock, and the listener is
                    // called on this background thread.
                    radius += step;

                    // The bound is checked before the path is rebuilt, so the last frame is drawn
                    // at a radius at or just past maxRadius and still covers every corner.
                    if (radius >= maxRadius) {
                        animating = false;
                        timer.cancel();
                        timer = null;
                        timerTask = null;
                        if (null != listener) {
                            listener.AnimationFinish();
                        }
                    }

                    synchronized (path) {
                        path.reset();
                        path.addCircle(centerX, centerY, radius, Path.Direction.CW);
                    }
                    postInvalidate();
                }
            };
            timer.schedule(timerTask, 0, 20);
        }

        open = true;
    }

    /**
     * 通过改变radius值达到路径差缩小直到消失的效果
     */
    public void closeView(final AnimationFinishListener listener) {
        if (animating) {
            return;
        }
        animating = true;

        updateMaxRadius();

        // The step is a twenty-fifth of the radius the close starts from, so the circle reaches
        // zero in about 25 ticks whatever size it started at.
        final float step = radius / 25f;
        if (timer == null || timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    radius -= step;
                    if (radius <= 0) {
                        animating = false;
                        timer.cancel();
                        timer = null;
                        timerTask = null;

                        if (null != listener) {
                            listener.AnimationFinish();
                        }
                    }

                    synchronized (path) {
                        path.reset();
                        path.addCircle(centerX, centerY, radius, Path.Direction.CCW);
                    }
                    postInvalidate();
                }
            };
            timer.schedule(timerTask, 0, 20);
        }

        open = false;
    }

    /**
     * 通过一次设置好radius值，达到直接设置最大路径并显示的效果
     */
    public void openViewNoAnimation() {
        updateMaxRadius();
        radius = maxRadius;
        path.reset();
        path.addCircle(centerX, centerY, radius, Path.Direction.CW);
        invalidate();
    }

    /**
     * Distance from the centre to the farthest corner of the view: abs(c - half) + half equals the
     * larger of c and size - c. E.g. 1080 x 1920 with centre (100, 200) gives spanX 440 + 540 =
     * 980, spanY 760 + 960 = 1720 and maxRadius about 1979.6. It uses getWidth and getHeight, so
     * it yields 0 before layout.
     */
    private void updateMaxRadius() {
        int centerScreenX = getWidth() / 2;
        int centerScreenY = getHeight() / 2;
        float spanX = Math.abs(centerX - centerScreenX) + centerScreenX;
        float spanY = Math.abs(centerY - centerScreenY) + centerScreenY;
        maxRadius = (float) Math.sqrt(Math.pow(spanX, 2) + Math.pow(spanY, 2));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);

        synchronized (path) {
            // Until a circle has been added the path is empty, and clipping to it hides
            // everything. The clip stays on the canvas while the children are drawn after onDraw.
            canvas.clipPath(path, Region.Op.INTERSECT);
        }

        super.onDraw(canvas);
    }
}
