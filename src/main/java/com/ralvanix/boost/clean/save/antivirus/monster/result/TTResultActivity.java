/*
 * Shows the result screen after a junk clean, phone boost, battery, notification or CPU-cooler
 * task, then swaps in a cached ad card if one exists for the caller's ad position. onCreate reads
 * the intent into fields, fills the text views for the result type, and then either goes straight
 * to the ad or plays the result content first. When the content animation ends it checks the ad
 * cache again and, through ResultHandler's message 1, calls showAdCard, which ends in animateAdIn.
 * Ad cards live in ApplicationEX's shared cache keyed by adPosition, and ApplicationEX.adContainer
 * points at this screen's container until onDestroy clears it.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.result;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.ads.loading.NativeAdBinder;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.boost.TTBoostActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.clean.listener.AnimatorEndListener;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.FlurryHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.FileSizeUtils;
import com.tencent.mmkv.MMKV;

import java.lang.ref.SoftReference;
import java.util.Random;

public class TTResultActivity extends BaseActivity {
    /**
     * Set only when resultType is 1, from the long result_value extra; otherwise it stays 0.
     */
    private long cleanedSize;
    /**
     * Set only when resultType is 2; a value of 0 or less makes initViews show a random figure
     * instead.
     */
    private long boostSize;
    /**
     * Key for every lookup and removal in ApplicationEX's ad cache, read from the from_adpostion
     * extra.
     */
    private String adPosition;
    /**
     * Picks the branch in initViews, the analytics label and the report label; it is 1 when the
     * extra is absent.
     */
    private int resultType;
    private View contentLayout, adRootLayout, infoLayout;
    /**
     * String form of result_value, used by types 3 and 4 as a format argument and by type 5 to
     * decide on, and fill, the countdown.
     */
    private String resultValue;
    private FrameLayout adContainer;
    private ResultHandler handler;
    /**
     * Kept only so onDestroy can cancel the countdown if it is still running.
     */
    private ValueAnimator coolerAnimator;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // Created before the animations start, because they end by sending message 1 to it;
        // readIntent must also run before initViews, which switches on resultType.
        handler = new ResultHandler(this);
        readIntent();
        initViews();
        showAdOrContent();
    }

    private void readIntent() {
        if (getIntent() != null) {
            adPosition = getIntent().getStringExtra("from_adpostion");

            resultType = getIntent().getIntExtra("result_type", 1);
            // The same key is read both as a String and as a long below; a Bundle getter whose
            // type does not match the stored value returns its default, so only one of resultValue
            // or the size holds real data.
            resultValue =getIntent().getStringExtra("result_value");
            if (resultType == 1) {
                cleanedSize = getIntent().getLongExtra("result_value", 0);
                // Persists a flag in the default MMKV store each time a clean result is shown.
                MMKV.defaultMMKV().encode("is_clean",true);

            } else if (resultType == 2) {
                boostSize = getIntent().getLongExtra("result_value",0);
            }else {
                resultValue = getIntent().getStringExtra("result_value");
            }
            // The session is started first so the label sent below belongs to it; types outside 1
            // to 5 send no label.
            FlurryHelper.onStartSession(this);
            switch (resultType){
                case 1:
                    FlurryHelper.sendResultADType("垃圾清理");
                    break;
                case 2:
                    FlurryHelper.sendResultADType("手机加速");
                    break;
                case 3:
                    FlurryHelper.sendResultADType("电池加速");
                    break;
                case 4:
                    FlurryHelper.sendResultADType("通知清理");
                    break;
                case 5:
                    FlurryHelper.sendResultADType("CPU降温");
                    break;
            }
        }
    }

    private void showAdOrContent() {
        // An ad already cached for this position skips the result content and shows the ad layout
        // at once.
        Object adCard = ApplicationEX.getAdCard(adPosition);
        if (adCard != null) {
            // With no container the ad cannot be placed here, so the content animation runs
            // instead and decides again when it ends.
            if (adContainer == null) {
                animateContentOut();
                return;
            }
            animateAdIn();
            contentLayout.setVisibility(View.GONE);
            adRootLayout.setVisibility(View.VISIBLE);
        } else {
            // No ad yet: the content plays, and animateContentOut switches to an ad if one is
            // cached by the time its grow animation finishes.
            contentLayout.setVisibility(View.VISIBLE);
            adRootLayout.setVisibility(View.GONE);
            animateContentOut();
        }
    }
    private void initViews() {
        findViewById(R.id.btn_left).setOnClickListener(this);
        contentLayout = findViewById(R.id.content_layout);
        adRootLayout = findViewById(R.id.ad_root_layout);
        infoLayout = findViewById(R.id.layout_info);
        adContainer = (FrameLayout) findViewById(R.id.ad_layout);
        TextView titleTv = (TextView) findViewById(R.id.tv_title);
        TextView resultTv = (TextView) findViewById(R.id.txt_values);
        TextView resultTv2 = (TextView) findViewById(R.id.txt_values2);
        TextView unitTv =  (TextView) findViewById(R.id.txt_unit);
        TextView unitTv2 =  (TextView)findViewById(R.id.txt_unit2);
        TextView descTv =  (TextView)findViewById(R.id.txt_desc);
        TextView descTv2 =  (TextView)findViewById(R.id.txt_desc2);

        // Each value is written to both views of a pair (resultTv and resultTv2, and so on) so the
        // two layouts always match.
        switch (resultType) {
            case 1:
                titleTv.setText(R.string.main_junk_clean);
                // A size of 0 or less, including a missing extra, shows the perfect text with
                // empty number and unit.
                if (cleanedSize > 0) {
                    resultTv.setText(FileSizeUtils.computeSize(cleanedSize));
                    resultTv2.setText(FileSizeUtils.computeSize(cleanedSize));
                    unitTv.setText(FileSizeUtils.computeUnit(cleanedSize));
                    unitTv2.setText(FileSizeUtils.computeUnit(cleanedSize));
                    descTv.setText(R.string.cleaned);
                    descTv2.setText(R.string.cleaned);
                } else {
                    resultTv.setText("");
                    resultTv2.setText(R.string.perfect);
                    unitTv.setText("");
                    unitTv2.setText("");
                    descTv.setText(R.string.junk_clean_no_clean);
                    descTv2.setText(R.string.junk_clean_no_clean);
                }
                break;
            case 2:
                titleTv.setText(R.string.phone_boost);
                // The boost screen passes this flag; without it the phone counts as already
                // boosted and the value and unit views are hidden.
                if (getIntent().getBooleanExtra(TTBoostActivity.boostExtraKey, false)) {
                    if (boostSize <= 0) {
                        // no measured size: show a random value between 100 and 299 MB
                        int mockSize = new Random().nextInt(200) + 100;
                        resultTv.setText(mockSize+"");
                        resultTv2.setText(mockSize+"");
                        unitTv.setText(R.string.unit_mb);
                        unitTv2.setText(R.string.unit_mb);
                        descTv.setText(R.string.free_up);
                        descTv2.setText(R.string.free_up);
                    } else {
                        resultTv.setText(FileSizeUtils.computeSize(boostSize));
                        resultTv2.setText(FileSizeUtils.computeSize(boostSize));
                        unitTv.setText(FileSizeUtils.computeUnit(boostSize));
                        unitTv2.setText(FileSizeUtils.computeUnit(boostSize));
                        descTv.setText(R.string.free_up);
                        descTv2.setText(R.string.free_up);
                    }
                } else {
                    resultTv.setVisibility(View.GONE);
                    resultTv2.setText(R.string.perfect);
                    unitTv.setVisibility(View.GONE);
                    unitTv2.setVisibility(View.GONE);
                    descTv.setText(R.string.already_boosted);
                    descTv2.setText(R.string.already_boosted);
                }
                break;
            case 3:
                titleTv.setText(R.string.battery_saver);
                unitTv.setVisibility(View.GONE);
                unitTv2.setVisibility(View.GONE);
                resultTv.setText(R.string.optimized);
                resultTv2.setText(R.string.optimized);
                // resultValue fills the extended_num format; it may be null if the extra was
                // absent.
                descTv.setText(getString(R.string.extended_num, resultValue));
                descTv2.setText(getString(R.string.extended_num, resultValue));
                break;
            case 4:
                titleTv.setText(R.string.junk_notifications);
                unitTv.setVisibility(View.GONE);
                unitTv2.setVisibility(View.GONE);
                descTv.setText(R.string.cleaned);
                descTv2.setText(R.string.cleaned);
                resultTv.setText(getString(R.string.result_notification_size, resultValue));
                resultTv2.setText(getString(R.string.result_notification_size, resultValue));
                break;
            case 5:
                titleTv.setText(R.string.cpu_cooler);
                unitTv.setVisibility(View.GONE);
                unitTv2.setVisibility(View.GONE);
                resultTv.setVisibility(View.GONE);
                resultTv2.setVisibility(View.GONE);
                descTv.setVisibility(View.GONE);
                descTv2.setVisibility(View.GONE);

                TextView coolerTv = (TextView) findViewById(R.id.txt_cooler);
                TextView coolerTv2 = (TextView) findViewById(R.id.txt_cooler2);
                coolerTv.setVisibility(View.VISIBLE);
                coolerTv2.setVisibility(View.VISIBLE);
                // Empty or "0" means no cooling is needed, so the finished text shows at once; any
                // other value starts the 60-second countdown.
                if (!TextUtils.isEmpty(resultValue) && !resultValue.equals("0")) {
                    startCoolerCountdown(coolerTv, coolerTv2);
                } else {
                    coolerTv.setText(R.string.cooler_result2);
                    coolerTv2.setText(R.string.cooler_result2);
                }
                break;
        }
    }

    private void animateAdIn() {
        // The info block grows from nothing to full size over one second while the ad slides in.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(infoLayout, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(infoLayout, "scaleY", 0.0f, 1.0f);
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.setDuration(1000);
        scaleAnimatorSet.play(scaleXAnimator).with(scaleYAnimator);
        scaleAnimatorSet.start();

        // Kept invisible until the ad is attached, then revealed just before the slide.
        adContainer.setVisibility(View.INVISIBLE);
        // Posting waits for layout, so getHeight below returns the measured height used as the
        // slide's start offset.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                Object adCard = ApplicationEX.getAdCard(adPosition);
                if (adCard == null) {
                    return;
                }
                // Publishes this container through a shared static field; onDestroy sets it back
                // to null.
                ApplicationEX.adContainer=adContainer;
                if (adCard instanceof AdView) {
                    View parentView = (View) adCard;
                    // A View can have only one parent, and addView throws if it already has one,
                    // so the banner is detached from any earlier container, including this one
                    // when showAdCard added it first.
                    if (parentView.getParent() != null) {
                        ((ViewGroup) parentView.getParent()).removeView(parentView);
                    }
                    adContainer.removeAllViews();
                    adContainer.addView((View) adCard);
                    // Only the banner is dropped from the cache here; native cards stay cached
                    // until back or destroy removes them.
                    ApplicationEX.removeAdCard(adPosition);
                } else if (adCard instanceof UnifiedNativeAd) {
                    NativeAdBinder binder = new NativeAdBinder();
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(TTResultActivity.this).inflate(R.layout.admob_ad_result, null);
                    binder.populateUnifiedNativeAdView((UnifiedNativeAd) adCard, adView);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                }else if(adCard instanceof  NativeAd){
                    NativeAdBinder binder = new NativeAdBinder();
                    ViewGroup adView = (ViewGroup) LayoutInflater.from(TTResultActivity.this).inflate(R.layout.fb_ad_result, null);
                    NativeAdLayout adLayout = new NativeAdLayout(TTResultActivity.this);
                    // Reads the card again from the cache under the same key and passes adPosition
                    // along with the views.
                    binder.populateFbBigImage((NativeAd)ApplicationEX.getAdCard(adPosition),adLayout,adView,adPosition);
                    adLayout.addView(adView);
                    adContainer.addView(adLayout);
                }
                adContainer.setVisibility(View.VISIBLE);
                // Slides up from one container height below its place, for example from 600 px to
                // 0, over one second.
                ObjectAnimator animator = ObjectAnimator.ofFloat(adContainer, "translationY", adContainer.getHeight(), 0f);
                animator.setDuration(1000);
                animator.start();
            }
        });
    }

    private void animateContentOut() {
        // The result content grows from zero to full size over 1.5 seconds before any ad swap is
        // considered.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(contentLayout, "scaleX", 0.0f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(contentLayout, "scaleY", 0.0f, 1.0f);
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.setDuration(1500);
        scaleAnimatorSet.play(scaleXAnimator).with(scaleYAnimator);
        scaleAnimatorSet.start();
        scaleAnimatorSet.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Checked only after the grow finishes, so an ad cached during the animation still
                // replaces the content.
                if (ApplicationEX.getAdCard(adPosition) != null) {
                    ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(contentLayout, "scaleX", 1.0f, 0.0f);
                    ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(contentLayout, "scaleY", 1.0f, 0.0f);
                    AnimatorSet scaleAnimatorSet = new AnimatorSet();
                    scaleAnimatorSet.setDuration(500);
                    scaleAnimatorSet.play(scaleXAnimator).with(scaleYAnimator);
                    // After a 200 ms pause the content shrinks back to zero over 500 ms, and only
                    // then does the handler switch views.
                    scaleAnimatorSet.setStartDelay(200);
                    scaleAnimatorSet.start();
                    scaleAnimatorSet.addListener(new AnimatorEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // message 1 switches to the ad card
                            handler.sendEmptyMessage(1);
                        }
                    });
                }
            }
        });
    }

    private void showAdCard() {
        // Does nothing without a container, which also ends the flow started when showAdOrContent
        // found none.
        if (adContainer == null) {
            return;
        }
        if (ApplicationEX.getAdCard(adPosition) instanceof AdView) {
            adContainer.removeAllViews();
            adContainer.addView((View) ApplicationEX.getAdCard(adPosition));
            // Stays cached: animateAdIn below reads it, places it and then drops it.
        } else if (ApplicationEX.getAdCard(adPosition) instanceof UnifiedNativeAd) {
            NativeAdBinder binder = new NativeAdBinder();
            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(this).inflate(R.layout.admob_ad_result, null);
            binder.populateUnifiedNativeAdView((UnifiedNativeAd) ApplicationEX.getAdCard(adPosition), adView);
            adContainer.removeAllViews();
            adContainer.addView(adView);
        }
        // The ad slide and layout swap happen after the card is attached, the same order
        // showAdOrContent uses.
        animateAdIn();
        contentLayout.setVisibility(View.GONE);
        adRootLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The left button behaves like the back key, including the ad cache cleanup and the
        // app-level ad.
        if (v.getId() == R.id.btn_left) {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        reportResultType();
    }

    private void reportResultType() {
        Bundle bundle = new Bundle();
        // Maps the result type to a label under one key; types 3 and 5, and any other value, fall
        // to "save".
        if (resultType == 1) {
            bundle.putString("类型", "clean");
        } else if (resultType == 2) {
            bundle.putString("类型", "boost");
        } else if (resultType == 4) {
            bundle.putString("类型", "notification");
        } else {
            bundle.putString("类型", "save");
        }

    }

    @Override
    public void onBackPressed() {
        // The ad is dropped from the cache before leaving, so a later result screen for this
        // position does not show it again.
        ApplicationEX.removeAdCard(adPosition);
        finishToMain();
        ApplicationEX.getInstance().showAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the card again covers exits that do not go through onBackPressed.
        ApplicationEX.removeAdCard(adPosition);
        ApplicationEX.adContainer=null;
        if (coolerAnimator != null) {
            coolerAnimator.cancel();
        }
    }

    /**
     * Holds the activity only by SoftReference, so a message still queued after the screen closes
     * does not keep it alive.
     */
    static class ResultHandler extends Handler {
        SoftReference<TTResultActivity> activityRef;

        ResultHandler(TTResultActivity activity) {
            activityRef = new SoftReference<TTResultActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone or finishing are ignored, so no
            // views are touched then.
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            TTResultActivity activity = activityRef.get();
            // Message 1 is the only one handled; any other what value is dropped.
            if (msg.what == 1) {
                activity.showAdCard();
            }
        }
    }

    private void startCoolerCountdown(final TextView coolerTv, final TextView coolerTv2) {
        // Counts from 60 down to 0 over 60 seconds with a linear interpolator, so the value drops
        // by about one each second; after 15 seconds it reads 45.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(60, 0);
        valueAnimator.setDuration(60 * 1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Updates fire on each frame, so the same second is often written several times
                // before it changes.
                int value = (int) animation.getAnimatedValue();
                if (coolerTv == null || coolerTv2 == null) {
                    return;
                }
                // The final value 0 replaces the countdown with the finished cooler text.
                if (value == 0) {
                    coolerTv.setText(R.string.cooler_result);
                    coolerTv2.setText(R.string.cooler_result);
                } else {
                    // resultValue and the remaining seconds fill cool_after_time, for example
                    // seconds 30 halfway through.
                    coolerTv.setText(getString(R.string.cool_after_time, resultValue, value));
                    coolerTv2.setText(getString(R.string.cool_after_time, resultValue, value));
                }
            }
        });
        // Stored before starting so onDestroy can cancel it if the screen closes mid-count.
        coolerAnimator = valueAnimator;
        valueAnimator.start();
    }


}
