/*
 * Shows a full-screen battery-cleaning overlay in its own system window, inflated from a layout
 * and attached through the WindowManager. Callers construct it, call addView to attach it, then
 * repeatedly call updateView, startRemoveAnimation and updateProgressText to slide app icons in
 * and out while a count advances, and finally call removeView. Two endlessly repeating animators
 * run meanwhile: a sweeping scan bar and a spinning layout. The left button only raises the public
 * dismissed flag, which callers poll.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.save.battery2;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.app.view.ScanProgressBar;
import com.ralvanix.boost.clean.save.antivirus.monster.save.model.SortableItem;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.AppUtils;

public class BatteryCleanOverlay {

    /**
     * Kept for removeView; addView looks the same service up again locally.
     */
    WindowManager windowManager;
    View rootView;
    /**
     * Set only by the left button's click listener and never read inside this class.
     */
    public boolean dismissed = false;

    ScanProgressBar scanProgressBar;
    RelativeLayout animationLayout;
    ImageView appIcon;
    TextView progressText;
    RelativeLayout leftButton;
    TextView titleText;

    /**
     * Created lazily once and kept; rotateAnimator is assigned a new instance on each
     * startRotateAnimation call.
     */
    ValueAnimator scanAnimator;
    ValueAnimator rotateAnimator;


    /**
     * Only constructs the overlay; nothing appears until addView is called on the result.
     */
    public static BatteryCleanOverlay start(Context context) {
        return new BatteryCleanOverlay(context);
    }

    public BatteryCleanOverlay(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Inflated with no parent, so its size comes solely from the LayoutParams passed to
        // addView.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_battery_clean, null, false);
        scanProgressBar = (ScanProgressBar) rootView.findViewById(R.id.scan_progress_bar);
        animationLayout = (RelativeLayout) rootView.findViewById(R.id.rlv_battery_clean_animation);
        appIcon = (ImageView) rootView.findViewById(R.id.iv_app_icon);
        progressText = (TextView) rootView.findViewById(R.id.tv_clean_progress);
        leftButton = (RelativeLayout) rootView.findViewById(R.id.btn_left);
        // The click removes nothing and stops nothing itself; removeView must still be called.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissed = true;
            }
        });
        titleText = (TextView) rootView.findViewById(R.id.tv_title);

        titleText.setText(R.string.battery_saver);
    }

    public BatteryCleanOverlay addView(Context context, SortableItem item) {
        try {
            // Runs before the window is attached, so if attaching throws, the scan animator is
            // still running until removeView cancels it.
            startScanAnimation();
            // Toast/phone window without overlay permission on M+, system error window otherwise,
            // application overlay on O+
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    ? WindowManager.LayoutParams.TYPE_TOAST
                    : WindowManager.LayoutParams.TYPE_PHONE;
            // For example, on API 23 without overlay permission the type stays TYPE_TOAST, while
            // on API 23 with permission it becomes TYPE_SYSTEM_ERROR. On API 26 and later, the
            // next check replaces either choice.
            if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) {
                type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }

            WindowManager.LayoutParams layoutParams;
            // Not focusable, so key input keeps going to whatever is underneath, while
            // MATCH_PARENT on both axes covers the whole screen.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

            // This flag exists only from Lollipop on, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            }

            WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(rootView, layoutParams);

            startRotateAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }


    private void startRotateAnimation() {
        // A linear sweep from 0 to 360 over 2000 ms that restarts forever gives one full turn
        // every two seconds.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 360);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                animationLayout.setRotation(value);
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(Animation.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setDuration(2000);
        valueAnimator.start();
        rotateAnimator = valueAnimator;
    }

    public void startScanAnimation() {
        // The null check makes repeated calls no-ops. Because removeView cancels but keeps the
        // instance, a later call does not restart it.
        if (scanAnimator == null) {
            // Three values split the 2000 ms evenly: the value climbs from -10 to 110 in the first
            // second and falls back in the next, for example reaching 50 at 500 ms. Values outside
            // 0–100 are passed to the bar as they are.
            scanAnimator = ValueAnimator.ofFloat(-10, 110, -10);
            scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    scanProgressBar.setProgress(value);
                }
            });
            scanAnimator.setInterpolator(new LinearInterpolator());
            scanAnimator.setRepeatCount(Animation.INFINITE);
            scanAnimator.setRepeatMode(ValueAnimator.RESTART);
            scanAnimator.setDuration(2000);
            scanAnimator.start();
        }
    }

    public void updateView(SortableItem item, Animation.AnimationListener listener) {
        // Clears the grayscale filter left by startRemoveAnimation, so the next icon shows in
        // colour.
        appIcon.setVisibility(View.GONE);
        appIcon.setColorFilter(null);
        appIcon.setImageDrawable(AppUtils.getDrawable(appIcon.getContext(), item.title));

        // Moves from one full parent width to the right back to its laid-out spot in 1000 ms. The
        // listener lets the caller chain the next step when it ends.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f
        );
        animation.setAnimationListener(listener);
        animation.setDuration(1000);
        appIcon.startAnimation(animation);
        appIcon.setVisibility(View.VISIBLE);
    }

    public void startRemoveAnimation(Animation.AnimationListener listener) {
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 turns the icon grayscale before it leaves.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        appIcon.setColorFilter(filter);

        // Slides one full parent width to the left. Fill-after keeps it off-screen after the end,
        // until updateView starts a new animation.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f
        );
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        animation.setDuration(1000);
        appIcon.startAnimation(animation);
        appIcon.setVisibility(View.VISIBLE);
    }

    public void updateProgressText(int progress, int all) {
        String format = progressText.getContext().getString(R.string.battery_clean_count);
        // Fills the resource's placeholders with progress and then all, for example 3 and 10.
        format = String.format(format, progress, all);
        progressText.setText(format);
    }

    public void removeView() {
        // Both animators repeat forever; they end with the window.
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // WindowManager throws if the view is not attached, for instance after a failed addView or
        // a second removeView, so the error is caught and printed.
        try {
            if (windowManager != null && rootView != null) {
                windowManager.removeView(rootView);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
