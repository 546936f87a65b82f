/*
 * Splash screen that runs a progress bar while an ad loader fetches a splash ad, then moves on to
 * the main screen. onCreate starts the loader before it picks the bar duration, because loader
 * setup is what marks the first launch. The first launch gets a ten-second bar instead of the
 * configured delay. A loaded ad restarts the bar from its current value so it finishes in one
 * second. When the bar ends, a native ad is shown for a configured time; otherwise the flow goes
 * straight on. Every exit goes through a DISPLAY_AD message, which opens the main screen, or only
 * finishes the activity if it is paused.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.client.ActivationStats;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.ads.type.AdTypeConfig;
import com.ralvanix.boost.clean.save.antivirus.monster.ads.listener.AdEventListener;
import com.ralvanix.boost.clean.save.antivirus.monster.ads.loading.NativeAdBinder;
import com.ralvanix.boost.clean.save.antivirus.monster.ads.loading.PriorityAdLoader;
import com.ralvanix.boost.clean.save.antivirus.monster.app.config.AdConfig;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.ExecutorHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class TTSplashActivity extends BaseActivity {

    /**
     * The only message the handler acts on; it is sent by the skip button, the progress end and
     * after a native ad's display time.
     */
    private static final int DISPLAY_AD = 0;

    private SplashHandler splashHandler;

    ProgressBar progressBar;
    ValueAnimator progressAnimator;
    private int progress;

    /**
     * True between onPause and onResume; showAd and the handler read it to finish instead of
     * opening the main screen.
     */
    private boolean paused = false;
    private boolean adLoaded = false;
    private boolean firstLaunch = false;

    PriorityAdLoader adLoader;
    private View showAdLayout;
    private FrameLayout adContainer;

    /**
     * Native ad kept from onAdLoaded until the progress end hands it to showAd.
     */
    private Object adObject;

    /**
     * Time loading began, used to hold back the one-second finish until three seconds have passed.
     */
    private long startTime;
    long splashDelay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        splashHandler = new SplashHandler(this);
        ActivationStats.onAppLaunch(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        showAdLayout = findViewById(R.id.show_ad_layout);
        adContainer = (FrameLayout) findViewById(R.id.ad_layout);
        splashDelay = AdConfig.getInstance().splashTime.get();

        findViewById(R.id.btn_skip).setOnClickListener(this);
        loadSplashAd();

        if (firstLaunch) {
            // Must come after loadSplashAd, which is where firstLaunch is set from the launch
            // count.
            animateProgress(0, 10 * 1000);
        } else
            animateProgress(0, splashDelay);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_skip) {
            // Skip uses the same message as every other exit. Once jumpToMain has called finish,
            // any later DISPLAY_AD finds the activity finishing and is ignored.
            splashHandler.sendEmptyMessage(DISPLAY_AD);
        }
    }

    /**
     * Replaces the progress animation with one running from start_size up to 100 over splashDelay
     * milliseconds. A running animator has its listeners removed before cancel, because cancel
     * also fires onAnimationEnd, which would show the ad or send DISPLAY_AD early. For example, a
     * restart at progress 40 with 1000 ms moves the bar from 40 to 100 in one second.
     */
    private void animateProgress(int start_size, long splashDelay) {
        if (null != progressAnimator && progressAnimator.isRunning()) {
            progressAnimator.removeAllListeners();
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
        progressAnimator = ValueAnimator.ofInt(start_size, 100);
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // adObject is set only for native ads. Interstitials go to
                // ApplicationEX.sharedAdPrimary, so they always end on the DISPLAY_AD path.
                if (adObject != null) {
                    showAd();
                } else {
                    splashHandler.sendEmptyMessage(DISPLAY_AD);
                }
            }
        });
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Kept in a field so a later restart picks up where the bar is instead of jumping
                // back to zero.
                progress = (int) animation.getAnimatedValue();
                progressBar.setProgress(progress);

            }
        });
        progressAnimator.setDuration(splashDelay);
        progressAnimator.start();
    }

    private void loadSplashAd() {
        startTime = System.currentTimeMillis();
        // Launch number 1 marks the first launch. It selects the ten-second bar and makes
        // getAbsolutePriorityAd return a list.
        if (ActivationStats.getLaunchNumber() == 1L) {
            firstLaunch = true;
        }
        adLoader = new PriorityAdLoader("SPLASH_INTER", new AdEventListener() {
            // On the first launch this returns the same four placements as the default list: the
            // getBaseAdmobIntersType value with suffixes _1, _2 and _3, then the bare value. On
            // later launches it returns null.
            @Override
            public List<String> getAbsolutePriorityAd() {
                if (firstLaunch) {
                    List<String> list = new ArrayList<>();
                    list.add(AdTypeConfig.getBaseAdmobIntersType() + "_1");
                    list.add(AdTypeConfig.getBaseAdmobIntersType() + "_2");
                    list.add(AdTypeConfig.getBaseAdmobIntersType() + "_3");
                    list.add(AdTypeConfig.getBaseAdmobIntersType());
                    return list;
                } else return null;
            }

            @Override
            public FrameLayout getAdContainer() {
                return adContainer;
            }

            @Override
            public List<String> getDefaultPriorityAd() {
                List<String> list = new ArrayList<>();
                list.add(AdTypeConfig.getBaseAdmobIntersType() + "_1");
                list.add(AdTypeConfig.getBaseAdmobIntersType() + "_2");
                list.add(AdTypeConfig.getBaseAdmobIntersType() + "_3");
                list.add(AdTypeConfig.getBaseAdmobIntersType());
                return list;
            }

            // Each branch waits out the rest of the three seconds before the one-second finish. An
            // ad loaded 1200 ms after startTime schedules the restart 1800 ms later, while one
            // loaded at 3500 ms restarts at once.
            @Override
            public void onAdLoaded(Object ad, String placement) {
                // The progress finishes no earlier than 3 seconds after loading started
                if (ad instanceof InterstitialAd || ad instanceof com.facebook.ads.InterstitialAd) {
                    adLoaded = false;
                    ApplicationEX.sharedAdPrimary = ad;
                    long time = System.currentTimeMillis();
                    if (time - startTime >= 3000L)
                        animateProgress(progress, 1000);
                    else
                        ExecutorHelper.scheduleTaskOnUiThread(3000 - (time - startTime), new Runnable() {
                            @Override
                            public void run() {
                                // Reads progress when the task runs, not when the ad loaded, so
                                // the bar continues from its latest value.
                                animateProgress(progress, 1000);
                            }
                        });

                } else if (ad instanceof NativeAd) {
                    adLoaded = true;
                    adObject = ad;
                    long time = System.currentTimeMillis();
                    if (time - startTime >= 3000L)
                        animateProgress(progress, 1000);
                    else
                        ExecutorHelper.scheduleTaskOnUiThread(3000 - (time - startTime), new Runnable() {
                            @Override
                            public void run() {
                                animateProgress(progress, 1000);
                            }
                        });


                } else if (ad instanceof UnifiedNativeAd) {
                    adLoaded = true;

                    adObject = ad;
                    long time = System.currentTimeMillis();
                    if (time - startTime >= 3000L)
                        animateProgress(progress, 1000);
                    else
                        ExecutorHelper.scheduleTaskOnUiThread(3000 - (time - startTime), new Runnable() {
                            @Override
                            public void run() {
                                animateProgress(progress, 1000);
                            }
                        });
                }
            }

            @Override
            public void onAdClose(String placement) {

            }
        });
        adLoader.loadAd(this);
    }

    /**
     * Adds the native ad to the container, makes its layout visible, then sends DISPLAY_AD after
     * the configured dismiss time. If the activity is paused, it skips the display and sends
     * DISPLAY_AD at once, which then only finishes the activity.
     */
    private void showAd() {
        if (adObject instanceof NativeAd) {
            if (!paused) {
                NativeAdBinder binder = new NativeAdBinder();

                ViewGroup splashLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.fb_splash_layout, null);
                NativeAdLayout adLayout = new NativeAdLayout(this);
                // After the binder fills the layout, the social context line gets its text and
                // colour here, before the views are attached.
                binder.populateFbBigImage((NativeAd) adObject, adLayout, splashLayout, "SPLASH_INTER");

                TextView socialContextView = splashLayout.findViewById(R.id.native_ad_social_context);
                socialContextView.setText(((NativeAd) adObject).getAdSocialContext());
                socialContextView.setTextColor(getResources().getColor(R.color.white72));
                adLayout.addView(splashLayout);
                adContainer.addView(adLayout);

                showAdLayout.setVisibility(View.VISIBLE);
                splashHandler.sendEmptyMessageDelayed(DISPLAY_AD, AdConfig.getInstance().getSplashFbDismissTime());
            }else {
                splashHandler.sendEmptyMessage(DISPLAY_AD);
            }
        }
        else if (adObject instanceof UnifiedNativeAd) {
            if (!paused) {
                NativeAdBinder binder = new NativeAdBinder();
                UnifiedNativeAdView adview = (UnifiedNativeAdView) LayoutInflater.from(this).inflate(R.layout.admob_splash_layout, null);
                binder.populateUnifiedNativeAdView(((UnifiedNativeAd) adObject), adview);
                adContainer.addView(adview);

                showAdLayout.setVisibility(View.VISIBLE);
                splashHandler.sendEmptyMessageDelayed(DISPLAY_AD, AdConfig.getInstance().getSplashFbDismissTime());
            } else {
                splashHandler.sendEmptyMessage(DISPLAY_AD);
            }
        }
    }

    private void jumpToMain() {
        Intent intent = new Intent();
        // With CLEAR_TOP, screens above an existing TTMainActivity in the task are cleared; finish
        // then drops the splash itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, TTMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Left empty so back cannot leave the splash; only a DISPLAY_AD message ends it.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashHandler != null) {
            // Drops any pending delayed DISPLAY_AD so it cannot fire after destruction.
            splashHandler.removeCallbacksAndMessages(null);
        }
        // Listeners come off before cancel, as in animateProgress.
        if (progressAnimator != null) {
            progressAnimator.removeAllListeners();
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }
    }

    /**
     * Holds the activity through a SoftReference so queued messages keep no strong reference to
     * it. A cleared reference or a finishing activity makes handleMessage return without acting.
     */
    static class SplashHandler extends Handler {
        SoftReference<TTSplashActivity> activityRef;

        public SplashHandler(TTSplashActivity activity) {
            activityRef = new SoftReference<TTSplashActivity>(activity);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TTSplashActivity activity = null;
            if (null == activityRef || activityRef.get() == null || activityRef
                    .get().isFinishing()) {
                return;
            }
            activity = activityRef.get();
            if (msg.what == DISPLAY_AD) {
                // When not paused it opens the main screen. When paused it only finishes, so no
                // main screen is opened from the background.
                if (activity != null && !activity.isFinishing() && !activity.paused) {
                    activity.jumpToMain();
                }else if (activity != null && !activity.isFinishing() && activity.paused){
                    activity.finish();
                }
            }
        }
    }
}
