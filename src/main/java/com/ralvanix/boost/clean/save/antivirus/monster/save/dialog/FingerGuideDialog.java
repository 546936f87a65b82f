/*
 * Shows a transparent dialog that loops a guide animation: a finger image scrolls a list, moves
 * onto an item and taps it, the item's inner view fades in, the finger moves to a switch that
 * turns on, and then everything fades out. When the window attaches, playIntroAnimation builds one
 * master AnimatorSet out of chained sub-sets and starts it. The master set's end listener puts
 * every view back to its first-frame state and starts the set again. Pressing back or tapping the
 * click layout plays a shrink, rotate and fade exit, then dismisses the dialog. A receiver for
 * ACTION_CLOSE_SYSTEM_DIALOGS is registered in the constructor and unregistered in dismiss.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.save.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.DensityUtils;

/**
 * 手指动画
 */

public class FingerGuideDialog extends AlertDialog{

    private Context context;
    /**
     * Set to true when the exit animation starts, so later back presses or taps do not start a
     * second one.
     */
    private boolean dismissing;
    /**
     * The looping master animation, built in playIntroAnimation and cancelled when the window
     * detaches.
     */
    private AnimatorSet animator;
    /**
     * Registered in the constructor and unregistered in dismiss. It is tied to the context passed
     * in, not to the window.
     */
    private final CloseReceiver closeReceiver;
    private ImageView fingerImage;
    private View listView, itemInside, clickView, clickCheckView, checkView,
            checkRoundView, mainLayout, clickLayout,itemView;

