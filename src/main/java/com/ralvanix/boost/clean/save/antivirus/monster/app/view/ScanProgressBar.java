/*
 * Draws a scan inside an oval: a gradient fill grows down from the top to a depth set by progress
 * out of maxProgress, and a scan-line bitmap rides just above the fill's lower edge. onMeasure
 * records the size and bounds, and onDraw does nothing until that has happened. The gradient and
 * the oval clip are made once, on the first draw that has bounds.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.clean.junk.cleaner.fast.master.R;

public class ScanProgressBar extends View {
    private float maxProgress = 100.0f;

    private float progress = 0.0f;

    private float viewWidth;

    private float viewHeight;

    private Paint paint;

    private Bitmap scanLineBitmap;

    private boolean scanLineVisible;

    private int scanLineHeight;

    private int[] gradientColors;

    private LinearGradient gradient;

    private Path clipPath;

    private RectF bounds;

    public ScanProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        clipPath = new Path();

        initResources(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        bounds = new RectF(0.0f, 0.0f, viewWidth, viewHeight);
    }

    private void initResources(Context context) {
        scanLineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scan_line);
        scanLineHeight = scanLineBitmap.getHeight();

        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.btn_green));
        paint.setStyle(Paint.Style.FILL);

        gradientColors = new int[]{
                context.getResources().getColor(R.color.color_00F7FB_100),
                context.getResources().getColor(R.color.color_00F7FB_43),
                context.getResources().getColor(R.color.color_00F7FB)};

        scanLineVisible = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bounds == null) {
            return;
        }

        if (gradient == null) {
            // The gradient runs from bottom to top: the first entry of gradientColors sits at the
            // bottom edge and the last at the top.
            gradient = new LinearGradient(viewWidth, viewHeight, viewWidth, 0f, gradientColors, null, Shader.TileMode.CLAMP);
            paint.setShader(gradient);

            // The oval is added only once, so it keeps the size seen on that first draw.
            clipPath.addOval(bounds, Path.Direction.CCW);
        }

        final float y;
        // E.g. height 300 and progress 40 give a fill from 0 to 120. The bitmap's top then sits at
        // 120 minus its height, so its bottom edge meets the fill.
        final float progressPercent = progress / maxProgress;

        canvas.clipRect(bounds);
        canvas.clipPath(clipPath, Region.Op.INTERSECT);
        // The flag controls only the gradient fill; the bitmap is drawn either way. showScanLine
        // does not invalidate, so a change shows on the next redraw.
        if (scanLineVisible) {
            canvas.drawRect(0, 0, viewWidth, viewHeight * progressPercent, paint);
        }

        y = viewHeight * progressPercent;
        canvas.drawBitmap(scanLineBitmap, 0f, y - scanLineHeight, paint);
    }


    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void showScanLine(boolean visible) {
        scanLineVisible = visible;
    }

    public void setScanLine(int drawableId) {
        scanLineBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
    }
}
