/*
 * Shows short or long toast messages from any thread without the caller passing a Context, using
 * the application instance for resources and inflation. Each public show method ends in showText,
 * which posts a runnable to a main-looper Handler so that all toast building happens on the UI
 * thread. The runnable cancels any earlier toast, builds a new one from layout_toast, styles its
 * text and position, runs applyBackground on it, and then shows it. The static currentToast links
 * the runnable, cancel() and applyBackground; cancel() itself is not posted and runs on whatever
 * thread calls it.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.TextViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;

/**
 * 自定义Toast辅助类，允许代码中使用Toast, 不需要Context
 * <p>
 *      使用方法：showShort()，showLong()
 *      引入此辅助类以后，可以在任何地方使用showShort()等方法, 不需要另行传递Context进来，因为这里调用的时候使用的是Application的context
 * </p>
 */
public class ToastHelper {

    /**
     * ARGB literal with alpha 0xFE; tintColor starts at this same value and uses it as its marker
     * for "no tint".
     */
    private static int textColor = 0xFEFFFFFF;//默认的text颜色是白色
    private static boolean customBackground = false;

    private static Toast currentToast;
    private static int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    /**
     * The offsets are fixed when the class is first loaded, so DensityUtils.density must already
     * hold its value by then; for example, at density 2.0 the yOffset below is (int)(64 * 2.0 +
     * 0.5) = 128 px, and at 1.5 it is 96 px.
     */
    private static int xOffset = 0;
    //define 64dp as the default yOffset
    private static int yOffset = (int) (64 * DensityUtils.density
            + 0.5);
    /**
     * While backgroundResource equals this -1 marker, applyBackground skips setBackgroundResource
     * and moves on to the tint check.
     */
    private static int noColor = -1;// 默认情况下用户没有设定颜色，用-1表示
    private static int backgroundResource = noColor;
    //marker value meaning no tint color is set
    private static int tintColor = 0xFEFFFFFF;

    /**
     * Bound to the main looper, so posted work runs on the UI thread no matter which thread called
     * showText.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Show short toast message
     *
     * @param msg the message to be shown
     */
    public static void showShort(CharSequence msg) {
        showText(msg, Toast.LENGTH_SHORT);
    }

    /**
     * Show short toast message with resource id
     *
     * @param resId the resource id of the message to be shown
     */
    public static void showShort(int resId) {
        // The string is resolved on the caller's thread before anything is posted, so an unknown
        // id throws there as Resources.NotFoundException.
        showTextRes(resId, Toast.LENGTH_SHORT);
    }

    /**
     * Show long toast message
     *
     * @param msg the message to be shown
     */
    public static void showLong(CharSequence msg) {
        showText(msg, Toast.LENGTH_LONG);
    }

    /**
     * Cancel the current toast
     */
    public static void cancel() {
        // The null check makes repeated calls harmless, and clearing the field stops a later call
        // from cancelling the same toast again.
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }

    private static void showTextRes(int resId, int duration) {
        Context context = ApplicationEX.getInstance();
        // toString() drops any styling spans in the resource text, so only plain characters reach
        // the toast.
        String text = context.getResources().getText(resId).toString();
        showText(text, duration);
    }

    private static void showText(final CharSequence text, final int duration) {

        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // Removes the previous toast first, so a fast run of messages shows only the
                // newest one rather than queueing them all.
                cancel();
                Context context = ApplicationEX.getInstance();

                // makeText is used for the duration; its default view is then swapped for the
                // inflated layout.
                currentToast = Toast.makeText(context, text, duration);
                View toastRoot = LayoutInflater.from(context).inflate(
                        R.layout.layout_toast, null);
                currentToast.setView(toastRoot);
                // The layout must contain a TextView with id tv_toast, or this cast or the setText
                // call below fails.
                TextView tv = (TextView) toastRoot.findViewById(R.id.tv_toast);
                tv.setText(text);
                // This must stay before setTextColor, because a text appearance brings its own
                // color and would overwrite textColor if applied afterwards.
                TextViewCompat.setTextAppearance(tv, android.R.style.TextAppearance);
                tv.setTextColor(textColor);
                currentToast.setGravity(gravity, xOffset, yOffset);


                // Must follow setView, because applyBackground reads the root through
                // currentToast.getView().
                applyBackground(tv);
                currentToast.show();
            }
        });

    }

    /**
     * A background resource takes priority over a tint; if neither is set, the inflated layout
     * keeps its own backgrounds.
     */
    private static void applyBackground(TextView text) {
        View currentRoot = currentToast.getView();
        if (backgroundResource != noColor) {
            currentRoot.setBackgroundResource(backgroundResource);
            text.setBackgroundColor(Color.TRANSPARENT);
        } else if (tintColor != 0xFEFFFFFF) {
            Drawable currentDrawable = currentRoot.getBackground();
            Drawable toastDrawable = text.getBackground();
            if (currentDrawable != null && toastDrawable != null) {

                // SRC_IN keeps the drawable's shape and alpha but paints every visible pixel in
                // tintColor; the TextView's own background is then cleared so only the tinted root
                // shows.
                currentDrawable.setColorFilter(new PorterDuffColorFilter(
                        tintColor, PorterDuff.Mode.SRC_IN));
                text.setBackgroundColor(Color.TRANSPARENT);
            } else if (currentDrawable != null) {
                currentDrawable.setColorFilter(new PorterDuffColorFilter(
                        tintColor, PorterDuff.Mode.SRC_IN));
            } else if (toastDrawable != null) {
                toastDrawable.setColorFilter(new PorterDuffColorFilter(
                        tintColor, PorterDuff.Mode.SRC_IN));
            } else {
                // With no drawable to tint, the root is filled with a flat tintColor.
                currentRoot.setBackgroundColor(tintColor);
            }
        }
    }
}