    public FingerGuideDialog(Context context) {
        super(context, R.style.Transparent);
        // A transparent window background means only the layout's own views are drawn.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        this.context = context;
        dismissing = false;
        this.closeReceiver = new CloseReceiver();
        // With a null context no receiver is registered, and dismiss checks context again before
        // it unregisters.
        if (context != null) {
            context.registerReceiver(closeReceiver,
                    new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_pc_guid_new);
        ((TextView) findViewById(R.id.txt_des)).setText(context.getResources().getString(R.string.txt_authority_powerboost));
        // Any tap on the click layout starts the same animated exit as the back key, not a plain
        // dismiss.
        findViewById(R.id.click_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    onBackPressed();
                }
            }
        });

        // playIntroAnimation reads these fields, so they must be bound here, before the window
        // attaches.
        bindViews();
    }

    private void bindViews() {
        fingerImage = findViewById(R.id.iv_finger);
        itemView = findViewById(R.id.my_item);
        clickView = findViewById(R.id.iv_click);
        clickCheckView = findViewById(R.id.iv_click_check);
        listView = findViewById(R.id.list);
        itemInside = findViewById(R.id.item_inside);
        checkView = findViewById(R.id.check);
        checkRoundView = findViewById(R.id.check_round);
        mainLayout = findViewById(R.id.dialog_main_layout);
        clickLayout = findViewById(R.id.click_layout);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        playIntroAnimation();
    }

    /**
     * Dismissal removes the window on the UI thread, whatever thread called dismiss. The loop
     * restarts from its end listener, so that goes before the cancel.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.removeAllListeners();
        animator.cancel();
    }

    private void playIntroAnimation() {
        animator = new AnimatorSet();
        // The finger's starting offsets are captured so that every later step, and the reset at
        // the end of each loop, can work relative to them.
        final float translationX = fingerImage.getTranslationX();
        final float translationY = fingerImage.getTranslationY();
        // The list and the finger both move up by this distance at the same time, so the finger
        // appears to drag the content.
        final int pxHeight = DensityUtils.dp2px(164);
        long duration = 1000L;
        AnimatorSet listItemOffsetSet = new AnimatorSet();
        ObjectAnimator listListAnim = ObjectAnimator.ofFloat(listView, "translationY",
                0, -pxHeight).setDuration(duration);

        ObjectAnimator fingerAnim = ObjectAnimator.ofFloat(fingerImage, "translationY",
                translationY, translationY - pxHeight).setDuration(duration);
        listItemOffsetSet.play(listListAnim).with(fingerAnim);
        listItemOffsetSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Highlights the target item once the scroll finishes. The loop's end listener
                // clears this background again.
                itemView.setBackground(getContext().getResources().getDrawable(R.drawable.item_guide_dialog_select));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        AnimatorSet moveAnim = new AnimatorSet();
        ObjectAnimator fingerMoveXAnim = ObjectAnimator.ofFloat(fingerImage, "translationX",
                translationX, translationX - DensityUtils.dp2px(62)).setDuration(duration);
        // Starts at the Y value where fingerAnim ended, so the finger does not jump. It moves 62
        // dp left and 77 dp down onto the item.
        ObjectAnimator fingerMoveYAnim = ObjectAnimator.ofFloat(fingerImage, "translationY",
                translationY - pxHeight, translationY - pxHeight + DensityUtils.dp2px(77)).setDuration(duration);
        moveAnim.play(fingerMoveXAnim).with(fingerMoveYAnim);
        moveAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The tap ring appears just as the finger arrives. circleAnim then grows it and
                // hides it.
                clickView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        AnimatorSet circleAnim = new AnimatorSet();
        // Scales the ring from 1 to 200 times its size over 500 ms, for the spreading tap effect.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(clickView, "scaleX", 1, 200).setDuration(500);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(clickView, "scaleY", 1, 200).setDuration(500);
        circleAnim.play(scaleXAnim).with(scaleYAnim);
        circleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clickView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        AnimatorSet toggleAnim = new AnimatorSet();
        ObjectAnimator listHideAnim = ObjectAnimator.ofFloat(listView, "alpha", 1, 0).setDuration(500);
        ObjectAnimator insideShowAnim = ObjectAnimator.ofFloat(itemInside, "alpha", 0, 1).setDuration(500);
        toggleAnim.play(listHideAnim).with(insideShowAnim);
        toggleAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The inner view must be visible before its alpha fades from 0 to 1, or the fade
                // could not be seen.
                itemInside.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps the list's layout space. The loop reset sets it back to VISIBLE.
                listView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        AnimatorSet fingerResetSet = new AnimatorSet();
        ObjectAnimator fingerResetXAnim = ObjectAnimator.ofFloat(fingerImage, "translationX",
                translationX - DensityUtils.dp2px(62), translationX).setDuration(duration);
        // X returns to the start while Y goes up another 56 dp. Net Y is translationY − 164 + 77 −
        // 56 dp, which is 143 dp above the start.
        ObjectAnimator fingerResetYAnim = ObjectAnimator.ofFloat(fingerImage, "translationY",
                translationY - pxHeight + DensityUtils.dp2px(77),
                translationY - pxHeight + DensityUtils.dp2px(77) - DensityUtils.dp2px(56)).setDuration(duration);
        fingerResetSet.play(fingerResetXAnim).with(fingerResetYAnim);
        fingerResetSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The switch's tap overlay appears when the finger reaches it, and switchOpenAnim
                // then expands it.
                clickCheckView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        AnimatorSet switchOpenAnim = new AnimatorSet();
        ObjectAnimator moveAnim1 = ObjectAnimator.ofFloat(clickCheckView, "scaleX", 1, 56).setDuration(300);
        ObjectAnimator moveAnim2 = ObjectAnimator.ofFloat(clickCheckView, "scaleY", 1, 56).setDuration(300);
        // Slides the switch knob 16 dp to the right while the overlay expands, so it looks like a
        // toggle turning on.
        ObjectAnimator moveAnim3 = ObjectAnimator.ofFloat(checkRoundView, "translationX",
                0, DensityUtils.dp2px(16)).setDuration(300);
        switchOpenAnim.play(moveAnim1).with(moveAnim2).with(moveAnim3);
        switchOpenAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                checkRoundView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After the slide, the knob and overlay are hidden and the switch background
                // becomes the "on" drawable. The loop reset turns it back to "off".
                clickCheckView.setVisibility(View.GONE);
                checkView.setBackgroundResource(R.drawable.setting_on);
                checkRoundView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        AnimatorSet restoreSet = new AnimatorSet();
        ObjectAnimator restoreAnim1 = ObjectAnimator.ofFloat(itemInside, "alpha", 1, 0).setDuration(500);
        ObjectAnimator restoreAnim2 = ObjectAnimator.ofFloat(fingerImage, "alpha", 1, 0).setDuration(500);
        // Holds the "on" state for 700 ms. Then the finger fades out, and after that the inner
        // view fades out.
        restoreSet.setStartDelay(700);
        restoreSet.play(restoreAnim2).before(restoreAnim1);
        restoreSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Chains the six stages one after another. One loop lasts 1000 + 1000 + 500 + 500 + 1000 +
        // 300 + 700 delay + 500 + 500 = 6000 ms.
        animator.play(listItemOffsetSet).before(moveAnim);
        animator.play(moveAnim).before(circleAnim);
        animator.play(circleAnim).before(toggleAnim);
        animator.play(toggleAnim).before(fingerResetSet);
        animator.play(fingerResetSet).before(switchOpenAnim);
        animator.play(switchOpenAnim).before(restoreSet);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets the finger position, alphas, backgrounds and visibilities to the
                // first-frame state, so the next pass starts from the same picture.
                listView.clearAnimation();
                fingerImage.clearAnimation();
                itemInside.clearAnimation();
                clickView.clearAnimation();
                clickCheckView.clearAnimation();

                listView.setTranslationX(listView.getTranslationX());
                listView.setTranslationY(listView.getTranslationY());
                fingerImage.setTranslationX(translationX);
                fingerImage.setTranslationY(translationY);
                itemView.setBackground(null);
                fingerImage.setAlpha(1f);
                listView.setAlpha(1f);
                itemInside.setAlpha(1f);
                checkView.setBackgroundResource(R.drawable.setting_off);

                listView.setVisibility(View.VISIBLE);
                itemInside.setVisibility(View.GONE);
                clickCheckView.setVisibility(View.GONE);
                clickView.setVisibility(View.GONE);
                fingerImage.setVisibility(View.VISIBLE);

                // Restarting from its own end listener makes the animation repeat with no end.
                // Only onDetachedFromWindow breaks the loop, by removing listeners before it
                // cancels.
                animator.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public void onBackPressed() {
        if (isShowing() && !dismissing) {
            // Detaching the tap handler, together with the dismissing flag, keeps further taps
            // from re-entering the exit.
            clickLayout.setOnClickListener(null);
            dismissing = true;
            AnimatorSet restoreSet = new AnimatorSet();
            // The pivot is the right edge at half the height, so the shrink and rotation collapse
            // the panel toward the right side.
            mainLayout.setPivotX(mainLayout.getWidth());
            mainLayout.setPivotY(mainLayout.getHeight() / 2);
            AnimatorSet animSet = new AnimatorSet();
            AnimatorSet sSet = new AnimatorSet();
            ObjectAnimator sXAnim1 = ObjectAnimator.
                    ofFloat(mainLayout, "scaleX", 1f, 1.05f).setDuration(200);
            ObjectAnimator sYAnim1 = ObjectAnimator.
                    ofFloat(mainLayout, "scaleY", 1f, 1.05f).setDuration(200);
            sSet.play(sXAnim1).with(sYAnim1);

            ObjectAnimator sXAnim2 = ObjectAnimator
                    .ofFloat(mainLayout, "scaleX", 1.05f, 0f).setDuration(500);
            ObjectAnimator sYAnim2 = ObjectAnimator
                    .ofFloat(mainLayout, "scaleY", 1.05f, 0f).setDuration(500);
            ObjectAnimator rotateAnim = ObjectAnimator
                    .ofFloat(mainLayout, "rotation", 0f, -22.5f).setDuration(500);
            // Fades the dimmed backdrop from a fixed ARGB color to transparent. Without
            // ArgbEvaluator, ofInt would interpolate the packed int as a number and produce wrong
            // colors along the way.
            ObjectAnimator bgColorAnim = ObjectAnimator.ofInt(findViewById(R.id.click_layout),
                    "backgroundColor", 0xe6232c3d,
                    getContext().getResources().getColor(R.color.transparent));
            bgColorAnim.setEvaluator(new ArgbEvaluator());
            bgColorAnim.setDuration(700);

            // First a 200 ms grow to 1.05, then a 500 ms shrink to 0 with a −22.5° rotation. That
            // makes 700 ms, the same as the backdrop fade.
            animSet.play(sXAnim2).with(sYAnim2).with(rotateAnim).after(sSet);
            restoreSet.play(animSet).with(bgColorAnim);
            // The set passes this interpolator to its child animations, so the whole exit speeds
            // up toward the end.
            restoreSet.setInterpolator(new AccelerateInterpolator());
            restoreSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The close-dialogs receiver may already have dismissed the dialog while the
                    // exit was still playing.
                    if (isShowing()) {
                        dismiss();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            restoreSet.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every dismiss call, whichever path triggered it: the exit animation, the
        // receiver or outside code.
        if (closeReceiver != null && context != null) {
            context.unregisterReceiver(closeReceiver);
        }
    }

    private class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A system close-dialogs broadcast dismisses at once and skips the exit animation.
            if (isShowing()) {
                dismiss();
            }
        }
    }
}
