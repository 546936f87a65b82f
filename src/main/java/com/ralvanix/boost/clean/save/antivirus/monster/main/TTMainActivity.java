/*
 * Drives the home screen: it shows storage and memory usage, decides which feature tiles carry a
 * badge, and routes taps to the cleaning, boosting, battery, cooling, notification and lock
 * screens. onCreate wires the views and shows the shared interstitial ad. onResume refreshes the
 * storage, memory and lock text, then an async app count triggers the badge pass. The storage
 * percentage sets cleanAlert, which switches the clean button between a red, pulsing state and a
 * green, paused one. Persisted MMKV flags gate the one-time guide bubble, the one-time quit rating
 * dialog and the update dialog, and per-feature tap times hide badges for the rest of that day.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.main;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.google.android.gms.ads.InterstitialAd;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.app.view.CircleImageView;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.boost.TTBoostActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.clean.TTJunkCleanActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.cooler.activity.CoolerActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.language.activity.TTLanguageActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.language.event.LanguageChangeEvent;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.activity.LockActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.activity.LockMainActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.e.AppLockMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.main.dialog.CleanGuideDialog;
import com.ralvanix.boost.clean.save.antivirus.monster.main.dialog.RateFeedbackDialog;
import com.ralvanix.boost.clean.save.antivirus.monster.main.dialog.RateStarDialog;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.TTCleanNotificationActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.TTNotificationPermissionActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.manager.NotificationDbHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.save.activity.TTBatterySaveActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.save.battery.AutostartChecker;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.DeviceInfo;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.DensityUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.FileSizeUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.FlurryHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.MmkvPrefs;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.PermissionUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.StorageUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.ToastHelper;
import com.tencent.mmkv.MMKV;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import android.support.client.ActivationStats;

/**
 * Clicks from every tile, drawer row and the quit rating dialog arrive in onClick, because each
 * view registers this activity as its listener and BaseActivity supplies the onClick being
 * overridden.
 */
public class TTMainActivity extends BaseActivity {
    private RateFeedbackDialog quitRateDialog;
    private RateStarDialog rateDialog;
    private CircleImageView boostBg;
    private CircleImageView batteryBg;
    private CircleImageView cpuBg;
    private View boostLayout;
    private View batteryLayout;
    private View cpuLayout;
    private View notificationLayout;
    private View lockLayout;
    private View cleanRipple;
    private View cleanRipple2;
    private ImageView boostBadge;
    private ImageView batteryBadge;
    private ImageView cpuBadge;
    private ImageView notificationBadge;
    private ImageView lockBadge;
    private TextView lockContentText;
    private Button cleanButton;
    private ImageView settingsIcon;
    private ImageView storageIcon;
    private TextView storageValueText;
    private TextView storagePercentageText;
    private ConstraintLayout swipeRootLayout;
    private DrawerLayout drawerLayout;
    private TextView versionText;
    private LinearLayout languageMenu;
    private LinearLayout privacyMenu;
    private LinearLayout rateMenu;
    /**
     * True while the clean button should be red and the storage icon should pulse; it starts true
     * and is recomputed on each storage refresh.
     */
    boolean cleanAlert = true;
    private CleanGuideDialog guideDialog;
    /**
     * Keeps the guide bubble aligned with the clean button: on any layout change while the dialog
     * is showing, the button's on-screen top minus the status bar height is passed to the dialog
     * again. It is registered only while the guide has not been shown, and removed when the bubble
     * is tapped.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (guideDialog != null && guideDialog.isShowing()) {
                        int[] location = new int[2];
                        cleanButton.getLocationOnScreen(location);
                        int cy = location[1] - DensityUtils.getStatusBarHeight(TTMainActivity.this);
                        guideDialog.initDialog(cy);
                    }
                }
            };
    /**
     * The icon pulse's end listener starts one of the two ripple sets and then restarts the pulse.
     * All three are created together in startCleanAnimation, so a non-null storageAnimSet means
     * both ripple sets exist.
     */
    AnimatorSet storageAnimSet;
    AnimatorSet rippleAnimSet1;
    AnimatorSet rippleAnimSet2;
    /**
     * Alternates between 0 and 1 to choose which ripple plays after each pulse and how long the
     * next pulse waits.
     */
    int animationCycle = 0;
    /**
     * Time of the last back press that only showed the exit hint. It is 0 until then, so the first
     * counted press always shows the hint.
     */
    long lastBackPressTime;
    /**
     * Used memory as a whole percent, written by updateMemoryInfo and read by the boost badge
     * rule; it keeps its last value, initially 0, while a recent boost scan blocks refreshing.
     */
    private int memoryUsagePercent;
    /**
     * Number of apps reported by AutostartChecker; it stays 0 until the callback arrives, which
     * keeps the battery badge hidden.
     */
    private int appInfoCount;
    /**
     * Scratch state for updateBadges: the visible-badge count, a stored tap time, and that time as
     * a year*1000+dayOfYear key.
     */
    int badgeCount;
    long badgeTime;
    int badgeDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        // Shows the shared interstitial each time this activity is created, after its views exist.
        showInterstitialAd();
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        swipeRootLayout = findViewById(R.id.swipe_root);
        swipeRootLayout.setOnClickListener(this);
        cleanRipple = findViewById(R.id.main_clean_ripple);
        cleanRipple2 = findViewById(R.id.main_clean_ripple2);
        boostLayout = findViewById(R.id.main_boost_layout);
        batteryLayout = findViewById(R.id.main_battery_layout);
        cpuLayout = findViewById(R.id.main_cpu_layout);
        notificationLayout = findViewById(R.id.main_notification_layout);
        lockLayout = findViewById(R.id.main_lock_layout);
        cleanButton = findViewById(R.id.main_clean_btn);
        storagePercentageText = findViewById(R.id.main_storage_percentage);
        storageValueText = findViewById(R.id.main_storage_value);

