/*
 * Runs a two-step rating dialog: a star panel that, once a rating is picked, slides away to reveal
 * a text feedback panel. show() starts a chain of animations in order: the ribbon scales in, then
 * the stars turn yellow one by one, then a hand pulses. Each step is started from the previous
 * step's end callback, and dismiss() cancels whichever is still running. Ratings of one to four
 * are copied onto a row of small stars and bring in the feedback panel, while the five-star area
 * opens the store page for this package. Every closing path calls closeButton.performClick(), so
 * the listener passed to setOnClickListener decides what closing does.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.main.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.ToastHelper;

/**
 * 退出时的评分
 */
public class RateFeedbackDialog extends Dialog implements View.OnClickListener {

    ImageView ribbon, star1, star2, star3, star4, star5, handImage;
    ImageView miniStar1, miniStar2, miniStar3, miniStar4, miniStar5;
    RelativeLayout fiveStarLayout;
    TextView closeButton, closeButton2;
    EditText feedbackEdit;
    Button sendButton;
    /**
     * These fields are kept so dismiss() can stop the animators. starAnimator stays null until the
     * ribbon animation has ended, and handAnimator stays null until the stars have ended.
     */
    ValueAnimator starAnimator, handAnimator;
    AnimatorSet ribbonSet;
    /**
     * rateLayout holds the big stars. sendLayout holds the feedback field and is brought in by
     * playSendLayoutAnimation.
     */
    View rateLayout, sendLayout;

    public RateFeedbackDialog(Context mContext) {
        this(mContext, 0);
    }

    public RateFeedbackDialog(Context mContext, int theme) {
        super(mContext, R.style.main_guide_dialog);
        initView(mContext);
    }

