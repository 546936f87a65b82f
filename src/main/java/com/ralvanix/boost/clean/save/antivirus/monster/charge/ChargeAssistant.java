/*
 * Builds the charging screen view and keeps it in step with the battery and the clock. A receiver
 * registered during construction handles battery changes. It turns the level into a percent that
 * sizes the bubble area, feeds the progress bar and estimates remaining capacity, then picks a
 * charge state that starts or stops the bar's wave and the bubble animation. Minute ticks refresh
 * the date and time and, with the screen on, try to reload the ad, which is fetched through a
 * priority loader and throttled by a refresh interval. One instance is shared through getInstance
 * until clear drops it.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.charge;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.ads.type.AdTypeConfig;
import com.ralvanix.boost.clean.save.antivirus.monster.ads.listener.AdEventListener;
import com.ralvanix.boost.clean.save.antivirus.monster.ads.loading.NativeAdBinder;
import com.ralvanix.boost.clean.save.antivirus.monster.ads.loading.PriorityAdLoader;
import com.ralvanix.boost.clean.save.antivirus.monster.app.config.AdConfig;
import com.ralvanix.boost.clean.save.antivirus.monster.app.monitor.ScreenMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.charge.activity.ChargeAssistantActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.BatteryUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.DateUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ChargeAssistant {
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile ChargeAssistant instance;
    private Context context;
    private View contentView; // 充电插屏布局view
    private final ChargeAssistantActivity activity;
    BroadcastReceiver batteryReceiver;

    // 充电状态
    private boolean isCharging = false;
    private int plugType = 0; // 0:AC  1:USB或无线
    private int batteryLevel = 0;

    // 充满电后, 标志为true
    private boolean fullyCharged = false;
    // 记录充满的时间
    private long fullSince = 0;

    /**
     * Estimated remaining capacity, computed in the battery branch of the receiver and only stored
     * here.
     */
    private int estimatedCapacity = 0;

    private ChargeProgressBar progressBar = null;
    private TextView timeText = null;
    private TextView weekText = null;
    private TextView dateText = null;
    private TextView percentText = null;

    private FrameLayout adContainer;
    private Object adObject;

    private BubbleView bubbleView;

    private ImageView flashIcon;
    private View chargingText;

    /**
     * Time the last ad was placed; it is 0 at start so the first updateAD loads, and it is reset
     * to 0 on an ad click.
     */
    private long lastAdTime;
    /**
     * Static flag set after an ad click; nothing in this class reads it.
     */
    public static boolean adClicked;
    /**
     * Limits the ad entrance animation to once per instance.
     */
    private boolean adAnimated;

    private ChargeAssistant(ChargeAssistantActivity activity, Context context) {
        // The receiver is created before setupViews registers it; its battery branch uses
        // bubbleView, percentText and progressBar, which setupViews looks up.
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    // 获取并计算电量百分比
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                    // Percent from the raw extras: for example, level 225 of scale 250 gives 22500
                    // / 250 = 90.
                    batteryLevel = level * 100 / scale;
                    // Bubble area height follows the charge: on a 1920 px screen at 45% it is 1920
                    // * 45 / 100 = 864 px.
                    int h = DensityUtils.screenHeight * batteryLevel / 100;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bubbleView.getLayoutParams();
                    params.height = h;
                    bubbleView.setLayoutParams(params);
                    percentText.setText(batteryLevel + "");
                    progressBar.setProgress(batteryLevel);

                    // 剩余毫安
                    estimatedCapacity = (int) BatteryUtils.getBatteryCapacity(context);
                    // Example: capacity 3123 at 47% gives 3123 * 47 / 100 = 1467, then 1467 / 10 *
                    // 10 = 1460, since integer division drops remainders.
                    estimatedCapacity = estimatedCapacity * batteryLevel / 100;
                    estimatedCapacity = estimatedCapacity / 10 * 10;

                    // 获取充电状态
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                            BatteryManager.BATTERY_STATUS_UNKNOWN);
                    // A full battery still counts as charging here, so the 100% branch below can
                    // be reached.
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING
                            || status == BatteryManager.BATTERY_STATUS_FULL) {
                        isCharging = true;
                    } else {
                        isCharging = false;
                    }

                    // Without the plugged extra, charging is forced off; a value of 0 (on battery)
                    // matches no case, so plugType keeps its previous value.
                    int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    if (chargePlug != -1) {
                        switch (chargePlug) {
                            case BatteryManager.BATTERY_PLUGGED_AC:
                                plugType = 0;
                                break;
                            case BatteryManager.BATTERY_PLUGGED_USB:
                                plugType = 1;
                                break;
                            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                                plugType = 1;
                                break;
                        }
                    } else {
                        isCharging = false;
                    }

                    // States 0 and 1 both only start the animation if it is stopped. At 100%,
                    // fullSince keeps the first time full was seen, and it is cleared whenever a
                    // charging broadcast reports below 100.
                    if (isCharging) {
                        if (batteryLevel < 80) {
                            // 充电中
                            fullyCharged = false;
                            fullSince = 0;
                            setChargeState(0);
                        } else if (batteryLevel < 100) {
                            // 80~99%电量
                            fullyCharged = false;
                            fullSince = 0;
                            setChargeState(1);
                        } else {
                            // 记录首次充满电时间
                            fullyCharged = true;
                            if (fullSince == 0) {
                                fullSince = System.currentTimeMillis();
                            }
                            // 充满电后, 关闭动画效果
                            setChargeState(-1);
                            bubbleView.stopBubble();
                        }
                    } else {
                        // 关闭动画效果
                        setChargeState(-1);
                        bubbleView.stopBubble();
                    }

                } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                    // Minute ticks refresh the clock texts; ads are only retried while the screen
                    // is on, and any exception is printed and swallowed.
                    try {
                        refreshTime();
                        if (ScreenMonitor.screenOn) {
                            updateAD();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        this.context = context;
        this.activity = activity;
        setupViews();
    }

    /**
     * Arguments are used only on the first call; later calls return the existing instance with its
     * original activity and context, until clear resets it.
     */
    public static ChargeAssistant getInstance(ChargeAssistantActivity activity, Context context) {
        if (instance == null) {
            synchronized (ChargeAssistant.class) {
                if (instance == null) {
                    instance = new ChargeAssistant(activity, context);
                }
            }
        }
        return instance;
    }

    private void setupViews() {
        // ACTION_TIME_TICK is only delivered to receivers registered in code, so both actions
        // share this runtime registration.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        context.registerReceiver(batteryReceiver, filter);

        // Inflated without a parent; callers place getView() into their own hierarchy.
        contentView = LayoutInflater.from(context).inflate(R.layout.fragment_charge_assistant, null);

        fullyCharged = false;
        adAnimated = false;
        fullSince = 0;

        bubbleView = (BubbleView)contentView.findViewById(R.id.bubble_view);
        percentText = (TextView)contentView.findViewById(R.id.per_txt);
        timeText = (TextView)contentView.findViewById(R.id.time_text);
        timeText.setText(DateUtils.getCurrentDate("HH:mm"));
        weekText = (TextView)contentView.findViewById(R.id.week_text);
        weekText.setText(DateUtils.getWeekString());
        dateText = (TextView)contentView.findViewById(R.id.date_text);
        dateText.setText(DateUtils.getCurrentDate("MM/dd"));
        progressBar = (ChargeProgressBar)contentView.findViewById(R.id.progress);

        flashIcon = (ImageView)contentView.findViewById(R.id.icon_flash);
        progressBar.startCharging();
        chargingText = contentView.findViewById(R.id.txt_charging);

        bindClickListeners();

        adContainer = (FrameLayout)contentView.findViewById(R.id.layout_ad);

        // The bar was started above, so state 0 finds it running and does nothing. update() then
        // stops everything while isCharging is still false, and the first battery broadcast that
        // reports charging restarts it through state 0.
        setChargeState(0);
        update();
    }

    public View getView() {
        return contentView;
    }

    /**
     * Refreshes the clock texts, tries an ad subject to the refresh throttle, and stops the
     * animation unless the last battery broadcast reported charging.
     */
    public void update() {
        refreshTime();
        updateAD();
        if (!isCharging) {
            setChargeState(-1);
        }
    }

    /**
     * On Lollipop and later, finishes the first of this app's tasks and removes it from recents;
     * any failure is ignored.
     */
    private void finishTask() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
                    if (appTasks.size() > 0) {
                        appTasks.get(0).finishAndRemoveTask();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void updateAD() {
        // Loads only when the configured refresh time has passed since lastAdTime; lastAdTime is
        // set only when an ad is placed, so a failed load does not delay the next try.
        if (System.currentTimeMillis() - lastAdTime < AdConfig.getInstance().getCARefreshADTime()) {
            return;
        }
        // Loads for placement "CS", defaulting to the base AdMob native type; the listener places
        // the result into adContainer.
        PriorityAdLoader priorityLoader = new PriorityAdLoader("CS", new AdEventListener() {
            @Override
            public ArrayList<String> getDefaultPriorityAd() {
                ArrayList<String> priority = new ArrayList<>();
                priority.add(AdTypeConfig.getBaseAdmobNativeType());
                return priority;
            }

            @Override
            public void onAdLoaded(Object ad, String adType) {
                adObject = ad;
                try {
                    if (adContainer == null) {
                        return;
                    }

                    // The throttle restarts only once an ad is actually placed in the container.
                    lastAdTime = System.currentTimeMillis();
                    adContainer.removeAllViews();
                    adContainer.setVisibility(View.VISIBLE);

                    if (adContainer != null) {
                        playAdAnimation(adContainer);
                    }

                    // A banner view is added directly and a native ad is bound into an inflated
                    // charge layout; any other ad type leaves the container empty but visible.
                    if (adObject instanceof AdView) {
                        adContainer.addView((AdView)adObject);
                    } else if (adObject instanceof UnifiedNativeAd) {
                        NativeAdBinder binder = new NativeAdBinder();
                        UnifiedNativeAdView adView = (UnifiedNativeAdView)LayoutInflater.from(context).inflate(R.layout.admob_ad_charge, null);
                        binder.populateUnifiedNativeAdView((UnifiedNativeAd)adObject, adView);
                        adContainer.addView(adView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public AdSize getAdmobBannerSize() {
                // Banners here use the 300x250 medium rectangle size.
                return AdSize.MEDIUM_RECTANGLE;
            }

            @Override
            public void onAdClose(String adType) {
                super.onAdClose(adType);
                adObject = null;
            }

            @Override
            public void onAdClick(String adType, String category) {
                super.onAdClick(adType, category);
                // Clearing the throttle lets the next call load a fresh ad; the charging screen
                // and its task are then closed.
                lastAdTime = 0;
                try {
                    ApplicationEX.getInstance().updateLastUnlockTime(1);
                } catch (Exception e) {
                }

                if (activity != null) {
                    activity.dismiss();
                }
                finishTask();

                ChargeAssistant.adClicked = true;
            }
        });
        priorityLoader.loadAd(ApplicationEX.getInstance().getApplicationContext());
    }

    /**
     * This stops the receiver, the bar's redraw loop and the bubble thread and drops the
     * singleton, so the next getInstance builds a fresh screen.
     */
    public void clear() {
        onPause();
        progressBar.stopCharging();
        if (batteryReceiver != null) {
            // Nulling after unregistering makes a second clear skip this call, since unregistering
            // a receiver twice throws IllegalArgumentException.
            context.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }

        if (adObject != null) {
            adObject = null;
        }

        if (bubbleView != null) {
            bubbleView.endAll();
            bubbleView = null;
        }

        instance = null;
    }

    public void onPause() {
    }

    private void bindClickListeners() {
        // The settings button stays as laid out until the disable icon toggles it. Tapping it
        // opens the activity's confirm layout, and tapping the shadow layout hides it again.
        final TextView settingButton = (TextView)contentView.findViewById(R.id.sl_setting_btn);
        contentView.findViewById(R.id.img_disable_charge_ass).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (settingButton.getVisibility() == View.VISIBLE) {
                            settingButton.setVisibility(View.GONE);
                        } else {
                            settingButton.setVisibility(View.VISIBLE);
                        }
                    }
                });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity != null) {
                    activity.showConfirmLayout();
                }
                settingButton.setVisibility(View.GONE);
            }
        });

        contentView.findViewById(R.id.shadow_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingButton != null) {
                    settingButton.setVisibility(View.GONE);
                }
            }
        });
    }

    // 0, 1, 2: 开始充电动画
    // -1: 停止充电动画
    private void setChargeState(int state) {
        // Cases 0, 1 and 2 are identical. The start cases act only when the bar is stopped and the
        // stop case only when it runs, so repeated broadcasts in one state neither restart the
        // bubble thread nor post another redraw chain.
        switch (state) {
            case -1:
                try {
                    if (progressBar != null && progressBar.isStarted()) {
                        progressBar.stopCharging();
                        flashIcon.setVisibility(View.GONE);
                        chargingText.setVisibility(View.GONE);
                        // Pausing only stops new bubbles, so bubbles already rising finish their
                        // path.
                        bubbleView.stopBubble();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 0:
                try {
                    if (progressBar != null && !progressBar.isStarted()) {
                        progressBar.startCharging();
                        flashIcon.setVisibility(View.VISIBLE);
                        chargingText.setVisibility(View.VISIBLE);
                        bubbleView.startBubbleSync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1:
                try {
                    if (progressBar != null && !progressBar.isStarted()) {
                        progressBar.startCharging();
                        flashIcon.setVisibility(View.VISIBLE);
                        chargingText.setVisibility(View.VISIBLE);
                        bubbleView.startBubbleSync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 2:
                try {
                    if (progressBar != null && !progressBar.isStarted()) {
                        progressBar.startCharging();
                        flashIcon.setVisibility(View.VISIBLE);
                        chargingText.setVisibility(View.VISIBLE);
                        bubbleView.startBubbleSync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Re-finds the three text views and writes the current time, weekday and date; it then stops
     * the animation if the battery has been seen full while still charging.
     */
    private void refreshTime() {
        // 使用24小时制
        timeText = (TextView)contentView.findViewById(R.id.time_text);
        timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        timeText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "HH:mm"));
        // 周信息
        weekText = (TextView)contentView.findViewById(R.id.week_text);
        weekText.setText(DateUtils.getWeekString());
        // 日期信息
        dateText = (TextView)contentView.findViewById(R.id.date_text);
        dateText.setText(DateUtils.getTimeString(System.currentTimeMillis(), "MM/dd"));

        if (fullyCharged && fullSince > 0) {
            // 充满电后, 停止充电动画
            if (isCharging) {
                setChargeState(-1);
            }
        }
    }

    /**
     * Plays the ad_anim entrance with deceleration the first time an ad is shown on this instance;
     * failures are ignored.
     */
    private void playAdAnimation(View targetView) {
        try {
            if (!adAnimated) {
                Animation shake = AnimationUtils.loadAnimation(context,
                        R.anim.ad_anim);
                shake.setInterpolator(new DecelerateInterpolator());
                targetView.startAnimation(shake);
                adAnimated = true;
            }
        } catch (Exception e) {
        }
    }
}
