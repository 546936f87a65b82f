/*
 * Draws up to four translucent white circles that rise from the bottom centre and drift sideways.
 * A background thread, started on attach and interrupted on detach, wakes every 20 ms, sometimes
 * adds a bubble, moves every bubble and asks for a redraw. onDraw then paints a snapshot of the
 * shared list on the UI thread. Setting paused only stops new bubbles, so bubbles already on
 * screen keep rising until they reach the top.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.charge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class BubbleView extends View {
    // 最大和最小气泡半径
    private int maxRadius = 55;
    /**
     * Radii fall in [15, 54]: nextInt(55 - 15) gives 0 to 39, and 15 is added to that.
     */
    private int minRadius = 15;
    // 最大气泡个数
    private int maxBubbles = 4;
    // 每帧间隔(毫秒)
    private int frameDelay = 20;
    // 气泡最大速度
    private int maxSpeed = 20;
    // 气泡透明度
    private int bubbleAlpha = 51;

    private Paint paint;
    // The animation thread changes the list while onDraw copies it on the UI thread.
    private CopyOnWriteArrayList<Bubble> bubbles = new CopyOnWriteArrayList<Bubble>();
    private Random random = new Random();
    private Thread animThread;
    public boolean paused = false;

    /**
     * View-sized rectangle set in onSizeChanged; spawnBubble and moveBubbles read it, and it is
     * all zeros until the first size change.
     */
    private RectF bounds = new RectF();

    public BubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // 记录视图边界
        bounds.set(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBubbles(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startBubbleSync();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        endAll();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        // Alpha 51 of 255 makes every bubble about 20% opaque.
        paint.setAlpha(bubbleAlpha);
    }

    public void startBubbleSync() {
        // Any earlier thread is interrupted before the new one starts, and paused is cleared so
        // the new loop spawns bubbles again.
        endAll();
        paused = false;
        animThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Interrupting the thread makes this sleep throw InterruptedException,
                        // which ends the loop; an interrupt during the rest of the body is seen at
                        // the next sleep.
                        Thread.sleep(frameDelay);

                        if (!paused) {
                            // 创建新气泡
                            spawnBubble();
                        }
                        // 移动所有气泡
                        moveBubbles();

                        // 刷新视图显示
                        postInvalidate();
                    }

                } catch (InterruptedException e) {
                    System.out.println("Bubble线程结束");
                }
            }
        };

        animThread.start();
    }

    public void stopBubble() {
        // Only stops spawning; the thread keeps moving and redrawing the bubbles already on
        // screen.
        paused = true;
    }

    public void endAll() {
        paused = true;
        if (animThread == null) {
            return;
        }

        animThread.interrupt();
        animThread = null;
    }

    private void drawBubbles(Canvas canvas) {
        // Iterates a copy so the animation thread can add or remove bubbles while this paints.
        for (Bubble b : new ArrayList<Bubble>(bubbles)) {
            if (b == null)
                continue;
            canvas.drawCircle(b.x, b.y, b.radius, paint);
        }
    }

    private void spawnBubble() {
        // 保证最大气泡数限制
        if (bubbles.size() >= maxBubbles) {
            return;
        }
        // A bubble spawns on about 5% of frames: at one frame per 20 ms, that averages one new
        // bubble every 20 frames, about 0.4 s, while under the cap.
        if (random.nextFloat() < 0.95) {
            return;
        }

        // 创建新气泡
        Bubble b = new Bubble();
        int r = random.nextInt(maxRadius - minRadius) + minRadius;
        // Speed lies in [7, 27) pixels per frame.
        float speed = random.nextFloat() * maxSpeed + 7;
        b.radius = r;
        b.speed = speed;
        // 绘制位置
        b.x = bounds.centerX();
        // Starts centred horizontally, with its lower edge on the bottom of the view.
        b.y = bounds.bottom - r;

        // 横向速度(带方向)
        float drift = random.nextFloat() - 0.5f;
        // 避免横向速度为0
        while (drift == 0) {
            drift = random.nextFloat() - 0.5f;
        }
        // Drift lies in (-1, 1) pixels per frame and is never 0.
        b.drift = drift * 2;

        // 添加到气泡列表
        bubbles.add(b);
    }

    private void moveBubbles() {
        for (Bubble b : new ArrayList<Bubble>(bubbles)) {

            // 判断气泡头部是否触顶, 触顶则删除气泡
            if (b.y - b.speed <= bounds.top + b.radius) {
                bubbles.remove(b);
                continue;
            }

            int index = bubbles.indexOf(b);

            // 气泡横向漂移
            // 先判断下是否越界, 取临界值
            if (b.x + b.drift <= bounds.left + b.radius) {
                b.x = bounds.left + b.radius;
            } else if (b.x + b.drift >= bounds.right - b.radius) {
                b.x = bounds.right - b.radius;
            } else {
                b.x += b.drift;
            }

            // 气泡向上移动...
            b.y -= b.speed;

            // 通过索引, 更新数组中气泡信息
            bubbles.set(index, b);
        }
    }

    /**
     * State of one bubble, changed in place by the animation thread and read by onDraw.
     */
    private class Bubble {
        // 半径(像素),移动速度(像素/帧)
        int radius;
        float speed;
        float drift;
        // 位置坐标
        float x, y;
    }
}
