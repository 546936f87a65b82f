/*
 * Draws a vertical battery fill that rises from the bottom, red at 20% or less and teal above it.
 * While charging, a translucent white gradient band climbs from the bottom up to the fill line and
 * starts again. startCharging begins a handler loop that invalidates the view every 12 ms, and
 * each onDraw advances the band, so band speed is tied to that loop. stopCharging ends the loop at
 * its next message.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.charge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.ralvanix.boost.clean.save.antivirus.monster.R;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.DensityUtils;

public class ChargeProgressBar extends View {

    float viewWidth;
    float viewHeight;

    private float maxProgress = 100;
    private float progress = 100;

    private int lowColor = Color.rgb(230, 30, 35);
    private int batteryColor = Color.rgb(96, 207, 185);

    private boolean charging = false;

    private float waveSpeed = 4;
    private float waveOffset = 0;

    private Paint bgPaint;
    private Paint fillPaint;
    private Paint wavePaint;


    public ChargeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        typedArray.recycle();

        // The band starts 32 dp below the bottom, so its height 32 dp + offset grows from zero.
        waveOffset = -DensityUtils.dp2px(32);
        bgPaint = new Paint();
        fillPaint = new Paint();
        wavePaint = new Paint();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size is read from the view only while a cached value is zero, then reused on later
        // draws.
        if (viewWidth == 0 || viewHeight == 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }

        RectF viewBounds = new RectF(0, 0, viewWidth, viewHeight);
        bgPaint.setColor(getResources().getColor(android.R.color.transparent));
        canvas.drawRoundRect(viewBounds, DensityUtils.dp2px(8), DensityUtils.dp2px(8), bgPaint);

        if (progress > 20) {
            fillPaint.setColor(batteryColor);
        } else {
            fillPaint.setColor(lowColor);
        }

        // Fill top in pixels: height 400 at progress 45 gives 400 * (1 - 0.45) = 220, so rows 220
        // to 400 are filled.
        float startHeight = viewHeight * (1 - progress / maxProgress);
        RectF progressBounds = new RectF(0, startHeight, viewWidth, viewHeight);
        canvas.drawRect(progressBounds, fillPaint);

        if (charging) {
            // Once the offset reaches the fill height the band restarts. Below 50 the step
            // shrinks: progress 30 gives 4 * (1 - 0.2) = 3.2 px per frame, and progress 0 gives 2.
            if (waveOffset >= viewHeight * progress / maxProgress) {
                waveOffset = -DensityUtils.dp2px(32);
            } else if (progress < 50) {
                // 当进度小于50时, 按比例减慢波浪速度
                waveOffset += waveSpeed * (1 - (50 - progress) * 0.01);
            } else {
                waveOffset += waveSpeed;
            }

            float waveHeight = DensityUtils.dp2px(32) + waveOffset;
            // 波浪最高点不能超过进度线
            if (waveHeight >= viewHeight * progress / maxProgress) {
                waveHeight = viewHeight * progress / maxProgress;
            }

            // The band covers waveStartHeight down to the bottom, fading from fully transparent at
            // the bottom to white at alpha 102 (40%) at its top.
            float waveStartHeight = viewHeight - waveHeight;

            int startColor = Color.argb(0, 255, 255, 255);
            int endColor = Color.argb(102, 255, 255, 255);
            LinearGradient colorGradient = new LinearGradient(0, viewHeight, 0, waveStartHeight, startColor, endColor, Shader.TileMode.CLAMP);
            wavePaint.setShader(colorGradient);

            RectF waveBounds = new RectF(0, waveStartHeight, viewWidth, viewHeight);
            canvas.drawRect(waveBounds, wavePaint);
        }

    }

    @Override
    public boolean isHardwareAccelerated() {
        return false;
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(float progress) {
        // Values above maxProgress are ignored and leave the old progress; there is no lower
        // bound.
        if (progress <= maxProgress) {
            this.progress = progress;
            invalidate();
        }
    }

    public float getProgress() {
        return progress;
    }

    public void startCharging() {
        charging = true;
        // The band restarts 16 dp below the bottom, half the reset depth, and then the first
        // redraw message is posted.
        waveOffset = -DensityUtils.dp2px(16);

        handler.sendEmptyMessage(0);
    }

    public void stopCharging() {
        charging = false;
    }

    public boolean isStarted() {
        return charging;
    }

    /**
     * The no-argument Handler uses the looper of the thread that builds the view. Message 0
     * redraws and, while charging, reschedules itself after 12 ms; message 1 does nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    invalidate();
                    if (charging) {
                        handler.sendEmptyMessageDelayed(0, 12);
                    }
                    break;
                case 1:
                    break;
                default:
                    break;
            }
        }
    };

    public void setBatteryColor(int batteryColor) {
        this.batteryColor = batteryColor;
    }
}
