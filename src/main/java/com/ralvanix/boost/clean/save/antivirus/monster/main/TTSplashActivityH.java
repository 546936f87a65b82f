/*
 * Splash screen that uses a plain Handler and shows a native ad as soon as it loads, rather than
 * at the end of the progress bar. The loader is started first so firstLaunch can choose a
 * ten-second bar over the configured delay. An interstitial restarts the bar so it finishes in one
 * second, but no sooner than three seconds after the load began. A native ad is drawn at once, and
 * a delayed jump to the main screen is posted. Whichever comes first, the bar end or the delayed
 * jump, opens TTMainActivity, and each path disarms the other.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TTSplashActivityH extends BaseActivity {
    ProgressBar progressBar;
    ValueAnimator progressAnimator;
    private int progress;

    /**
     * Carries the delayed progress restart and the delayed jump; skip and the progress end both
     * clear it.
     */
    private Handler handler;
    private boolean firstLaunch = false;

    PriorityAdLoader adLoader;
    private View showAdLayout;
    private FrameLayout adContainer;

    private long startTime;
    long splashDelay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        handler = new Handler();
        ActivationStats.onAppLaunch(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        showAdLayout = findViewById(R.id.show_ad_layout);
        adContainer = (FrameLayout) findViewById(R.id.ad_layout);
        splashDelay = AdConfig.getInstance().splashTime.get();

        findViewById(R.id.btn_skip).setOnClickListener(this);
        loadSplashAd();

        // Depends on loadSplashAd having run first, since that is where firstLaunch is set.
        if (firstLaunch) {
            animateProgress(0, 10 * 1000);
        } else
            animateProgress(0, splashDelay);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Pending posts are removed first, so a delayed jump cannot start the main screen a second
        // time after skip.
        if (v.getId() == R.id.btn_skip) {
            handler.removeCallbacksAndMessages(null);
            jumpToMain();
        }
    }

    /**
     * Listeners come off a running animator before cancel, so its end does not open the main
     * screen. The new bar then runs from start_size to 100 over splashDelay milliseconds.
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
                // Starts TTMainActivity without the CLEAR_TOP flag that jumpToMain sets. A pending
                // delayed jump or progress restart is dropped, so neither runs after this.
                handler.removeCallbacksAndMessages(null);
                startActivity(new Intent(TTSplashActivityH.this, TTMainActivity.class));
                TTSplashActivityH.this.finish();
            }
        });
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Stored so an ad-driven restart continues from the bar's current value.
                progress = (int) animation.getAnimatedValue();
                progressBar.setProgress(progress);

            }
        });
        progressAnimator.setDuration(splashDelay);
        progressAnimator.start();
    }

    private void loadSplashAd() {
        // Start of the load; onAdLoaded measures against it for the three-second floor.
        startTime = System.currentTimeMillis();
        // Only launch number 1 counts as the first launch. It picks the ten-second bar and the
        // non-null absolute priority list.
        if (ActivationStats.getLaunchNumber() == 1L) {
            firstLaunch = true;
        }
        adLoader = new PriorityAdLoader("SPLASH_INTER", new AdEventListener() {
            // On the first launch this returns the same four placements as the default list; on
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

            @Override
            public void onAdLoaded(Object ad, String placement) {
                // The interstitial is only stored in ApplicationEX.sharedAdPrimary here. The bar
                // restart waits out three seconds from startTime: for example, a load at 2500 ms
                // posts the restart 500 ms later.
                if (ad instanceof InterstitialAd || ad instanceof com.facebook.ads.InterstitialAd) {
                    ApplicationEX.sharedAdPrimary = ad;
                    // The progress finishes no earlier than 3 seconds after loading started
                    long time = System.currentTimeMillis();
                    if (time - startTime >= 3000L)
                        animateProgress(progress, 1000);
                    else
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateProgress(progress, 1000);
                            }
                        }, 3000 - (time - startTime));

                } else if (ad instanceof NativeAd) {
                    // The Facebook native ad is built and shown straight away while the bar keeps
                    // running. After getSplashFbDismissTime milliseconds the main screen opens,
                    // unless the bar ended first and cleared the post.
                    NativeAdBinder binder = new NativeAdBinder();

                    ViewGroup splashLayout = (ViewGroup) LayoutInflater.from(TTSplashActivityH.this).inflate(R.layout.fb_splash_layout, null);
                    NativeAdLayout adLayout = new NativeAdLayout(TTSplashActivityH.this);
                    binder.populateFbBigImage((NativeAd) ad, adLayout, splashLayout, "SPLASH_INTER");

                    TextView socialContextView = splashLayout.findViewById(R.id.native_ad_social_context);
                    socialContextView.setText(((NativeAd) ad).getAdSocialContext());
                    socialContextView.setTextColor(getResources().getColor(R.color.white72));
                    adLayout.addView(splashLayout);
                    adContainer.addView(adLayout);

                    showAdLayout.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            jumpToMain();
                        }
                    }, AdConfig.getInstance().getSplashFbDismissTime());

                } else if (ad instanceof UnifiedNativeAd) {
                    // Same as the Facebook branch, for an AdMob unified native ad; the binder
                    // fills the inflated ad view.
                    NativeAdBinder binder = new NativeAdBinder();

                    UnifiedNativeAdView adview = (UnifiedNativeAdView) LayoutInflater.from(TTSplashActivityH.this).inflate(R.layout.admob_splash_layout, null);
                    binder.populateUnifiedNativeAdView(((UnifiedNativeAd) ad), adview);
                    adContainer.addView(adview);
                    showAdLayout.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            jumpToMain();
                        }
                    }, AdConfig.getInstance().getSplashFbDismissTime());
                }
            }

            @Override
            public void onAdClose(String placement) {

            }
        });
        adLoader.loadAd(this);
    }


    /**
     * Relies on progressAnimator being set, as onCreate does right after loadSplashAd. It opens
     * the main screen with CLEAR_TOP and finishes the splash.
     */
    private void jumpToMain() {
        // Listeners come off before cancel, since the progress end would open the main screen
        // a second time.
        progressAnimator.removeAllListeners();
        progressAnimator.cancel();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, TTMainActivity.class);
        startActivity(intent);

        finish();
    }

    /**
     * Left empty so back cannot close the splash.
     */
    @Override
    public void onBackPressed() {
    }

}
