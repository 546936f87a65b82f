/*
 * Shows a full-screen lock screen over other apps through WindowManager and removes it once the
 * user enters the stored gesture or number password. The shared instance from start() keeps its
 * inflated views between shows: the first showView inflates and wires them, and later calls only
 * rebind the app's name, icon and password. LockVerifyCoordinator reports success, failures and
 * the try limit back here, and AppLockMonitor then drives a lockout countdown through the
 * CountDownListener methods. An ad cached under "APP_LK" fills the header while it is fresh, and a
 * new one is requested on removal or on an ad click event, which arrives through EventBus while
 * the overlay is attached.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.overlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.ads.loading.NativeAdBinder;
import com.ralvanix.boost.clean.save.antivirus.monster.app.config.AdConfig;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.activity.LockQuestionActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.event.ApplockAdClickEvent;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.e.AppLockMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.e.LockVerifyCoordinator;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.GestureLockLayout;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.KeyBackCostraintLayout;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.PasswordInput;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.PasswordKeyBord;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.AppUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.DensityUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.Logger;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.MmkvPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppLockView implements View.OnClickListener, LockVerifyCoordinator.VerifyListener, AppLockMonitor.CountDownListener, KeyBackCostraintLayout.PressBackListener {

    /**
     * One shared instance is reused across shows, so the inflated view tree and coordinator
     * survive between lock events.
     */
    private static AppLockView instance;

    public static AppLockView start() {
        if (instance == null)
            instance = new AppLockView();
        return instance;
    }

    private View contentView;
    private WindowManager.LayoutParams layoutParams;
    KeyBackCostraintLayout rootLayout;
    ImageView iconView;
    TextView appNameTitle;
    ImageView appIcon;
    TextView appNameView;
    TextView forgetPwdView;
    ImageView moreView;
    TextView countDownView;
    GestureLockLayout gestureLock;
    PasswordInput passwordInput;
    PasswordKeyBord passwordKeyboard;
    LockVerifyCoordinator lockController;
    LinearLayout numberLayout;

    private FrameLayout adContainer;
    /**
     * Kept only in memory; refreshAdIfExpired uses it to allow at most one reload every 120
     * seconds.
     */
    private long lastAdLoadTime = 0; // 上次广告加载时间

    /**
     * layoutParams is assigned only inside addView, so if a first attempt failed before that step
     * the next call inflates again. Both paths end in bindData, which attaches the view to the
     * window.
     */
    public void showView(Context context, String packageName) {
        if (contentView == null || layoutParams == null) {
            initViews(context, packageName);
        } else {
            bindData(context, packageName);
        }

    }

    private void initViews(Context context, String packageName) {
        try {

            contentView = LayoutInflater.from(context).inflate(R.layout.layout_unlock_view, null);
            rootLayout = (KeyBackCostraintLayout) contentView.findViewById(R.id.constraint_root);
            rootLayout.setOnPressBackListener(this);
            rootLayout.setOnClickListener(this);
            iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
            iconView.setOnClickListener(this);
            adContainer = (FrameLayout) contentView.findViewById(R.id.layout_ad);
            appNameTitle = (TextView) contentView.findViewById(R.id.tv_title_app_name);
            appIcon = (ImageView) contentView.findViewById(R.id.iv_app_icon);
            appNameView = (TextView) contentView.findViewById(R.id.tv_app_name);
            forgetPwdView = (TextView) contentView.findViewById(R.id.tv_forget_pwd);
            forgetPwdView.setOnClickListener(this);
            moreView = (ImageView) contentView.findViewById(R.id.iv_more);
            moreView.setOnClickListener(this);
            gestureLock = (GestureLockLayout) contentView.findViewById(R.id.gesture_lock);
            // Three tries here match the coordinator's setTryBounds(3) below.
            gestureLock.setTryTimes(3);
            numberLayout = (LinearLayout) contentView.findViewById(R.id.number_layout);

            passwordInput = (PasswordInput) contentView.findViewById(R.id.password_input);
            passwordKeyboard = (PasswordKeyBord) contentView.findViewById(R.id.password_keybord);
            passwordKeyboard.getGridView().setVerticalSpacing(DensityUtils.dp2px(8));
            // Four input cells for the number password.
            passwordInput.setChildCout(4);
            countDownView = (TextView) contentView.findViewById(R.id.tv_count_down);
            //是否需要使用相应的验证模式
            passwordInput.setMode(1);
            gestureLock.setMode(1);

            // The coordinator wraps both widgets and calls this class back as VerifyListener. It
            // must exist before bindData runs, because the later callbacks and resetStatus use it.
            lockController = new LockVerifyCoordinator()
                    .attachGestureLock(gestureLock)
                    .attachNumberLock(passwordInput, passwordKeyboard)
                    .setTryBounds(3)
                    .setMode(1)
                    .setOnLockListener(this);
            bindData(context, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * With a fresh ad, the header shows the locked app's icon and name above the ad; otherwise the
     * header shows a generic lock icon and title, and the app appears in the body. A gesture
     * password takes priority over a number password; if neither is stored, the entry widgets keep
     * their previous visibility.
     */
    private void bindData(Context context, String packageName) {

        String appName = AppUtils.getAppNameByPkgName(context, packageName);
        Drawable drawable = AppUtils.getDrawable(context, packageName);
        if(isAdAvailable()){
            appIcon.setVisibility(View.GONE);
            appNameView.setVisibility(View.GONE);
            iconView.setImageDrawable(drawable);
            appNameTitle.setText(appName);
            showAd(context);
        }else{
            appIcon.setVisibility(View.VISIBLE);
            appNameView.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.GONE);
            appIcon.setImageDrawable(drawable);
            appNameView.setText(appName);
            iconView.setImageResource(R.drawable.ic_lock_clean);
            appNameTitle.setText(context.getResources().getString(R.string.app_lock));
        }

        if (AppLockMonitor.getGesturePassword() != null) {
            gestureLock.setVisibility(View.VISIBLE);
            numberLayout.setVisibility(View.GONE);

            gestureLock.setDotCount(3);
            gestureLock.setMinCount(4);
            gestureLock.setAnswer(AppLockMonitor.getGesturePassword());
        } else if (AppLockMonitor.getNumberPassword() != null) {
            gestureLock.setVisibility(View.GONE);
            numberLayout.setVisibility(View.VISIBLE);
            passwordInput.setRightPassword(AppLockMonitor.getNumberPassword());
        }
        // This runs on every show, so the view must have been removed from the window first;
        // adding a view that is still attached throws, and addView swallows the exception.
        addView(context);
        // bindData runs on every show, and EventBus throws on a second register, so registration
        // is checked first.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void addView(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (null == windowManager)
                return;
            // From API 26 the application overlay type is required. On 23–25 the system error type
            // is used when draw-over permission is granted, and a toast window when it is not.
            // Below 23 the system error type is always used.
            int windowType;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))
                windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            else
                windowType = WindowManager.LayoutParams.TYPE_TOAST;
            // FLAG_NOT_TOUCH_MODAL with FLAG_WATCH_OUTSIDE_TOUCH lets touches outside the window
            // reach the windows behind it, while this window receives ACTION_OUTSIDE.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                layoutParams.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            windowManager.addView(contentView, layoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * The view is detached through the application context. If that removal throws, for example
     * because the view was not attached, the ad refresh and the EventBus unregister are skipped as
     * well.
     */
    public void removeView() {
        try {
            WindowManager windowManager = (WindowManager) ApplicationEX.getInstance().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null)
                windowManager.removeView(contentView);
            refreshAdIfExpired();
            if(EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping the background hides the forgot-password item, the more button toggles it, and
        // tapping the item opens the question screen.
        switch (view.getId()) {
            case R.id.constraint_root:
                if (forgetPwdView.getVisibility() == View.VISIBLE)
                    forgetPwdView.setVisibility(View.GONE);
                break;
            case R.id.iv_more:
                if (forgetPwdView.getVisibility() == View.VISIBLE)
                    forgetPwdView.setVisibility(View.GONE);
                else
                    forgetPwdView.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_forget_pwd:
                Intent intent = new Intent(view.getContext(), LockQuestionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The extra is 3 when no answer is stored under "key_answer" and 2 when one is.
                String answer = MmkvPrefs.getString("key_answer",null);
                if(answer == null)
                     intent.putExtra(LockQuestionActivity.fromExtraKey,3);
                else
                    intent.putExtra(LockQuestionActivity.fromExtraKey,2);
                view.getContext().startActivity(intent);
                forgetPwdView.setVisibility(View.GONE);
                // The overlay is dropped so the question activity is not hidden behind the lock
                // window.
                removeView();
                break;
        }
    }

    @Override
    public void onVerifySuccess() {
        removeView();
        resetStatus();
    }

    @Override
    public void onVerifyFaild(int tryBounds, int remainingTries) {
        showRemainingTimes(remainingTries);
    }

    @Override
    public void onTryTimesBoundary() {
        AppLockMonitor.start().cancelUnlock(this);
        if (lockController != null)
            lockController.setEnabled(false);
    }

    @Override
    public void onCountDown(int second) {

        // The format string takes the seconds left. gestureLock's context is used because the
        // class holds no Context field.
        String countDownString = String.format(gestureLock.getContext().getString(R.string.unlock_faild_second), second);
        countDownView.setVisibility(View.VISIBLE);
        countDownView.setText(countDownString);

    }

    @Override
    public void onCountDownFinish() {
        countDownView.setVisibility(View.GONE);
        if (lockController != null) {
            lockController.setEnabled(true);
            lockController.clear();
        }
    }

    /**
     * The widgets are reset after every failure. The hint appears only while tries remain; at 0
     * nothing is shown here, and the countdown from onTryTimesBoundary takes over the same text
     * view.
     */
    private void showRemainingTimes(int remainingTries) {
        if (lockController != null)
            lockController.reset();
        if (remainingTries > 0) {
            String countDownString = String.format(gestureLock.getContext().getString(R.string.remin_times), remainingTries);
            countDownView.setText(countDownString);
            countDownView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * lockController is null if initViews failed early; the resulting exception is caught and
     * logged.
     */
    public void resetStatus() {
        try {
            lockController.reset();
            lockController.clear();
            countDownView.setVisibility(View.GONE);
            AppLockMonitor.start().cancelCountDown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPressBack() {
        try {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationEX.getInstance().startActivity(home);
            removeView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a card is cached under "APP_LK" and the "apl_load" stamp is under an hour
     * old. When no stamp exists, the default of 0 makes the age enormous, so the result is false.
     */
    private boolean isAdAvailable() {
        return ApplicationEX.getAdCard("APP_LK") != null
                && System.currentTimeMillis() - MmkvPrefs.getLong("apl_load", 0) < 60 * 60 * 1000;
    }

    /**
     * A banner AdView is added directly, and a native ad is bound into an inflated native layout;
     * any other card type leaves the container unchanged. The show time is stored only when none
     * exists, so the refresh interval counts from the first display.
     */
    private void showAd(Context ctx){
        if (adContainer != null) {
            if (ApplicationEX.getAdCard("APP_LK") instanceof AdView) {
                adContainer.removeAllViews();
                adContainer.addView((View)ApplicationEX.getAdCard("APP_LK"));
                adContainer.setVisibility(View.VISIBLE);
            } else if (ApplicationEX.getAdCard("APP_LK") instanceof UnifiedNativeAd) {
                NativeAdBinder binder = new NativeAdBinder();

                UnifiedNativeAdView nativeAdView = (UnifiedNativeAdView) LayoutInflater.from(ctx).inflate(R.layout.admob_ad_charge, null);
                binder.populateUnifiedNativeAdView((UnifiedNativeAd) ApplicationEX.getAdCard("APP_LK"), nativeAdView);
                adContainer.removeAllViews();
                adContainer.addView(nativeAdView);
                adContainer.setVisibility(View.VISIBLE);
            }
            if (MmkvPrefs.getLong("apl_show_time", 0) == 0) {
                setApplockShowTime();
            }
        }

    }

    /**
     * Stores the load time that isAdAvailable measures its one-hour window against.
     */
    public static void setAdLoadTime(){
        MmkvPrefs.setLong("apl_load", System.currentTimeMillis());
    }

    /**
     * A reload needs two conditions: the ad has been shown longer than the configured interval in
     * minutes (an interval of 30 means over 1,800,000 ms), and this instance's last request is
     * over 2 minutes old. After resetApplockShowTime stores 0, the first condition holds until
     * showAd stamps a new time.
     */
    private void refreshAdIfExpired() {
        if (System.currentTimeMillis() - MmkvPrefs.getLong("apl_show_time", 0) > AdConfig.getInstance().getAplInterval() * 60000L) {
            if (System.currentTimeMillis() - lastAdLoadTime > 120 * 1000) {
                ApplicationEX.removeAdCard("APP_LK");
                loadAd();
                AppLockView.resetApplockShowTime();
            }
        }
    }
    /**
     * When config turns app-lock ad requests off, nothing is requested and lastAdLoadTime keeps
     * its old value.
     */
    private void loadAd() {
        if (AdConfig.getInstance().getApplockReq()) {
            lastAdLoadTime = System.currentTimeMillis();
            ApplicationEX.getInstance().loadNativeAd("APP_LK");
            Logger.e("Applock", "load ad");
        }
    }

    public static void setApplockShowTime(){
        MmkvPrefs.setLong("apl_show_time", System.currentTimeMillis());
    }

    public static void resetApplockShowTime(){
        MmkvPrefs.setLong("apl_show_time", 0);
    }

    /**
     * Delivered on the main thread, and only while registered, which means between bindData and a
     * removeView that completes. It drops the clicked ad, requests a new one and clears the show
     * time so the next display is stamped afresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApplockAdClick(ApplockAdClickEvent event) {
        ApplicationEX.removeAdCard("APP_LK");
        loadAd();
        AppLockView.resetApplockShowTime();
    }
}
