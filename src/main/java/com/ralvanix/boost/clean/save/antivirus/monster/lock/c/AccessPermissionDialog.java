/*
 * A transparent AlertDialog that loops a guide animation: a finger image scrolls a list, taps an
 * item, then flips a toggle on, and everything resets and repeats. The constructor registers a
 * receiver for ACTION_CLOSE_SYSTEM_DIALOGS, and dismiss unregisters it, so that broadcast closes
 * the dialog. onCreate inflates the layout and binds every animated view through initViews;
 * onAttachedToWindow then builds and starts the loop, which reads those fields, so onCreate must
 * run first. Tapping the outer layout or pressing Back plays a scale, rotate and fade exit
 * animation that ends in dismiss. The dismissing flag stops that exit from being started twice.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.c;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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

public class AccessPermissionDialog extends AlertDialog {
    private Context context;
    private View dialogMainLayout;
    private View clickLayout;
    /**
     * Set once the exit animation begins and never cleared, so onBackPressed returns early for
     * every later tap or Back press instead of stacking more exit animations.
     */
    private boolean dismissing;
    /**
     * Kept in a final field so dismiss unregisters the same instance the constructor registered.
     */
    private final DismissReceiver receiver;

    public AccessPermissionDialog(Context context) {
        super(context, R.style.Transparent);
        // A transparent window background leaves only the inflated layout visible; the null check
        // skips this when no window is available.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        this.context = context;
        dismissing = false;
        receiver = new DismissReceiver();
        // With a null context, no receiver is registered; dismiss checks the same condition so it
        // never unregisters one that was not registered.
        if (context != null) {
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_access_permission);

        ((TextView) findViewById(R.id.txt_des)).setText(context.getResources().getString(R.string.dialog_access_title));

        // Taps on the outer layout go through onBackPressed, so touch and Back share one animated
        // exit.
        findViewById(R.id.click_layout)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isShowing()) {
                            onBackPressed();
                        }
                    }
                });
        // Must follow setContentView because findViewById needs the inflated layout, and must run
        // before the window attaches because startShowAnimation uses every bound field.
        initViews();
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach builds a fresh AnimatorSet and assigns it to animatorSet, which
        // onDetachedFromWindow then cancels.
        startShowAnimation();
    }

    /**
     * Ends the guide loop with the window: its end listener would otherwise start it again.
     */
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animatorSet.removeAllListeners();
        animatorSet.cancel();
    }


    // Looping guide animation: scroll the list, tap the item, then switch the toggle on
    private void startShowAnimation() {

        // Stages are built as separate sets, then chained on this one at the end of the method.
        animatorSet = new AnimatorSet();

        // The finger's starting offsets are captured once per build; all later keyframes are
        // absolute values from this origin, and the loop's end listener restores it, so every
        // cycle starts from the same spot.
        final float originX = fingerImage.getTranslationX();
        final float originY = fingerImage.getTranslationY();
        // The scroll distance shared by the list and the finger: both move by exactly this amount
        // over the same 1000 ms, so the finger appears to drag the list.
        final int height = DensityUtils.dp2px(164);

        AnimatorSet scrollList = new AnimatorSet();
        ObjectAnimator list_move = ObjectAnimator.ofFloat(list, "translationY", new float[]{0, -height}).setDuration(1000);

        ObjectAnimator fingerFirst_move = ObjectAnimator.ofFloat(fingerImage, "translationY", new float[]{originY, originY - height}).setDuration(1000);

        scrollList.play(list_move).with(fingerFirst_move);
        scrollList.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Highlights the target item only once the scroll has finished; the loop reset
                // clears it again with a null background.
                myItem.setBackground(
                        getContext().getResources().getDrawable(R.drawable.item_guide_dialog_select));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet move2Btn = new AnimatorSet();
        // Continues from where the scroll left the finger: relative to the origin it goes from (0,
        // -164dp) to (-62dp, -164dp + 77dp = -87dp), landing on the item.
        ObjectAnimator finger2_moveX = ObjectAnimator.ofFloat(fingerImage, "translationX", new float[]{originX, originX - DensityUtils.dp2px(62)}).setDuration(1000);
        ObjectAnimator finger2_moveY = ObjectAnimator.ofFloat(fingerImage, "translationY", new float[]{originY - height, originY - height + DensityUtils.dp2px(77)}).setDuration(1000);
        move2Btn.play(finger2_moveX).with(finger2_moveY);
        move2Btn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The tap circle appears only when the finger arrives; the next stage grows it and
                // hides it again.
                clickView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet enlargeCircleSet = new AnimatorSet();
        // Grows the tap circle from 1x to 200x in 500 ms as a ripple, then its end listener sets
        // it to GONE.
        ObjectAnimator circleScaleX = ObjectAnimator.ofFloat(clickView, "scaleX", new float[]{1, 200}).setDuration(500);
        ObjectAnimator circleScaleY = ObjectAnimator.ofFloat(clickView, "scaleY", new float[]{1, 200}).setDuration(500);
        enlargeCircleSet.play(circleScaleX).with(circleScaleY);
        enlargeCircleSet.addListener(new Animator.AnimatorListener() {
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

        AnimatorSet check_move = new AnimatorSet();
        // Crossfades the list out and the inner page in. itemInside is made VISIBLE at the start
        // because the loop reset leaves it GONE, and the list ends INVISIBLE, which keeps its
        // layout space.
        ObjectAnimator list_alpha = ObjectAnimator.ofFloat(list, "alpha", new float[]{1, 0}).setDuration(500);
        ObjectAnimator itemInside_alpha = ObjectAnimator.ofFloat(itemInside, "alpha", new float[]{0, 1}).setDuration(500);
        check_move.play(list_alpha).with(itemInside_alpha);
        check_move.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                itemInside.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                list.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet move2Inside = new AnimatorSet();
        // Returns the finger's X to the origin and lifts it another 56dp: Y goes from -87dp to
        // -143dp relative to the origin, onto the toggle.
        ObjectAnimator finger3_moveX = ObjectAnimator.ofFloat(fingerImage, "translationX", new float[]{originX - DensityUtils.dp2px(62), originX}).setDuration(1000);
        ObjectAnimator finger3_moveY = ObjectAnimator.ofFloat(fingerImage, "translationY", new float[]{originY - height + DensityUtils.dp2px(77), originY - height + DensityUtils.dp2px(77) - DensityUtils.dp2px(56)}).setDuration(1000);
        move2Inside.play(finger3_moveX).with(finger3_moveY);
        move2Inside.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clickCheckView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet enlargeSet = new AnimatorSet();
        // Second tap: the circle grows to 56x in 300 ms while checkRound slides 16dp. At the end,
        // the circle and knob are hidden and the toggle background switches to its on drawable.
        ObjectAnimator enlargeX = ObjectAnimator.ofFloat(clickCheckView, "scaleX", new float[]{1, 56}).setDuration(300);
        ObjectAnimator enlargeY = ObjectAnimator.ofFloat(clickCheckView, "scaleY", new float[]{1, 56}).setDuration(300);
        ObjectAnimator checkRound_move = ObjectAnimator.ofFloat(checkRound, "translationX", new float[]{0, DensityUtils.dp2px(16)}).setDuration(300);

        enlargeSet.play(enlargeX).with(enlargeY).with(checkRound_move);
        enlargeSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                checkRound.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                clickCheckView.setVisibility(View.GONE);
                check.setBackgroundResource(R.drawable.setting_on);
                checkRound.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet fadeOutAll = new AnimatorSet();
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(itemInside, "alpha", new float[]{1, 0}).setDuration(500);
        ObjectAnimator fadeOut1 = ObjectAnimator.ofFloat(fingerImage, "alpha", new float[]{1, 0}).setDuration(500);
        // A 700 ms pause lets the switched-on toggle stay visible. Then the finger fades and, only
        // after it, the inner page (before() orders them).
        fadeOutAll.setStartDelay(700);
        fadeOutAll.play(fadeOut1).before(fadeOut);
        fadeOutAll.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Each play(a).before(b) makes b start when a ends, giving a strict sequence: 1000 + 1000
        // + 500 + 500 + 1000 + 300 + (700 + 500 + 500) = 6000 ms per loop.
        animatorSet.play(scrollList).before(move2Btn);
        animatorSet.play(move2Btn).before(enlargeCircleSet);
        animatorSet.play(enlargeCircleSet).before(check_move);
        animatorSet.play(check_move).before(move2Inside);
        animatorSet.play(move2Inside).before(enlargeSet);
        animatorSet.play(enlargeSet).before(fadeOutAll);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Reset all views to their initial state and restart the loop
                list.clearAnimation();
                fingerImage.clearAnimation();
                itemInside.clearAnimation();
                clickView.clearAnimation();
                clickCheckView.clearAnimation();

                list.setTranslationX(list.getTranslationX());
                list.setTranslationY(list.getTranslationY());
                // Puts the finger back at the captured origin. The next cycle's keyframes start
                // from these absolute values, so without this the finger would jump.
                fingerImage.setTranslationX(originX);
                fingerImage.setTranslationY(originY);
                myItem.setBackground(null);
                fingerImage.setAlpha(1.0f);
                list.setAlpha(1.0f);
                itemInside.setAlpha(1.0f);
                // Toggle goes back to the off drawable so the next cycle can show it switching on
                // again.
                check.setBackgroundResource(R.drawable.setting_off);

                // Undoes the visibility changes made by the stage listeners: the list returns, and
                // the inner page and both tap circles are hidden.
                list.setVisibility(View.VISIBLE);
                itemInside.setVisibility(View.GONE);
                clickCheckView.setVisibility(View.GONE);
                clickView.setVisibility(View.GONE);
                fingerImage.setVisibility(View.VISIBLE);
                // Restarting from inside onAnimationEnd makes the loop endless; only
                // onDetachedFromWindow stops it by removing this listener before cancelling.
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }


    @Override
    public void onBackPressed() {
        if (!isShowing() || dismissing) {
            return;
        }
        // Dropping the click listener stops taps during the exit animation from calling back into
        // this method.
        clickLayout.setOnClickListener(null);
        dismissing = true;
        AnimatorSet dismissAnim = new AnimatorSet();
        // Pivot at the right edge and vertical centre, so the shrink and the -22.5 degree rotation
        // swing the layout toward that point.
        dialogMainLayout.setPivotX(dialogMainLayout.getWidth());
        dialogMainLayout.setPivotY(dialogMainLayout.getHeight() / 2);
        AnimatorSet bounceOut = new AnimatorSet();
        AnimatorSet scaleUp = new AnimatorSet();
        // Exit: grow to 1.05x in 200 ms, then shrink to 0 while rotating in 500 ms. Meanwhile the
        // backdrop colour fades over 700 ms, which equals 200 + 500, so both finish together.
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(dialogMainLayout, "scaleX", new float[]{1f, 1.05f}).setDuration(200);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(dialogMainLayout, "scaleY", new float[]{1f, 1.05f}).setDuration(200);
        scaleUp.play(scaleUpX).with(scaleUpY);
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(dialogMainLayout, "scaleX", new float[]{1.05f, 0}).setDuration(500);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(dialogMainLayout, "scaleY", new float[]{1.05f, 0}).setDuration(500);
        ObjectAnimator scaleDownR = ObjectAnimator.ofFloat(dialogMainLayout, "rotation", new float[]{0, -22.5f}).setDuration(500);
        ObjectAnimator colorAnim = ObjectAnimator.ofInt(
                findViewById(R.id.click_layout), "backgroundColor", new int[]{0xe6232c3d, getContext().getResources().getColor(R.color.transparent)});
        // ArgbEvaluator interpolates each colour channel separately; the default int evaluator
        // would step through the packed integer and produce unrelated colours.
        colorAnim.setEvaluator(new ArgbEvaluator());
        colorAnim.setDuration(700);
        bounceOut.play(scaleDownX).with(scaleDownY).with(scaleDownR).after(scaleUp);
        dismissAnim.play(bounceOut).with(colorAnim);
        // Set on the parent, the interpolator is applied to every child animator, so each phase
        // accelerates.
        dismissAnim.setInterpolator(new AccelerateInterpolator());
        dismissAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The dialog may already have been closed, for example by the broadcast receiver,
                // before the exit animation ends.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        dismissAnim.start();
    }


    /**
     * Binds the views used by both animations; the results are only valid after setContentView in
     * onCreate.
     */
    private void initViews() {
        fingerImage = (ImageView) findViewById(R.id.iv_finger);
        myItem = findViewById(R.id.my_item);
        clickView = findViewById(R.id.iv_click);
        clickCheckView = findViewById(R.id.iv_click_check);
        list = findViewById(R.id.list);
        itemInside = findViewById(R.id.item_inside);
        check = findViewById(R.id.check);
        checkRound = findViewById(R.id.check_round);
        dialogMainLayout = findViewById(R.id.dialog_main_layout);
        clickLayout = findViewById(R.id.click_layout);
    }

    /**
     * Null until the window attaches and startShowAnimation assigns it.
     */
    private AnimatorSet animatorSet;
    private View myItem;
    private View clickView;
    private View clickCheckView;
    private View list;
    private View itemInside;
    private View check;
    private View checkRound;
    private ImageView fingerImage;

    /**
     * Closes the dialog immediately, with no exit animation, when the broadcast arrives while it
     * is showing.
     */
    private class DismissReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isShowing()) {
                dismiss();
            }
        }
    }

    /**
     * Also releases the receiver registered in the constructor, so every dismissal path
     * unregisters it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
