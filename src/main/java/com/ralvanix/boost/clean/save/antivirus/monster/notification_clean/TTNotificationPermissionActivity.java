/*
 * Shows a notification-cleaner permission screen that plays a staged intro animation and asks for
 * notification access, moving on to TTCleanNotificationActivity once NotificationDbHelper reports
 * access granted. onCreate reads intent extras, binds views, seeds MMKV storage and starts the
 * intro. The background reveal leads into staggered notification pop-ins, then the title, then a
 * handler-driven loop that scrolls the notification rows up and the dots left. ActivityHandler
 * carries these timed steps as message codes 0 to 3, sharing rowIndex, dotIndex, rowSpacing and
 * dotSpacing between them. Tapping the clean button while access is missing launches AutoUtil,
 * starts a polling thread and may show an overlay dialog.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.app.view.BackgroundView;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.whitelist.QuietWhitelist;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.dialog.NotificationPermissionDialog;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.listener.AnimationFinishListener;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.manager.NotificationDbHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.AutoUtil;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.DensityUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.PermissionUtils;
import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 通知栏授权页
 */
public class TTNotificationPermissionActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Source of truth for whether notification access is granted; queried in onResume and
     * repeatedly by the watch thread.
     */
    private NotificationDbHelper notificationStateManager;

    /**
     * Background poller started by startAutoService; kept so a second tap does not start another
     * while one is still alive.
     */
    private Thread watchThread;
    /**
     * Refreshed on every onResume and read by onClick to choose between the permission flow and
     * the clean screen.
     */
    private boolean isNotificationOpened;
    private MMKV mmkv;

    // ui
    private BackgroundView backgroundView;
    private View layoutTitle;
    private View notificationView1;
    private View notificationView2;
    private View notificationView3;
    private View notificationView4;
    private View notificationView5;
    private View notificationView6;
    private View dotView1;
    private View dotView2;
    private View dotView3;
    private View dotView4;
    private View dotView5;
    private View iconView;


    /**
     * Rows still to scroll: the handler removes index 0 on each repeated step, so this list
     * shrinks while the intro runs.
     */
    private List<View> notificationViews;
    private List<View> dotViews;


    /**
     * Drives every timed intro step; created in initData before any animation can post to it.
     */
    private ActivityHandler handler;

    /**
     * Intent extra "fromType", 0 when absent; value 1 skips the animated background reveal.
     */
    private int fromType;

    /**
     * Number of rows already scrolled; each row's translationY is -rowIndex * rowSpacing before
     * the next move.
     */
    private int rowIndex;
    private float layoutTitleWidth;
    private float rowSpacing;
    private float dotSpacing;
    /**
     * Index of the next dot to reveal; moveDotsLeft stops once it reaches the dot count (5).
     */
    private int dotIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifiaction_permission);
        // Order matters: initData creates the handler and db helper that later steps use, and
        // initViews must fill the view lists before the intro animation reads them.
        initData();
        initViews();
        initStorage();
        playEntranceAnimation();
    }

    @Override
    public void beforeOnCreate() {
        super.beforeOnCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 取消竖屏
            setPortraitOnly(false);
        }
    }

    void initData() {
        fromType = getIntent().getIntExtra("fromType", 0);
        handler = new ActivityHandler(this);
        notificationStateManager = NotificationDbHelper.getInstance(ApplicationEX.getInstance());
    }

    /**
     * Sets the first-entry flag to false and seeds the quiet whitelist only when its key is
     * absent, so a stored list is never overwritten here.
     */
    void initStorage() {
        mmkv = MMKV.defaultMMKV();
        mmkv.encode("first_into_notifications", false);
        if (!mmkv.contains("notification_white_key")) {
            saveWhiteList(QuietWhitelist.getQuietWhiteSet());
        }
        // Broadcasts ACTION_LIST_NOTIFICATION each time this screen is created.
        this.sendBroadcast(new Intent("com.clean.junk.cleaner.fast.master.ACTION_LIST_NOTIFICATION"));
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.notification_cleaner));
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_clean).setOnClickListener(this);

        layoutTitle = findViewById(R.id.layoutTitle);

        notificationView1 = findViewById(R.id.notification1);
        notificationView2 = findViewById(R.id.notification2);
        notificationView3 = findViewById(R.id.notification3);
        notificationView4 = findViewById(R.id.notification4);
        notificationView5 = findViewById(R.id.notification5);
        notificationView6 = findViewById(R.id.notification6);

        dotView1 = findViewById(R.id.view_1);
        dotView2 = findViewById(R.id.view_2);
        dotView3 = findViewById(R.id.view_3);
        dotView4 = findViewById(R.id.view_4);
        dotView5 = findViewById(R.id.view_5);

        iconView = findViewById(R.id.iv_icon);


        backgroundView = findViewById(R.id.backgroundView);

        notificationViews = new ArrayList<>();
        notificationViews.add(notificationView1);
        notificationViews.add(notificationView2);
        notificationViews.add(notificationView3);
        notificationViews.add(notificationView4);
        notificationViews.add(notificationView5);
        notificationViews.add(notificationView6);

        dotViews = new ArrayList<>();
        dotViews.add(dotView1);
        dotViews.add(dotView2);
        dotViews.add(dotView3);
        dotViews.add(dotView4);
        dotViews.add(dotView5);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forces the window back to full opacity whenever the activity becomes visible.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1.0f;
        window.setAttributes(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Leaves at once, with EXTRA_REFRESH set to 1, when access is already granted, including
        // when the user returns from the system settings.
        isNotificationOpened = notificationStateManager.isOpenedNotification();
        if (isNotificationOpened) {
            Intent intent = new Intent(this, TTCleanNotificationActivity.class);
            intent.putExtra(TTCleanNotificationActivity.EXTRA_REFRESH, 1);
            startActivity(intent);
            finish();
        }
    }

    private void playEntranceAnimation() {
        // Start point for the background's path, passed in by the caller; defaults to 0,0.
        float px = getIntent().getFloatExtra("px", 0);
        float py = getIntent().getFloatExtra("py", 0);

        // Posted so it runs after layout, when backgroundView has its size.
        backgroundView.post(new Runnable() {
            @Override
            public void run() {
                backgroundView.setPathCoordinate(px, py);
                // With fromType 1 the background opens instantly and the icons animate at once;
                // otherwise they wait for the reveal to finish.
                if (fromType == 1) {
                    backgroundView.openViewNoAnimation();
                    animateNotificationIcons();
                } else {
                    backgroundView.openView(new AnimationFinishListener() {
                        @Override
                        public void AnimationFinish() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    animateNotificationIcons();
                                }
                            });
                        }
                    });
                }

            }
        });
    }


    /**
     * Pops each notification view in by scaling and fading from 0 to 1 over 400 ms, staggering
     * starts by i * 400 ms, so six views finish around 2400 ms.
     */
    private void animateNotificationIcons() {
        int notificationCount = notificationViews.size();
        for (int i = 0; i < notificationCount; i++) {
            final View view = notificationViews.get(i);

            ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f);
            ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f);
            ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(400);
            animatorSet.play(objectAnimatorScaleX).with(objectAnimatorScaleY).with(objectAnimatorAlpha);

            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    animatorSet.start();
                }
            }, i * 400);

            // Only the last view's animation signals message 0, so the title step starts after
            // every row has appeared.
            if (i == notificationCount - 1) {
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }
    }


    /**
     * Scales the title in after a 5000 ms delay; the zero-distance translationY animator exists to
     * carry the start and end callbacks.
     */
    private void animateTitleIn() {
        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(layoutTitle, "scaleX", 0.0f, 1.0f).setDuration(500);
        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(layoutTitle, "scaleY", 0.0f, 1.0f).setDuration(500);
        ObjectAnimator objectAnimatorTranslationY = ObjectAnimator.ofFloat(layoutTitle, "translationY", 0.0f, 0.0f);


        objectAnimatorTranslationY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                layoutTitle.setVisibility(View.VISIBLE);

                // Row pitch is measured while the rows are laid out, e.g. rows at y 200 and 330
                // give rowSpacing 130.
                float notificationViewY1 = notificationView1.getY();
                float notificationViewY2 = notificationView2.getY();
                rowSpacing = notificationViewY2 - notificationViewY1;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Message 1 turns into the first scroll step 500 ms after the title appears.
                handler.sendEmptyMessageDelayed(1, 500);

                float dotViewTranslationX1 = dotView1.getX();
                float dotViewTranslationX2 = dotView2.getX();
                // Dot pitch, e.g. dots at x 40 and 70 give dotSpacing 30, used by every
                // moveDotsLeft call.
                dotSpacing = dotViewTranslationX2 - dotViewTranslationX1;

                layoutTitleWidth = layoutTitle.getWidth();
                // Slides the icon left toward the title's left edge: width 600 and icon width 101
                // give -300 + 50 (integer halving) + 23 dp in pixels.
                ObjectAnimator objectAnimatorTranslationX = ObjectAnimator.ofFloat(iconView, "translationX", 0.0f, -layoutTitleWidth / 2.0f + iconView.getWidth() / 2 + DensityUtils.dp2px(23.0f));
                objectAnimatorTranslationX.setDuration(800);
                objectAnimatorTranslationX.setStartDelay(200);
                objectAnimatorTranslationX.start();

                findViewById(R.id.notification_permission_drawstring).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        // The set's 500 ms duration applies to all three children; after(5000) delays the whole
        // group.
        animatorSet.play(objectAnimatorScaleX).with(objectAnimatorScaleY).with(objectAnimatorTranslationY).after(5 * 1000);
        animatorSet.start();
    }


    /**
     * Moves every remaining row up one row pitch in 400 ms and narrows the top row, then schedules
     * the next dot step and the next row step.
     */
    private void moveNotificationsUp() {
        int notificationCount = notificationViews.size();
        for (int i = 0; i < notificationCount; i++) {
            View view = notificationViews.get(i);

            // Positions come from rowIndex rather than the view, so rows keep a common offset
            // after the top one is removed: with pitch 130, step 1 goes 0 to -130 and step 2 goes
            // -130 to -260.
            float oldY = -rowIndex * rowSpacing;
            float newY = -(rowIndex + 1) * rowSpacing;

            ObjectAnimator objectAnimatorScaleX1 = null;
            ObjectAnimator objectAnimatorScaleX2 = null;
            // Only the top row gets scaleX animators, from 1.0 toward 0.5 and toward 0.7.
            if (i == 0) {
                objectAnimatorScaleX1 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.5f);
                objectAnimatorScaleX2 = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.7f);

                objectAnimatorScaleX2.setDuration(400);
                objectAnimatorScaleX1.setDuration(400);
            }

            ObjectAnimator objectAnimatorTranslationY = ObjectAnimator.ofFloat(view, "translationY", oldY, newY);
            objectAnimatorTranslationY.setDuration(400);

            AnimatorSet animatorSet = new AnimatorSet();
            if (objectAnimatorScaleX1 != null && objectAnimatorScaleX2 != null) {
                animatorSet.play(objectAnimatorTranslationY).with(objectAnimatorScaleX1).with(objectAnimatorScaleX2);
            } else {
                animatorSet.play(objectAnimatorTranslationY);
            }
            animatorSet.start();
        }

        // Counted even when no rows remain, so offsets stay in step with the number of moves made.
        rowIndex += 1;
        // Dot step follows after 250 ms; the next row step after 700 ms, with arg1 0, so the
        // handler removes and hides the top row first.
        handler.sendEmptyMessageDelayed(3, 250);
        handler.sendEmptyMessageDelayed(2, 700);
    }

    /**
     * Shifts all five dots left by one pitch and grows the dot at dotIndex from 0 to 1; does
     * nothing after all five have been revealed.
     */
    private void moveDotsLeft() {
        int dotCount = dotViews.size();
        if (dotIndex >= dotCount) {
            return;
        }
        for (int i = 0; i < dotCount; i++) {
            View view = dotViews.get(i);

            ObjectAnimator objectAnimatorScaleX = null;
            ObjectAnimator objectAnimatorScaleY = null;
            if (i == dotIndex) {
                objectAnimatorScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f);
                objectAnimatorScaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f);

                objectAnimatorScaleY.setDuration(400);
                objectAnimatorScaleX.setDuration(400);
            }

            // Every dot uses the same offsets, e.g. pitch 30 and dotIndex 2 move each dot from -60
            // to -90.
            float oldX = -dotIndex * dotSpacing;
            float newX = -(dotIndex + 1) * dotSpacing;

            Log.e("oldX", oldX + "," + i);
            Log.e("newX", newX + "," + i);

            ObjectAnimator objectAnimatorTranslationX = ObjectAnimator.ofFloat(view, "translationX", oldX, newX);
            objectAnimatorTranslationX.setDuration(400);

            AnimatorSet animatorSet = new AnimatorSet();
            if (objectAnimatorScaleX != null && objectAnimatorScaleY != null) {
                animatorSet.play(objectAnimatorTranslationX).with(objectAnimatorScaleX).with(objectAnimatorScaleY);
            } else {
                animatorSet.play(objectAnimatorTranslationX);
            }
            // Only the growing dot's set gets the listener that makes a dot visible as it starts.
            if (dotIndex == i) {
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        dotViews.get(dotIndex).setVisibility(View.VISIBLE);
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
            }
            animatorSet.start();
        }

        dotIndex = dotIndex + 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                onBackPressed();
                break;
            case R.id.btn_clean:
                // Uses the state cached in onResume; without access this starts the grant flow
                // rather than navigating.
                if (!isNotificationOpened) {
                    showPermissionDialog();
                } else {
                    startActivity(new Intent(this, TTCleanNotificationActivity.class));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens AutoUtil with action type 3 for a result, then starts a poller for the grant unless
     * one is already running.
     */
    private void startAutoService() {
        Intent openIntent = new Intent(this, AutoUtil.class);
        openIntent.putExtra(AutoUtil.EXTRA_ACTION_TYPE, 3);
        startActivityForResult(openIntent, 0);
        if (null == watchThread || !watchThread.isAlive()) {
            AutoUtil.homeKeyPressed = true;
            // Poll until notification access is granted, then return to the app
            watchThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs until the activity finishes or homeKeyPressed is cleared, which the
                    // loop does itself once access is granted.
                    while (!isFinishing() && AutoUtil.homeKeyPressed) {
                        if (notificationStateManager.isOpenedNotification()) {
                            AutoUtil.homeKeyPressed = false;
                            Intent openIntent = new Intent(TTNotificationPermissionActivity.this, AutoUtil.class);
                            openIntent.putExtra(AutoUtil.EXTRA_ACTION_TYPE, 3);
                            // Brings AutoUtil back to the front once access appears, clearing the
                            // activities above it.
                            openIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                            startActivity(openIntent);
                        }
                        // Checks about twenty times a second.
                        SystemClock.sleep(50);
                    }
                }
            });
            watchThread.start();
        }
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Ignores the requested animations and always passes 0, 0, so no window transition plays.
        super.overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Plays the background's closing animation first and only then performs the normal back
        // action.
        backgroundView.closeView(new AnimationFinishListener() {
            @Override
            public void AnimationFinish() {
                // Posted to the handler so the base back action runs on the main thread after the
                // closing animation reports it has finished.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TTNotificationPermissionActivity.super.onBackPressed();
                    }
                });
            }
        });
    }

    /**
     * Holds the activity weakly so pending delayed messages do not keep it alive; messages
     * arriving after it is gone or finishing are dropped.
     */
    static class ActivityHandler extends Handler {
        WeakReference<TTNotificationPermissionActivity> activityRef;

        ActivityHandler(TTNotificationPermissionActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing())
                return;

            TTNotificationPermissionActivity activity = activityRef.get();
            switch (msg.what) {
                case 0:

                    activity.animateTitleIn();
                    break;
                case 1:
                    // Sends step 2 with arg1 1, so the first scroll keeps the top row; later steps
                    // use arg1 0 and remove it.
                    Message msg2 = new Message();
                    msg2.what = 2;
                    msg2.arg1 = 1;
                    sendMessage(msg2);
                    break;
                case 2:
                    // Once all rows are gone nothing is removed, but moveNotificationsUp still
                    // runs and posts the next steps.
                    if (msg.arg1 == 0 && activity.notificationViews.size() > 0) {
                        View view = activity.notificationViews.remove(0);
                        view.setVisibility(View.INVISIBLE);
                    }
                    activity.moveNotificationsUp();
                    break;
                case 3:
                    activity.moveDotsLeft();
                    break;
                default:
                    break;
            }


        }
    }


    /**
     * Starts the AutoUtil flow first, so it runs even when the dialog is not shown.
     */
    private void showPermissionDialog() {
        startAutoService();
        // Without floating-window permission from PermissionUtils, no dialog is shown.
        if (!PermissionUtils.isFloatAllow(this)) return;
        boolean canDrawOverlays = true;
        // Window type chosen by API level, with later checks overriding earlier ones.
        int windowStyle = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            canDrawOverlays = Settings.canDrawOverlays(ApplicationEX.getInstance());
        // From API 23 without overlay permission, TYPE_TOAST is used; the KITKAT check is always
        // true at this level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !canDrawOverlays) {
            windowStyle = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_TOAST
                    : WindowManager.LayoutParams.TYPE_PHONE;
        }
        // From API 26 the type is always TYPE_APPLICATION_OVERLAY, whatever the overlay permission
        // says.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowStyle = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        NotificationPermissionDialog dialog = new NotificationPermissionDialog(this);

        dialog.getWindow().setType(windowStyle);

        // Checked before show so no dialog is attached to a finishing activity.
        if (isFinishing()) return;

        dialog.show();

    }

    /**
     * Stores the package names as one comma-separated string under "notification_white_key".
     */
    private void saveWhiteList(HashSet<String> pkgNames) {
        StringBuilder builder = new StringBuilder();
        for (String whitePkgName : pkgNames) {
            builder.append(whitePkgName).append(",");
        }
        // Drops the comma appended after the last name, so {a, b} is stored as "a,b" (order
        // follows the HashSet).
        builder.deleteCharAt(builder.length() - 1);
        mmkv.encode("notification_white_key", builder.toString());
    }


}