    /**
     * A null listener is ignored rather than clearing one that was set before.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        if (listener != null && closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    /**
     * Called from the constructor, so every view field is assigned before show() or onClick can
     * use it.
     */
    private void initView(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_quit_rate_dialog, null, false);
        setContentView(dialogView);
        setTransparentStatusBar();
        if (getWindow() != null) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            attributes.width = dm.widthPixels;
            attributes.height = dm.heightPixels;
            getWindow().setAttributes(attributes);
        }

        // These lookups search the window's content, so they must come after setContentView above.
        ribbon = (ImageView) findViewById(R.id.dialog_rate_ribbon);

        star1 = (ImageView) findViewById(R.id.iv_star_one);
        star1.setOnClickListener(this);

        star2 = (ImageView) findViewById(R.id.iv_star_two);
        star2.setOnClickListener(this);

        star3 = (ImageView) findViewById(R.id.iv_star_three);
        star3.setOnClickListener(this);

        star4 = (ImageView) findViewById(R.id.iv_star_four);
        star4.setOnClickListener(this);

        // The fifth star has no click listener of its own; a five-star tap goes to fiveStarLayout
        // instead.
        star5 = (ImageView) findViewById(R.id.iv_star_five);

        fiveStarLayout = (RelativeLayout) findViewById(R.id.rlv_five_star);
        fiveStarLayout.setOnClickListener(this);

        handImage = (ImageView) findViewById(R.id.iv_hand);

        // closeButton gets no listener here. It does nothing until a caller passes one to
        // setOnClickListener.
        closeButton = (TextView) findViewById(R.id.dialog_rate_close);

        miniStar1 = (ImageView) findViewById(R.id.iv_star_one2);

        miniStar2 = (ImageView) findViewById(R.id.iv_star_two2);

        miniStar3 = (ImageView) findViewById(R.id.iv_star_three2);

        miniStar4 = (ImageView) findViewById(R.id.iv_star_four2);

        miniStar5 = (ImageView) findViewById(R.id.iv_star_five2);

        closeButton2 = (TextView) findViewById(R.id.dialog_rate_close2);

        feedbackEdit = (EditText) findViewById(R.id.et_content);

        sendButton = (Button) findViewById(R.id.btn_send);

        closeButton2.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        rateLayout = findViewById(R.id.dialog_rate_layout);
        sendLayout = findViewById(R.id.dialog_rate_send_layout);
    }

    @Override
    public void show() {
        // The ribbon animation restarts on every show(), after the window is up.
        super.show();
        playRibbonAnimation();
    }

    private void playRibbonAnimation() {
        // The ribbon grows from zero to full size on both axes together over 1000 ms.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ribbon, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ribbon, "scaleY", 0.0f, 1.0f);
        AnimatorSet set = new AnimatorSet();
        scaleX.setDuration(1000);
        scaleY.setDuration(1000);
        set.play(scaleX).with(scaleY);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The ribbon becomes visible only as scaling begins, when its scale is already 0,
                // so it never flashes at full size.
                ribbon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end of the ribbon animation is the only thing that starts the star sequence.
                playStarAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ribbonSet = set;
        set.start();
    }

    private void playStarAnimation() {
        // Animates an integer from 1 to 5 over 1500 ms with a linear interpolator. The int
        // evaluator truncates, so at half time the value is 1 + 0.5 × 4 = 3. Each of the values 1
        // to 4 lasts about 375 ms, and 5 appears only on the last frame.
        starAnimator = ValueAnimator.ofInt(1, 5);
        starAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the stars finish, the hand pulse begins.
                playHandAnimation();
            }
        });
        starAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // Repeated frames with the same value just set the same yellow drawable again.
                int currentValue = (Integer) animation.getAnimatedValue();

                switch (currentValue) {
                    case 1:
                        star1.setImageResource(R.drawable.icon_start_yellow);
                        break;
                    case 2:
                        star2.setImageResource(R.drawable.icon_start_yellow);
                        break;

                    case 3:
                        star3.setImageResource(R.drawable.icon_start_yellow);
                        break;

                    case 4:
                        star4.setImageResource(R.drawable.icon_start_yellow);
                        break;

                    case 5:
                        star5.setImageResource(R.drawable.icon_start_yellow);
                        break;
                }
            }
        });
        starAnimator.setDuration(1500);
        starAnimator.setInterpolator(new LinearInterpolator());
        starAnimator.start();
    }

    private void playHandAnimation() {
        handImage.setVisibility(View.VISIBLE);
        // Scale goes 1.1 → 0.8 → 1.1 within each 800 ms cycle, so at 400 ms the hand is at 0.8.
        // With RESTART and INFINITE, the pulse never ends by itself.
        handAnimator = ValueAnimator.ofFloat(1.1f, 0.8f, 1.1f);
        handAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The same value goes to both axes, so the hand scales evenly.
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

    private void playSendLayoutAnimation() {
        AnimatorSet set = new AnimatorSet();
        // rateLayout's width is read when this method runs. For example, with a 900 px panel,
        // rateLayout moves from 0 to −900 while sendLayout moves from 900 to 0, so the two slide
        // left side by side. The fades take 500 ms and the slides take 800 ms, and all four start
        // together.
        ObjectAnimator translateAnim = ObjectAnimator.ofFloat(rateLayout, "translationX", 0, -rateLayout.getWidth());
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(rateLayout, "alpha", 1.0f, 0);
        ObjectAnimator translateAnim2 = ObjectAnimator.ofFloat(sendLayout, "translationX", rateLayout.getWidth(), 0);
        ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(sendLayout, "alpha", 0, 1.0f);
        translateAnim.setDuration(800);
        alphaAnim.setDuration(500);
        translateAnim2.setDuration(800);
        alphaAnim2.setDuration(500);
        set.play(translateAnim).with(alphaAnim).with(translateAnim2).with(alphaAnim2);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // sendLayout is shown at the start, when its alpha is already 0 and it sits off to
                // the right.
                sendLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE rather than GONE keeps rateLayout's space in the layout after it has
                // faded out.
                rateLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Animators are cancelled after super.dismiss(); only the running ones are touched. The
        // ribbon's listeners come off first, since cancel fires onAnimationEnd, which would start
        // the stars.
        if (ribbonSet != null && ribbonSet.isRunning()) {
            ribbonSet.removeAllListeners();
            ribbonSet.cancel();
        }
        if (starAnimator != null && starAnimator.isRunning()) {
            starAnimator.cancel();
        }

        // The hand animator repeats without end, and this cancel is the only thing in the dialog
        // that stops it.
        if (handAnimator != null && handAnimator.isRunning()) {
            handAnimator.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // The closing cases call closeButton.performClick() rather than dismiss(), so the caller's
        // close listener decides what happens.
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();

                break;
            case R.id.iv_star_one:
                setStarRating(1);
                break;
            case R.id.iv_star_two:
                setStarRating(2);
                break;
            case R.id.iv_star_three:
                setStarRating(3);
                break;
            case R.id.iv_star_four:
                setStarRating(4);
                break;
            case R.id.rlv_five_star:
                try {
                    // Opens this package's details page through the market scheme, naming the
                    // store app's activity explicitly. If the activity cannot be started, the
                    // exception is printed and the dialog still goes on to the close click below.
                    Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setClassName("com.android.vending",
                            "com.android.vending.AssetBrowserActivity");
                    getContext().startActivity(intent);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                closeButton.performClick();
                break;
            case R.id.dialog_rate_close2:
                closeButton.performClick();
                break;
            case R.id.btn_send:
                // Whitespace-only text counts as empty: a toast is shown and the feedback panel
                // stays open.
                if (TextUtils.isEmpty(feedbackEdit.getText().toString().trim())) {
                    ToastHelper.showShort(R.string.rate_empty_feedback);
                } else {
                    closeButton.performClick();
                }
                break;
        }
    }

    /**
     * Rebuilt on each rating tap. It holds only the first four small stars, so miniStar5 keeps
     * whatever image the layout gave it.
     */
    ImageView[] miniStars;

    private void setStarRating(int rating) {
        miniStars = new ImageView[4];
        miniStars[0] = miniStar1;
        miniStars[1] = miniStar2;
        miniStars[2] = miniStar3;
        miniStars[3] = miniStar4;

        for (int i = 0; i < miniStars.length; i++) {
            // Index i is filled when i < rating. For example, rating 3 fills indices 0 to 2 and
            // grays index 3. Ratings only arrive here as 1 to 4, from the star clicks.
            if (i <= rating - 1) {
                miniStars[i].setImageResource(R.drawable.icon_start_yellow);
            } else {
                miniStars[i].setImageResource(R.drawable.icon_start_gray);
            }
        }

        playSendLayoutAnimation();
    }

    /**
     * Any exception here is swallowed, which leaves the status bar as the dialog theme set it.
     */
    private void setTransparentStatusBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                if (window != null) {
                    //更改状态栏颜色
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
            } else {
                if (getWindow() != null) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        } catch (Exception e) {
        }
    }
}
