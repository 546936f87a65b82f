/*
 * Each object renders the template drawable once into its own bitmap. Every drawObject call then
 * moves it by its speed along its current angle and draws that bitmap there. Position, speed and
 * angle belong to each object, while the Builder, its drawable and the static Random are shared by
 * every object built from them.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.cooler.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.Random;

/**
 * One falling object (a snowflake) of a FallingView. The Builder is the shared template; each
 * object takes its own speed, size and wind from it, falls by that speed along the wind angle,
 * and starts again above the top once it has left the view.
 */
public class FallingObject {
    private static final int DEFAULT_SPEED = 10;
    private static final int DEFAULT_SIZE = 32;
    private static final int DEFAULT_WIND = 10;
    // Largest change of the wind angle per frame, in degrees, when the wind changes.
    private static final float WIND_STEP = 1f;

    private static final Random random = new Random();

    /**
     * The template's values are read again on every reset, so changing the Builder later affects
     * drops when they restart.
     */
    Builder config;

    private int parentWidth;
    private int parentHeight;
    private float presentX;
    private float presentY;
    private float presentSpeed;
    private float angle;
    private Bitmap bitmap;

    private FallingObject(Builder config) {
        this.config = config;
    }

    public FallingObject(Builder config, int parentWidth, int parentHeight) {
        this.config = config;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        // With randomSize the scale runs from 0.4 up to just under 1.0. For example, a 32 px
        // template at scale 0.7 gives 22.4, which is cut to 22 px.
        float scale = config.randomSize ? 0.4f + random.nextFloat() * 0.6f : 1f;
        // Kept at 1 px or more, since Bitmap.createBitmap throws on a zero size.
        int width = Math.max(1, (int) (config.width * scale));
        int height = Math.max(1, (int) (config.height * scale));
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The drawable is shared, so its bounds are set again for each object before it is drawn
        // into that object's bitmap.
        config.drawable.setBounds(0, 0, width, height);
        config.drawable.draw(new Canvas(bitmap));
        // reset picks speed, angle and x. Its above-the-top y is then replaced, so with
        // parentHeight 1000 and a 32 px bitmap the first y falls between -32 and 967.
        reset();
        // The first drop starts anywhere in the view so the screen fills at once.
        presentY = random.nextInt(Math.max(1, parentHeight)) - bitmap.getHeight();
    }

    private void reset() {
        // randomSpeed scales speed by 0.5 up to just under 1.5, so speed 10 gives 5 to just under
        // 15 px per frame.
        presentSpeed = config.randomSpeed ? config.speed * (0.5f + random.nextFloat()) : config.speed;
        // randomWind picks any angle between -windLevel and windLevel, so level 10 gives -10 to 10
        // degrees; without it every drop uses windLevel itself.
        angle = config.randomWind ? (random.nextFloat() * 2f - 1f) * config.windLevel : config.windLevel;
        // The bound is at least 1, because nextInt throws on zero.
        presentX = random.nextInt(Math.max(1, parentWidth));
        presentY = -bitmap.getHeight();
    }

    public void drawObject(Canvas canvas) {
        if (config.windChanges) {
            // The angle does a random walk of up to WIND_STEP degrees per frame and is clamped to
            // plus or minus windLevel. For example, with windLevel 10, angle 9.6 plus a step of
            // 0.8 gives 10.4, which is clamped to 10.
            angle += (random.nextFloat() * 2f - 1f) * WIND_STEP;
            angle = Math.max(-config.windLevel, Math.min(config.windLevel, angle));
        }
        // Angle 0 is straight down and positive angles drift right. For example, speed 10 at 30
        // degrees moves x by 10 * sin 30 = 5 and y by about 8.66.
        double radians = Math.toRadians(angle);
        presentX += (float) (presentSpeed * Math.sin(radians));
        presentY += (float) (presentSpeed * Math.cos(radians));
        // A drop past the bottom, or fully off the left or right side, restarts above the top with
        // a new speed, angle and column. The check runs after the move, so the drop is drawn at
        // its restarted place in the same frame.
        if (presentY > parentHeight || presentX < -bitmap.getWidth() || presentX > parentWidth) {
            reset();
        }
        canvas.drawBitmap(bitmap, presentX, presentY, null);
    }

    public static final class Builder {
        private final Drawable drawable;
        private int speed = DEFAULT_SPEED;
        private boolean randomSpeed;
        private int width;
        private int height;
        private boolean randomSize;
        private int windLevel = DEFAULT_WIND;
        private boolean randomWind;
        private boolean windChanges;

        public Builder(Drawable drawable) {
            this.drawable = drawable;
            // A drawable with no intrinsic size reports -1 and falls back to 32 x 32.
            width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
            height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
        }

        /**
         * With randomSpeed, this speed is the middle of the range each drop picks from.
         */
        public Builder setSpeed(int speed, boolean randomSpeed) {
            this.speed = speed;
            this.randomSpeed = randomSpeed;
            return this;
        }

        /**
         * With randomSize, width and height are the largest size, and each drop is scaled down
         * from it.
         */
        public Builder setSize(int width, int height, boolean randomSize) {
            this.width = width;
            this.height = height;
            this.randomSize = randomSize;
            return this;
        }

        /**
         * level is the largest angle from straight down, in degrees.
         */
        public Builder setWind(int level, boolean randomWind, boolean windChanges) {
            this.windLevel = level;
            this.randomWind = randomWind;
            this.windChanges = windChanges;
            return this;
        }

        public FallingObject build() {
            return new FallingObject(this);
        }
    }
}
