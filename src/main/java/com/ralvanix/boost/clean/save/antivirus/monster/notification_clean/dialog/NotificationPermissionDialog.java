/*
 * Shows a dialog over a transparent window in which a hand image moves up and pulses in scale,
 * after which the switch is turned on. Tapping the root layout or a close-system-dialogs broadcast
 * dismisses it. dismiss() unregisters the receiver that the constructor registers, so the given
 * context must stay valid until the dialog is dismissed.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.DensityUtils;

public class NotificationPermissionDialog extends AlertDialog {
    private ImageView handImage;
    private Switch switchView;
    private Context context;
    private int style;
    private CloseDialogReceiver receiver;


    public NotificationPermissionDialog(Context context) {
        this(context, 0);
    }

    /**
     * The style argument never reaches the window theme, which is always R.style.Transparent; it
     * only decides in initViews() whether the title text is replaced.
     */
    public NotificationPermissionDialog(Context context, int style) {
        super(context, R.style.Transparent);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        this.context = context;
        receiver = new CloseDialogReceiver();
        if (context != null) {
            // Catches home or recents presses so the overlay goes away with other system dialogs.
            // Registered here and unregistered by the first dismiss().
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        this.style = style;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notification_permission);
        initViews();
        playAnimation();
    }

    private void playAnimation() {
        // Lifts the hand by half of 40dp, that is 20dp, from its laid-out position.
        ObjectAnimator transition = ObjectAnimator.ofFloat(handImage, "translationY", 0, -DensityUtils.dp2px(40f) / 2).setDuration(500);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(handImage, "scaleX", 1f, 0.7f, 1f).setDuration(800);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(handImage, "scaleY", 1f, 0.7f, 1f).setDuration(800);
        AnimatorSet animatorSet = new AnimatorSet();
        // before() keeps returning the builder for the translation, so both scale animations start
        // together after the translation ends.
        animatorSet.play(transition).before(scaleX).before(scaleY);
        // The set's duration is applied to every child, so the translation also runs 800 ms
        // instead of the 500 ms given above.
        animatorSet.setDuration(800);
        animatorSet.start();
        // Attached after start(); only onAnimationEnd has a body, and it checks the switch once
        // the scales have finished.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                switchView.setChecked(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void initViews() {
        findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        handImage = (ImageView) findViewById(R.id.iv_hand);
        switchView = (Switch) findViewById(R.id.sw_show);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);

        // Style 0 formats the app name into the title string; any other style leaves the layout's
        // own title text.
        if (style == 0) {
            tvTitle.setText(context.getString(R.string.notification_perrmission_window_title, context.getString(R.string.app_name)));
        }
    }

    @Override
    public void dismiss() {
        // Nulling the receiver makes later dismiss() calls skip unregistering, since unregistering
        // the same receiver twice throws IllegalArgumentException.
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        super.dismiss();
    }

    private class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips dismissing when the dialog is not on screen, for example when the broadcast
            // arrives before show() was called.
            if (isShowing()) {
                dismiss();
            }
        }
    }

}