        settingsIcon = findViewById(R.id.main_set_iv);
        storageIcon = findViewById(R.id.main_storage_iv1);

        boostBg = findViewById(R.id.main_boost_bg);
        batteryBg = findViewById(R.id.main_battery_bg);
        cpuBg = findViewById(R.id.main_cpu_bg);

        boostBadge = findViewById(R.id.main_boost_badge);
        batteryBadge = findViewById(R.id.main_battery_badge);
        cpuBadge = findViewById(R.id.main_cpu_badge);
        notificationBadge = findViewById(R.id.main_notification_badge);
        lockBadge = findViewById(R.id.main_lock_badge);
        lockContentText = findViewById(R.id.main_lock_content);

        boostLayout.setOnClickListener(this);
        batteryLayout.setOnClickListener(this);
        cpuLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        lockLayout.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        storageIcon.setOnClickListener(this);

        initMenu();

        //第一次引导扫描气泡
        if (!MMKV.defaultMMKV().decodeBool("is_show_guide_clean", false)) {
            // Attached before the first layout pass, so the bubble can be moved once the button
            // reaches its final position.
            cleanButton.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }

        // The isRegistered check prevents a second registration of the same subscriber, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        // On the very first creation the guide flag is still unset, so showUpdateDialog returns at
        // once; the update dialog can only appear on later creations.
        showUpdateDialog();
    }

    private void initMenu() {
        languageMenu = findViewById(R.id.ll_menu_language);
        languageMenu.setOnClickListener(this);
        privacyMenu = findViewById(R.id.ll_menu_privacy);
        privacyMenu.setOnClickListener(this);
        rateMenu = findViewById(R.id.ll_menu_rate);
        rateMenu.setOnClickListener(this);

        versionText = findViewById(R.id.tv_app_version);
        versionText.setText("v1.0.7");
    }

    /**
     * Shows whichever preloaded interstitial ApplicationEX holds, testing the Google type and then
     * the Facebook type. If the shared object is neither, including null, nothing is shown.
     */
    private void showInterstitialAd() {
        if (ApplicationEX.sharedAdPrimary instanceof InterstitialAd) {
            ((InterstitialAd) ApplicationEX.sharedAdPrimary).show();
        } else if (ApplicationEX.sharedAdPrimary instanceof com.facebook.ads.InterstitialAd) {
            ((com.facebook.ads.InterstitialAd) ApplicationEX.sharedAdPrimary).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Memory usage must be refreshed before loadAppInfoCount, because its callback runs
        // updateBadges, which reads memoryUsagePercent.
        updateStorageInfo();
        updateMemoryInfo();
        notificationLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                    }
                });
        updateLockInfo();
        loadAppInfoCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        // The pulse restarts itself from its end listener, and cancel fires that listener, so the
        // listener comes off first.
        if (storageAnimSet != null) {
            storageAnimSet.removeAllListeners();
            storageAnimSet.cancel();
            // The ripple sets need no null check of their own because they are always created
            // together with the pulse.
            rippleAnimSet1.cancel();
            rippleAnimSet2.cancel();
        }
    }

    /**
     * Any posted LanguageChangeEvent finishes this activity; delivery happens on the main thread,
     * so finish() is called there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageEvent(LanguageChangeEvent event) {
        finish();
    }

    /**
     * Refreshes the storage text and percentage, then decides cleanAlert. Used bytes are clamped
     * to the total so the percentage stays within 0 to 100: for example, 52 GB used of 64 GB gives
     * 81.25, rounded to 81. If the total is 0, the division yields NaN, which Math.round turns
     * into 0.
     */
    private void updateStorageInfo() {
        StorageUtils.setTotalAndUsedSize();
        long total = StorageUtils.getTotalSize();
        long used = StorageUtils.getUsedSize();
        used = used > total ? total : used;
        int percentage = (int) Math.round((1.0 * used) / (total * 1.0) * 100);
        // Without write-storage permission the size line shows a fixed message, but the percentage
        // is still displayed.
        boolean hasPermission = PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!hasPermission) {
            storageValueText.setText(R.string.main_no_storage);
        } else {
            storageValueText.setText(
                    getString(
                            R.string.main_storage_value,
                            FileSizeUtils.getSizeString(used),
                            FileSizeUtils.getSizeString(total))
            );
        }

        storagePercentageText.setText("" + percentage);

        boolean isShowGuide = MMKV.defaultMMKV().decodeBool("is_show_guide_clean", false);
        boolean isCleaned = MMKV.defaultMMKV().decodeBool("is_clean", false);

        // Once the guide has been seen and a clean has been recorded, the alert follows an 80
        // percent threshold: 81 turns the button red and 79 turns it green. Before that the button
        // is always red.
        if (isShowGuide && isCleaned) {
            cleanAlert = percentage >= 80;
            updateCleanButtonState();
        } else {
            cleanAlert = true;
            updateCleanButtonState();

            //第一次引导扫描气泡
            if (!isShowGuide) {
                // Posted to the button's queue instead of being called directly, so it runs after
                // the current resume pass; the layout listener corrects the position if the button
                // moves later.
                cleanButton.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                showGuideDialog();
                            }
                        });
            }
        }
    }

    /**
     * Recomputes memoryUsagePercent only when the last boost scan is more than 120000 ms old;
     * right after a boost the previous value is kept. Example: 4096 MB total with 1024 MB
     * available gives 0.75, stored as 75. A total of 0 yields NaN, which rounds to 0.
     */
    private void updateMemoryInfo() {
        if ((System.currentTimeMillis() - TTBoostActivity.lastScanTime > 2 * 60 * 1000)) {
            long totalSize = DeviceInfo.getTotalMemory(ApplicationEX.getInstance().getApplicationContext());
            long availSize = DeviceInfo.getAvailMemory(ApplicationEX.getInstance().getApplicationContext());
            float usedPercent = (float) (totalSize - availSize) / totalSize;
            memoryUsagePercent = (int) Math.round(1.0 * usedPercent * 100);

        }
    }

    /**
     * Starts an asynchronous app count from AutostartChecker. The listener stores the count and
     * then recomputes every badge, so badges change only after each count arrives.
     */
    private void loadAppInfoCount() {
        AutostartChecker.start()
                .setOnAppInfoCountListener(
                        new AutostartChecker.AppInfoCountListener() {
                            @Override
                            public void onAppInfos(int count) {
                                appInfoCount = count;
                                updateBadges();
                            }
                        })
                .asyncWillAutostartAppInfos(this);
    }

    /**
     * Fills the lock tile text from the locked-app count and from whether app lock is enabled.
     * With a positive count the text starts with the number, which buildCountSpan colors; in both
     * states a count of 0 shows the same fallback message.
     */
    private void updateLockInfo() {
        int lockCount = AppLockMonitor.start().getLockCount();
        if (AppLockMonitor.start().isOpenAppLock(ApplicationEX.getInstance())) {
            if (lockCount > 0) {
                lockContentText.setText(
                        buildCountSpan(
                                lockCount + " " + getString(R.string.lock_important_msg2),
                                lockCount
                        )
                );
            } else {
                lockContentText.setText(R.string.lock_important_msg3);
            }
        } else {
            if (lockCount > 0) {
                lockContentText.setText(R.string.lock_important_msg);
                lockContentText.setText(
                        buildCountSpan(
                                lockCount + " " + getString(R.string.lock_important_msg),
                                lockCount
                        )
                );
            } else {
                lockContentText.setText(R.string.lock_important_msg3);
            }
        }
    }

    /**
     * The boost, battery and CPU cases store the tap time under their badge keys; updateBadges
     * compares those times by day, so a tapped tile's badge stays hidden until the next day.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.main_set_iv:
                drawerLayout.openDrawer(GravityCompat.END, true);
                break;
            // The clean button and the storage circle open the same clean screen but log different
            // analytics events.
            case R.id.main_clean_btn:
                FlurryHelper.logEvent("点击清理加速");
                startActivity(new Intent(TTMainActivity.this, TTJunkCleanActivity.class));
                break;
            case R.id.main_storage_iv1:
                FlurryHelper.logEvent("点击清理加速_圆圈");
                startActivity(new Intent(TTMainActivity.this, TTJunkCleanActivity.class));
                break;
            case R.id.main_boost_layout:
                FlurryHelper.logEvent("点击手机加速");
                startActivity(new Intent(TTMainActivity.this, TTBoostActivity.class));
                MmkvPrefs.setLong("key_badge_boost", System.currentTimeMillis());
                break;
            case R.id.main_battery_layout:
                FlurryHelper.logEvent("点击省电加速");
                startActivity(new Intent(TTMainActivity.this, TTBatterySaveActivity.class));
                MmkvPrefs.setLong("key_badge_battery", System.currentTimeMillis());
                break;
            case R.id.main_cpu_layout:
                FlurryHelper.logEvent("点击CPU降温");
                startActivity(new Intent(TTMainActivity.this, CoolerActivity.class));
                MmkvPrefs.setLong("key_badge_cpu", System.currentTimeMillis());
                break;
            case R.id.main_lock_layout:
                FlurryHelper.logEvent("点击AppLock");
                if (AppLockMonitor.hasPassword()) {
                    startActivity(new Intent(TTMainActivity.this, LockActivity.class));
                } else {
                    startActivity(new Intent(TTMainActivity.this, LockMainActivity.class));
                }
                break;
            case R.id.main_notification_layout:
                FlurryHelper.logEvent("点击通知清理");
                openNotificationClean();
                break;
            case R.id.ll_menu_language:
                startActivity(new Intent(this, TTLanguageActivity.class));
                drawerLayout.closeDrawers();
                break;
            case R.id.ll_menu_privacy:
                startActivity(new Intent(this, TTPrivacyActivity.class));
                break;
            // Opening the rating dialog from the menu also clears is_show_quit_rate, so
            // onBackPressed will not offer the quit rating dialog afterwards.
            case R.id.ll_menu_rate:
                rateDialog = new RateStarDialog(TTMainActivity.this);
                rateDialog.show();
                MMKV.defaultMMKV().encode("is_show_quit_rate", false);
                break;
            // Comes from the quit rating dialog, which receives this activity as its click
            // listener in onBackPressed. Closing it exits through the parent's back handling and
            // skips the double-press check.
            case R.id.dialog_rate_close:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Opens the notification cleaner directly once notification access is recorded as granted.
     * Otherwise it opens the permission screen with the tile's center as px and py and no
     * transition animation. getX and getY are relative to the tile's parent, and width/2 is
     * integer division: a tile at x 40 with width 201 gives px 140.0. py adds 24 dp to the
     * vertical center.
     */
    void openNotificationClean() {
        if (NotificationDbHelper.getInstance(ApplicationEX.getInstance()).isOpenedNotification()) {
            Intent intent = new Intent();
            intent.setClass(this, TTCleanNotificationActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(TTMainActivity.this, TTNotificationPermissionActivity.class);
            intent.putExtra("px", notificationLayout.getX() + notificationLayout.getWidth() / 2);
            intent.putExtra("py", notificationLayout.getY() + notificationLayout.getHeight() / 2 + DensityUtils.dp2px(24));
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Applies cleanAlert: green with the pulse paused, or red with the pulse running. The three
     * sets are created on the first alert, and later alerts restart the existing pulse, whose end
     * listener brings the ripples back. The null check covers a green state before anything has
     * been created.
     */
    void updateCleanButtonState() {
        if (!cleanAlert) {
            cleanButton.setBackgroundResource(R.drawable.bg_shape21_green);
            storageIcon.setImageResource(R.drawable.bg_circle_blue);
            if (storageAnimSet != null) {
                storageAnimSet.pause();
                rippleAnimSet1.pause();
                rippleAnimSet2.pause();
            }
        } else {
            cleanButton.setBackgroundResource(R.drawable.bg_shape21_red);
            storageIcon.setImageResource(R.drawable.bg_circle_red);
            if (storageAnimSet != null) {
                storageAnimSet.start();
            } else {
                startCleanAnimation();
            }
        }
    }

    /**
     * Shows the first-run guide bubble at most once: the flag is persisted before the dialog is
     * built, so any later call returns early. The vertical position is the button's top on screen
     * minus the status bar height. Tapping the bubble dismisses it, fires the clean button's click
     * to open the clean screen, and detaches the layout listener.
     */
    private void showGuideDialog() {
        if (MMKV.defaultMMKV().decodeBool("is_show_guide_clean", false)) return;

        MMKV.defaultMMKV().encode("is_show_guide_clean", true);
        int[] location = new int[2];
        cleanButton.getLocationOnScreen(location);
        int cy = location[1] - DensityUtils.getStatusBarHeight(this);
        guideDialog = new CleanGuideDialog(this);
        guideDialog.setCanceledOnTouchOutside(false);
        guideDialog.initDialog(cy);
        guideDialog.setOnclick(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        guideDialog.dismiss();
                        cleanButton.performClick();
                        cleanButton.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                    }
                });
        guideDialog.show();
    }

    /**
     * The first back press ever shows the quit rating dialog once, because the flag defaults to
     * true and is cleared immediately. After that, a second press within 1500 ms exits: presses at
     * t and t+1200 exit, while a press at t+1600 shows the hint again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        if (MMKV.defaultMMKV().decodeBool("is_show_quit_rate", true)) {
            MMKV.defaultMMKV().encode("is_show_quit_rate", false);
            quitRateDialog = new RateFeedbackDialog(TTMainActivity.this);
            quitRateDialog.show();
            quitRateDialog.setOnClickListener(this);
            return;
        }
        if ((System.currentTimeMillis() - lastBackPressTime) <= 1500) {
            super.onBackPressed();
        } else {
            lastBackPressTime = System.currentTimeMillis();
            ToastHelper.showLong(getString(R.string.quit_hint));
        }
    }

    /**
     * Builds three sets: a 300 ms icon pulse that scales from 1 to 1.05 and back, and two 600 ms
     * ripples that scale to 1.3 while fading from 1 to 0. The pulse drives the loop from its end
     * listener.
     */
    void startCleanAnimation() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(storageIcon, "scaleX", 1, 1.05f, 1);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(storageIcon, "scaleY", 1, 1.05f, 1);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(cleanRipple, "scaleX", 1, 1.3f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(cleanRipple, "scaleY", 1, 1.3f);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(cleanRipple, "alpha", 1, 0);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(cleanRipple, "alpha", 1, 0);
        ObjectAnimator animator7 = ObjectAnimator.ofFloat(cleanRipple2, "scaleX", 1, 1.3f);
        ObjectAnimator animator8 = ObjectAnimator.ofFloat(cleanRipple2, "scaleY", 1, 1.3f);
        ObjectAnimator animator9 = ObjectAnimator.ofFloat(cleanRipple2, "alpha", 1, 0);
        ObjectAnimator animator10 = ObjectAnimator.ofFloat(cleanRipple2, "alpha", 1, 0);
        storageAnimSet = new AnimatorSet();
        storageAnimSet.play(animator1).with(animator2);
        storageAnimSet.setDuration(300);
        rippleAnimSet1 = new AnimatorSet();
        rippleAnimSet1.play(animator3).with(animator4).with(animator5).with(animator6);
        rippleAnimSet1.setDuration(600);
        rippleAnimSet2 = new AnimatorSet();
        rippleAnimSet2.play(animator7).with(animator8).with(animator9).with(animator10);
        rippleAnimSet2.setDuration(600);

        storageAnimSet.addListener(
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (animationCycle == 1) {
                            storageAnimSet.setStartDelay(1000);
                            rippleAnimSet2.start();
                            animationCycle = 0;
                        } else {
                            storageAnimSet.setStartDelay(200);
                            rippleAnimSet1.start();
                            animationCycle++;
                        }

                        storageAnimSet.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
        storageAnimSet.start();
    }

    /**
     * Recomputes the badges in priority order: notification, battery, boost, CPU. badgeCount caps
     * the visible badges at two, so once two are shown the remaining ones are hidden and the
     * method returns early. For example, with notification access missing and an eligible battery
     * badge, boost and CPU are hidden whatever their own rules say.
     */
    void updateBadges() {
        badgeCount = 0;
        boolean isOpenNotification = NotificationDbHelper.getInstance(ApplicationEX.getInstance()).isOpenedNotification();
        if (isOpenNotification) {
            notificationBadge.setVisibility(View.INVISIBLE);
        } else {
            notificationBadge.setVisibility(View.VISIBLE);
            badgeCount++;
        }

        Calendar calendar = Calendar.getInstance();
        // The day key is year*1000 plus day of year. Since day of year is at most 366, keys for
        // different days never collide, and comparing against a stored key tells whether a tap
        // happened today.
        int currentDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);

        badgeTime = MmkvPrefs.getLong("key_badge_battery", 0);
        // 0 means the feature was never tapped. -1 can never equal a day value (year * 1000 plus
        // a day of year from 1 to 366), so the badge stays eligible.
        if (badgeTime == 0) {
            badgeDay = -1;
        } else {
            calendar.setTimeInMillis(badgeTime);
            badgeDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        }
        // A tapped feature's badge stays hidden for the rest of that calendar day, compared by year
        // and day of year. The battery badge also needs at least one app from AutostartChecker.
        // appInfoCount stays 0 until the async callback has delivered a count.
        if (currentDay != badgeDay && appInfoCount > 0) {
            batteryBadge.setVisibility(View.VISIBLE);
            badgeCount++;
        } else {
            batteryBadge.setVisibility(View.INVISIBLE);
        }
        if (badgeCount == 2) {
            boostBadge.setVisibility(View.INVISIBLE);
            cpuBadge.setVisibility(View.INVISIBLE);
            return;
        }

        badgeTime = MmkvPrefs.getLong("key_badge_boost", 0);
        if (badgeTime == 0) {
            badgeDay = -1;
        } else {
            calendar.setTimeInMillis(badgeTime);
            badgeDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        }
        // The boost badge needs no tap today, no boost scan in the last two minutes, and memory
        // use above 90 percent: 91 qualifies, 90 does not.
        if (currentDay != badgeDay && (System.currentTimeMillis() - TTBoostActivity.lastScanTime > 2 * 60 * 1000) && memoryUsagePercent > 90) {
            boostBadge.setVisibility(View.VISIBLE);
            badgeCount++;
        } else {
            boostBadge.setVisibility(View.INVISIBLE);
        }
        if (badgeCount == 2) {
            cpuBadge.setVisibility(View.INVISIBLE);
            return;
        }

        badgeTime = MmkvPrefs.getLong("key_badge_cpu", 0);
        if (badgeTime == 0) {
            badgeDay = -1;
        } else {
            calendar.setTimeInMillis(badgeTime);
            badgeDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
        }
        // The CPU badge depends only on whether the CPU tile was tapped today. Reaching this point
        // means fewer than two badges are shown, so it can add at most the second.
        if (currentDay != badgeDay) {
            cpuBadge.setVisibility(View.VISIBLE);
            badgeCount++;
        } else {
            cpuBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Colors the leading characters of msg, as many as the count has decimal digits: a count of 12
     * colors characters 0 and 1. Both callers put the count first in msg, so the span covers
     * exactly the number.
     */
    SpannableString buildCountSpan(String msg, int count) {
        SpannableString valueSpanString = new SpannableString(msg);
        ForegroundColorSpan highLightSpan = new ForegroundColorSpan(Color.parseColor("#FFFF3F7A"));
        valueSpanString.setSpan(highLightSpan, 0, String.valueOf(count).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return valueSpanString;
    }

    /**
     * Passes the update dialog layout to ActivationStats only once the guide flag is set, which
     * keeps it off the first creation, when the guide bubble is due.
     */
    private void showUpdateDialog() {
        if (!MMKV.defaultMMKV().decodeBool("is_show_guide_clean", false)) return;
        ActivationStats.onMainActivity(this, R.layout.layout_update_dialog);
    }
}
