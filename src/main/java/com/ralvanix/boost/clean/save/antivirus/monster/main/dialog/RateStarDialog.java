/*
 * Shows a star-rating prompt whose five stars appear one by one, followed by a pulsing hand;
 * dismiss() cancels both animators. Views are found and the animation is started in onCreate,
 * which Dialog runs once, the first time the dialog is shown or created, so later shows do not
 * replay it. Tapping one of the first four stars opens TTRateActivity with that rating as the int
 * extra "size", while the five-star area opens the store page for this package. In both cases the
 * dialog then closes. Back presses are ignored.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.main.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.main.TTRateActivity;

public class RateStarDialog extends Dialog implements View.OnClickListener {

    ImageView closeIcon, star1, star2, star3, star4, star5, handImage;
    RelativeLayout fiveStarLayout;

    ValueAnimator starAnimator, handAnimator;

    /**
     * Nothing is built here: views, listeners and animations are all set up in onCreate.
     */
    public RateStarDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes first so the findViewById calls below can find these views.
        setContentView(R.layout.layout_rate_dialog);

        closeIcon = (ImageView) findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(this);

        star1 = (ImageView) findViewById(R.id.iv_star_one);
        star1.setOnClickListener(this);

        star2 = (ImageView) findViewById(R.id.iv_star_two);
        star2.setOnClickListener(this);

        star3 = (ImageView) findViewById(R.id.iv_star_three);
        star3.setOnClickListener(this);

        star4 = (ImageView) findViewById(R.id.iv_star_four);
        star4.setOnClickListener(this);

        // star5 has no click listener of its own; a five-star tap goes to fiveStarLayout.
        star5 = (ImageView) findViewById(R.id.iv_star_five);

        fiveStarLayout = (RelativeLayout) findViewById(R.id.rlv_five_star);
        fiveStarLayout.setOnClickListener(this);

        handImage = (ImageView) findViewById(R.id.iv_hand);


        // Started once per dialog object, because onCreate does not run again on later shows.
        startStarAnimation();

    }

    private void startStarAnimation() {
        // Animates an integer from 1 to 5 over 1500 ms with a linear interpolator. Because the int
        // evaluator truncates, stars 1 to 4 appear about 375 ms apart and star 5 only on the last
        // frame. Stars are made visible and never hidden again here.
        starAnimator = ValueAnimator.ofInt(1, 5);
        starAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The hand pulse starts only after the star sequence ends.
                startHandAnimation();
            }
        });
        starAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int currentValue = (Integer) animation.getAnimatedValue();

                switch (currentValue) {
                    case 1:
                        star1.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        star2.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        star3.setVisibility(View.VISIBLE);
                        break;

                    case 4:
                        star4.setVisibility(View.VISIBLE);
                        break;

                    case 5:
                        star5.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        starAnimator.setDuration(1500);
        starAnimator.setInterpolator(new LinearInterpolator());
        starAnimator.start();
    }

    private void startHandAnimation() {
        handImage.setVisibility(View.VISIBLE);
        // Scale goes 1.1 → 0.8 → 1.1 in each 800 ms cycle and repeats with no end.
        handAnimator = ValueAnimator.ofFloat(1.1f, 0.8f, 1.1f);
        handAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                handImage.setScaleX((Float) animation.getAnimatedValue());
                handImage.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        handAnimator.setDuration(800);
        handAnimator.setRepeatCount(ValueAnimator.INFINITE);
        handAnimator.setRepeatMode(ValueAnimator.RESTART);
        handAnimator.setInterpolator(new LinearInterpolator());
        handAnimator.start();

    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (starAnimator != null && starAnimator.isRunning()) {
            starAnimator.cancel();
        }

        // The hand animator never finishes by itself, so this cancel is the only thing in the
        // dialog that stops it.
        if (handAnimator != null && handAnimator.isRunning()) {
            handAnimator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();

                break;
            case R.id.iv_star_one:
                // The rating activity is started before dismiss(), and the rating reaches it only
                // through the "size" extra.
                openRateActivity(1);
                dismiss();
                break;
            case R.id.iv_star_two:

                openRateActivity(2);
                dismiss();
                break;
            case R.id.iv_star_three:
                openRateActivity(3);
                dismiss();
                break;
            case R.id.iv_star_four:

                openRateActivity(4);
                dismiss();
                break;
            case R.id.rlv_five_star:

                try {
                    // Opens this package's details page through the market scheme, naming the
                    // store app's activity explicitly. If that fails, the exception is printed.
                    Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setClassName("com.android.vending",
                            "com.android.vending.AssetBrowserActivity");
                    getContext().startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                // The dialog closes whether or not the store page opened.
                dismiss();
                break;
        }
    }

    /**
     * size is the number of stars tapped, 1 to 4, as passed from onClick.
     */
    private void openRateActivity(int size) {
        Intent intent = new Intent(getContext(), TTRateActivity.class);
        Bundle b = new Bundle();
        b.putInt("size", size);
        intent.putExtras(b);
        getContext().startActivity(intent);
    }

    /**
     * Empty override, so the back key neither cancels nor dismisses this dialog.
     */
    @Override
    public void onBackPressed() {

    }
}
