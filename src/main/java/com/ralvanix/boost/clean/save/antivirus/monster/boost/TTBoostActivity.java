/*
 * Runs a timed phone-boost screen: it picks packages to stop or display, animates their icons
 * flying into a rocket, and then opens the result screen with a random freed-memory figure.
 * onCreate sets up state and views and calls startBoost, which either starts a background scan or
 * skips straight to the closing animation if the last scan was under two minutes ago. The scan and
 * every later step send numbered messages to BoostHandler: 1 starts the icon and point chains, 2
 * and 4 keep those chains going, 3 shrinks the scan circle, and 5 opens the result page. The
 * static lastScanTime is shared by every instance of the screen, and animationStopped is the flag
 * that stops the self-rescheduling chains.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.boost;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.ConfigurableAsyncTask;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ResultCallback;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ProgressHandle;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.Task;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ViewChecker;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.result.TTResultActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.save.battery.IgnoreListManager;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.AppUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.FlurryHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.ListUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class TTBoostActivity extends BaseActivity {
    /**
     * Smallest number of packages for which the icon and point animations are played;
     * getPkgNameList26 also returns early below it.
     */
    public static int minAppCount = 4;

    /**
     * Intent extra key under which openResultPage passes needBoost, so the result screen can tell
     * whether a boost actually ran.
     */
    public static String boostExtraKey = "is_boost";

    /**
     * Screen coordinates of the rocket's centre. They stay 0 until the delayed runnable in
     * initViews fills them in, and the icon and point flights aim at them.
     */
    float centerX;
    float centerY;

    ImageView rocketView;

    ImageView scanIcon1, scanIcon2;

    RelativeLayout animationLayout;

    TextView progressText;
    TextView apkNameText;

    /**
     * Result of shouldScan, fixed in startBoost; it decides between the rocket launch and the
     * shrink-only ending in circleDisappears.
     */
    boolean needBoost;

    BoostHandler handler;

    ActivityManager activityManager;

    /**
     * Bytes reported to the result screen; it is set only when a boost runs, and stays 0
     * otherwise.
     */
    long releasedMemory;

    List<ImageView> appIconViews;

    /**
     * Packages whose icons are shown; on older platforms these are also the packages passed to
     * killBackgroundProcesses. Message 1 and scaleAppIcon read it on the main thread after the
     * background scan has filled it.
     */
    List<String> killedPackages;

    List<LinearLayout> pointLayouts;

    /**
     * Target number of icons, 4 to 6, which getPkgNameList26 may lower to the number of
     * candidates.
     */
    int appsToShow;

    /**
     * Static, so it survives across instances of this screen and throttles repeated boosts;
     * scanningProcess sets it when the background work starts.
     */
    public static long lastScanTime;

    LinearLayout pointLayout1, pointLayout2, pointLayout3, pointLayout4, pointLayout5, pointLayout6;
    ImageView appIcon1;
    ImageView appIcon2;
    ImageView appIcon3;
    ImageView appIcon4;
    ImageView appIcon5;

    private void hideProgressText() {
        progressText.setVisibility(View.GONE);
    }

    private void setBoostingText() {
        progressText.setText(getString(R.string.boosting));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen must be set before setContentView so the layout is measured without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_boost);
        FlurryHelper.onStartSession(this);
        FlurryHelper.logEvent("内存清理开始");

        // initState must run before initViews because initViews adds views to the lists created
        // here, and startBoost needs both.
        initState();
        initViews();
        startBoost();

        ApplicationEX.getInstance().loadAd();
        ApplicationEX.getInstance().loadNativeAd("RESULT_PHONE_BOOST");
    }

    void initState() {
        // Created on the main thread, so messages sent from the background scan are handled on the
        // main thread where views may be touched.
        handler = new BoostHandler(this);
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        killedPackages = new ArrayList<>();
        pointLayouts = new ArrayList<>();
        appIconViews = new ArrayList<>();

    }

    void initViews() {
        animationLayout = (RelativeLayout) findViewById(R.id.boost_animation_layout);

        scanIcon1 = (ImageView) findViewById(R.id.boost_iv2);
        scanIcon2 = (ImageView) findViewById(R.id.boost_iv3);

        progressText = (TextView) findViewById(R.id.boost_progress);
        apkNameText = (TextView) findViewById(R.id.boost_apk_name);
        rocketView = (ImageView) findViewById(R.id.boost_rocket);

        appIcon1 = (ImageView) findViewById(R.id.img_app_rl1);
        appIcon2 = (ImageView) findViewById(R.id.img_app_rl2);
        appIcon3 = (ImageView) findViewById(R.id.img_app_rl3);
        appIcon4 = (ImageView) findViewById(R.id.img_app_rl4);
        appIcon5 = (ImageView) findViewById(R.id.img_app_rl5);

        pointLayout1 = (LinearLayout) findViewById(R.id.point_ll1);
        pointLayout2 = (LinearLayout) findViewById(R.id.point_ll2);
        pointLayout3 = (LinearLayout) findViewById(R.id.point_ll3);
        pointLayout4 = (LinearLayout) findViewById(R.id.point_ll4);
        pointLayout5 = (LinearLayout) findViewById(R.id.point_ll5);
        pointLayout6 = (LinearLayout) findViewById(R.id.point_ll6);

        pointLayouts.add(pointLayout1);
        pointLayouts.add(pointLayout2);
        pointLayouts.add(pointLayout3);
        pointLayouts.add(pointLayout4);
        pointLayouts.add(pointLayout5);
        pointLayouts.add(pointLayout6);

        appIconViews.add(appIcon1);
        appIconViews.add(appIcon2);
        appIconViews.add(appIcon3);
        appIconViews.add(appIcon4);
        appIconViews.add(appIcon5);

        // The rocket centre is read after 2000 ms, once layout has given the view a size and
        // position. Message 1 arrives at least 4 s after the scan starts, so the flights use the
        // measured centre and not 0.
        rocketView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = getViewLocation(rocketView);
                // Integer halves of width and height, so an odd size rounds down by half a pixel.
                centerX = location[0] + rocketView.getWidth() / 2;
                centerY = location[1] + rocketView.getHeight() / 2;
            }
        }, 2000);
    }

    private void startBoost() {
        // The rings start spinning on both paths, including when no scan is needed.
        startScanningAnimation();

        needBoost = shouldScan();

        if (needBoost) {
            Random random = new Random();
            // nextInt(200) gives 0 to 199, so the figure is 100 to 299 MiB in bytes; for example
            // 150 gives 150 * 1048576 = 157286400. The largest value, 313524224, still fits in int
            // before it is widened to long.
            releasedMemory = (random.nextInt(200) + 100) * 1024 * 1024;

            // Gives 4, 5 or 6.
            appsToShow = random.nextInt(3) + 4;

            scanningProcess();

        } else {
            // No scan: 2 s later message 3 runs circleDisappears, which with needBoost false also
            // shrinks the rocket and then sends message 5.
            handler.sendEmptyMessageDelayed(3, 2000);
        }


    }

    // A new scan only runs when the last one is more than two minutes old
    boolean shouldScan() {
        return System.currentTimeMillis() - lastScanTime > 120 * 1000;
    }

    /**
     * The package lookup runs off the main thread. Its only output is killedPackages plus a
     * message to the handler, and the post-execute callback does nothing.
     */
    public void scanningProcess() {

        ConfigurableAsyncTask.<String, String, Integer>newBuilder()
                .setDoInBackground(new Task<String, String, Integer>() {
                    @Override
                    public Integer doInBackground(ProgressHandle<String> progressHandle, String... strings) {
                        long beginTime = System.currentTimeMillis();

                        // Stamped at the start, so a second screen opened while this scan is still
                        // running already sees it as recent.
                        lastScanTime = beginTime;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            getPkgNameList26();
                        } else {
                            getPkgNameList();
                        }


                        long now = System.currentTimeMillis();
                        long useTime = now - beginTime;

                        // Keeps the scan phase at least 4 s long: if the lookup took 1500 ms,
                        // message 1 is delayed by the remaining 2500 ms; if it took over 4 s, it
                        // is sent at once.
                        if (useTime > 4 * 1000) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessageDelayed(1, 4 * 1000 - useTime);
                        }


                        return 0;
                    }
                }).setViewActive(new ViewChecker() {
            @Override
            public boolean isViewActive() {
                // The task's view check reports the screen as inactive once the activity is
                // finishing.
                return !isFinishing();
            }
        })
                .setPostExecute(new ResultCallback<Integer>() {
                    @Override
                    public void onPostExecute(Integer integer) {

                    }
                })
                .start("");

    }

    /**
     * Older platforms: running processes, then running services, are filtered and the packages
     * that pass are stopped with killBackgroundProcesses and recorded in killedPackages. Any
     * exception ends the whole walk, and whatever was recorded up to that point is kept.
     */
    public void getPkgNameList() {
        Set<String> runningwhitelist;
        PackageManager pm;
        try {
            runningwhitelist = AppUtils.getBoostIgnoreWhiteList(this);
            // The set returned by the AppUtils white list is extended with getNoShowList, so
            // launchers, input methods and ignore-list entries are also skipped.
            runningwhitelist.addAll(getNoShowList(this));
            List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
            pm = this.getPackageManager();
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
                String processName = appProcessInfo.processName.toString();
                // A colon marks a secondary process of an app; only main processes pass, and their
                // process name is used as the package name.
                if (processName == null || processName.length() == 0
                        || (processName.contains(":"))
                        || (runningwhitelist.contains(processName))) {
                    continue;
                }

                String packageName = processName;

                ApplicationInfo applicationInfo = null;

                try {
                    applicationInfo = pm.getApplicationInfo(processName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // A process name that does not resolve to an installed package is skipped.
                    continue;
                }
                String appName = "";

                try {
                    appName = applicationInfo.loadLabel(pm).toString();
                } catch (Exception e) {

                }
                // Packages whose label cannot be loaded keep the empty name and are left alone.
                if (null != appName && appName.length() > 0) {
                    killedPackages.add(packageName);

                    activityManager.killBackgroundProcesses(packageName);

                }
            }


            // Services can belong to packages with no running main process, so this pass can add
            // more packages; the contains check prevents duplicates from the first pass.
            for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                String packageName = serviceInfo.service.getPackageName();

                ApplicationInfo app = null;
                try {
                    app = pm.getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    continue;
                }
                if (packageName == null || packageName.length() == 0
                        || (packageName.contains(":")) || (runningwhitelist.contains(packageName))) {
                    continue;
                }

                String appName = "";
                try {
                    appName = app.loadLabel(pm).toString();//得到应用的名字
                } catch (Exception e) {

                }

                if (null != appName && appName.length() > 0) {

                    if (!killedPackages.contains(packageName)) {
                        killedPackages.add(packageName);

                        activityManager.killBackgroundProcesses(packageName);
                    }
                }
            }

        } catch (Exception e) {

        }
    }


    /**
     * Android 8.0 and later: no process is stopped. Instead appsToShow random user-installed
     * packages are chosen from the installed list purely for display.
     */
    public void getPkgNameList26() {
        List<String> pkgNames = new ArrayList<>();

        try {
            PackageManager pm = getPackageManager();
            List<PackageInfo> packs = pm.getInstalledPackages(0);

            for (int i = 0; i < packs.size(); i++) {
                PackageInfo p = packs.get(i);
                boolean isSystem = (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;

                if (isSystem) {
                    // Updated system apps count as user apps here and can be picked.
                    if ((p.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0) {
                        isSystem = false;
                    }
                }
                // Excludes the app's own package.
                if (!isSystem && !p.packageName.equals("com.clean.junk.cleaner.fast.master")) {
                    pkgNames.add(p.packageName);
                }
            }
        } catch (Exception e) {
        }

        // An empty or failed lookup leaves killedPackages empty, so message 1 skips the icon
        // and point animations.
        if (ListUtils.isEmpty(pkgNames)) {
            return;
        }

        Random random = new Random();
        // Caps the target at the candidate count; with 3 candidates it becomes 3, and the check
        // below then returns with nothing chosen.
        if (appsToShow > pkgNames.size()) {
            appsToShow = pkgNames.size();
        }
        if (pkgNames.size() < minAppCount) {
            return;
        }
        // Removing each pick guarantees distinct packages and ends the loop, since appsToShow is
        // now no larger than the candidate list. For example, 10 candidates and a target of 5 give
        // 5 random distinct names; 4 candidates with a target of 6 give all 4.
        while (killedPackages.size() < appsToShow) {
            int pkgIndex = random.nextInt(pkgNames.size());

            String pkgName = pkgNames.remove(pkgIndex);
            killedPackages.add(pkgName);
        }

    }

    /**
     * Builds the set of packages that must not be shown or stopped by combining the ignore lists,
     * the launcher and every installed input method.
     */
    public Set<String> getNoShowList(Context context) {

        Set<String> noShowSet = new HashSet<String>();
        // 不显示列表
        Set<String> noShowPkgSet = IgnoreListManager.getIgnore_NoShow_Pkg();
        if (noShowPkgSet.size() > 0) {
            noShowSet.addAll(noShowPkgSet);
        }

        // 白名单
        noShowSet.addAll(IgnoreListManager.getMustIgnoreSysPkg());


        String launcherPackageName = AppUtils
                .getLauncherPackageName(context);
        // The launcher is added only when a launcher package was found.
        if (launcherPackageName != null) {
            noShowSet.add(launcherPackageName);
        }


        // 输入法
        try {
            // A failure while reading input methods is swallowed, so the set is still returned
            // without them.
            InputMethodManager imManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> imeList = imManager.getInputMethodList();
            if (imeList != null) {
                for (int i = 0; i < imeList.size(); i++) {
                    noShowSet.add(imeList.get(i).getPackageName());
                }
            }
        } catch (Exception e) {
        }


        return noShowSet;
    }

    /**
     * The two rings loop at different speeds (800 ms and 500 ms per turn) until onDestroy cancels
     * them; they are hidden when the whole layout shrinks in circleDisappears.
     */
    public void startScanningAnimation() {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(scanIcon1, "rotation", 0f, 359f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(scanIcon2, "rotation", 0f, 359f);
        animator1.setInterpolator(new LinearInterpolator());
        animator2.setInterpolator(new LinearInterpolator());
        animator1.setRepeatCount(ObjectAnimator.INFINITE);
        animator2.setRepeatCount(ObjectAnimator.INFINITE);
        animator1.setRepeatMode(ObjectAnimator.RESTART);
        animator2.setRepeatMode(ObjectAnimator.RESTART);
        animator1.setDuration(800);
        animator2.setDuration(500);
        animator1.setStartDelay(500);
        animator2.setStartDelay(500);
        animator1.start();
        animator2.start();
        // Kept so onDestroy can cancel the infinite animations.
        scanAnimator1 = animator1;
        scanAnimator2 = animator2;
    }


    ObjectAnimator scanAnimator1, scanAnimator2;

    /**
     * Set by circleDisappears; scaleAppIcon and startPointAnimation check it and stop rescheduling
     * themselves.
     */
    boolean animationStopped;

    /**
     * Runs on message 3, about 9.5 s into a boost or 2 s in when skipped. The circle starts
     * shrinking after a further 1 s and takes 1 s. Afterwards every icon and point is hidden, and
     * the flow branches to the rocket launch or straight to message 5.
     */
    public void circleDisappears() {
        animationStopped = true;
        ObjectAnimator animatorx = ObjectAnimator.ofFloat(animationLayout, "scaleX", 1f, 0f);
        ObjectAnimator animatory = ObjectAnimator.ofFloat(animationLayout, "scaleY", 1f, 0f);


        AnimatorSet set = new AnimatorSet();
        set.setDuration(1000);
        set.setStartDelay(1000);

        // When no boost runs there is no launch, so the rocket shrinks away together with the
        // circle.
        if (!needBoost) {
            ObjectAnimator rocketX = ObjectAnimator.ofFloat(rocketView, "scaleX", 1f, 0f);
            ObjectAnimator rocketY = ObjectAnimator.ofFloat(rocketView, "scaleY", 1f, 0f);

            set.play(animatorx).with(animatory).with(rocketX).with(rocketY);

        } else {
            set.play(animatorx).with(animatory);
        }

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                animationLayout.setVisibility(View.INVISIBLE);
                for (LinearLayout linearLayout : pointLayouts) {
                    // clearAnimation drops any TranslateAnimation still held by fillAfter, so no
                    // flying view stays visible after hiding.
                    linearLayout.clearAnimation();
                    linearLayout.setVisibility(View.INVISIBLE);
                }
                for (ImageView icon : appIconViews) {
                    icon.clearAnimation();
                    icon.setVisibility(View.INVISIBLE);
                }
                if (needBoost) {
                    startRocketAnimation();
                } else {
                    handler.sendEmptyMessage(5);
                }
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

    /**
     * Moves the rocket 2000 px upward over 800 ms, which takes it off the top of most screens, and
     * then asks the handler for the result page.
     */
    public void startRocketAnimation() {
        ObjectAnimator rocketAnimator = ObjectAnimator.ofFloat(rocketView, "translationY", 0, -2000);
        rocketAnimator.setDuration(800);
        rocketAnimator.setStartDelay(100);
        rocketAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                handler.sendEmptyMessage(5);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        rocketAnimator.start();
    }

    /**
     * Next slot among the five icon views, wrapping back to 0; kept separate from the package
     * index so views and packages cycle on their own.
     */
    int iconIndex;

    /**
     * Each call shows one package icon and queues the next call 600 ms later. currentIndex wraps
     * over killedPackages, and the five icon views are reused in turn through iconIndex.
     */
    public void scaleAppIcon(final int currentIndex) {
        // Stopping here also stops the 600 ms chain, because the next message is only queued
        // further down.
        if (isFinishing() || animationStopped) {
            return;
        }

        if (ListUtils.isEmpty(killedPackages)) {
            return;
        }

        if (iconIndex >= appIconViews.size()) {
            iconIndex = 0;
        }
        final ImageView appIcon = appIconViews.get(iconIndex);
        iconIndex++;

        int nextIndex = currentIndex;
        // Wraps the package index. With 5 packages a call with 5 shows package 0 and queues 1, so
        // the icons loop until circleDisappears or message 5 ends them.
        if (nextIndex >= killedPackages.size()) {
            nextIndex = 0;
        }

        appIcon.setImageDrawable(AppUtils.getDrawable(this, killedPackages.get(nextIndex)));

        Message message = new Message();
        message.arg1 = nextIndex + 1;
        message.what = 2;

        // A new icon every 600 ms, while one icon's grow, fly and shrink takes 2400 ms. With five
        // views each is reused after 3000 ms, after its previous run has ended.
        handler.sendMessageDelayed(message, 600);

        updateText(nextIndex);

        final ObjectAnimator animatorx = ObjectAnimator.ofFloat(appIcon, "scaleX", 0, 1);
        final ObjectAnimator animatory = ObjectAnimator.ofFloat(appIcon, "scaleY", 0, 1);
        final AnimatorSet set = new AnimatorSet();
        animatorx.setDuration(800);
        animatory.setDuration(800);
        set.play(animatorx).with(animatory);
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                appIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // move the icon towards the rocket centre
                int[] location = getViewLocation(appIcon);
                float startX = location[0];
                float startY = location[1];
                // The offsets move the icon's centre onto the rocket centre: with the rocket
                // centre at x 540, the icon's left edge at 100 and width 80, dx = 540 - 100 - 40 =
                // 400, so the icon centre goes from 140 to 540.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, centerX - startX - appIcon.getWidth() / 2, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, centerY - startY - appIcon.getHeight() / 2);
                translateAnimation.setDuration(800);
                // fillAfter keeps the icon at the rocket while it shrinks; the clearAnimation call
                // at the end returns it to its layout position for reuse.
                translateAnimation.setFillAfter(true);
                translateAnimation.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ObjectAnimator animatorx = ObjectAnimator.ofFloat(appIcon, "scaleX", 1, 0);
                        ObjectAnimator animatory = ObjectAnimator.ofFloat(appIcon, "scaleY", 1, 0);
                        AnimatorSet set = new AnimatorSet();
                        set.setDuration(800);
                        set.play(animatorx).with(animatory);
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                appIcon.setVisibility(View.INVISIBLE);
                                appIcon.clearAnimation();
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
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                appIcon.startAnimation(translateAnimation);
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


    /**
     * Next slot among the six point layouts, wrapping back to 0.
     */
    int pointIndex;

    /**
     * Same grow, fly and shrink chain as scaleAppIcon, but for decorative points that do not
     * depend on packages. It repeats every 400 ms, and each point's 1800 ms run ends before its
     * layout is reused 2400 ms later.
     */
    public void startPointAnimation(final int currentIndex) {
        if (isFinishing() || animationStopped) {
            return;
        }

        if (pointIndex >= pointLayouts.size()) {
            pointIndex = 0;
        }
        final LinearLayout pointLayout = pointLayouts.get(pointIndex);
        pointIndex++;


        int nextIndex = currentIndex;
        Message message = new Message();
        // The index only grows and is not read apart from being passed on.
        message.arg1 = nextIndex + 1;
        message.what = 4;

        handler.sendMessageDelayed(message, 400);


        final ObjectAnimator animatorx = ObjectAnimator.ofFloat(pointLayout, "scaleX", 0, 1);
        final ObjectAnimator animatory = ObjectAnimator.ofFloat(pointLayout, "scaleY", 0, 1);
        final AnimatorSet set = new AnimatorSet();
        set.setDuration(600);
        set.play(animatorx).with(animatory);
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                pointLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // move the point towards the rocket centre
                int[] location = getViewLocation(pointLayout);
                float startX = location[0];
                float startY = location[1];
                // Centres the point on the rocket centre, using the same arithmetic as the icon
                // flight.
                TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, centerX - startX - pointLayout.getWidth() / 2, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, centerY - startY - pointLayout.getHeight() / 2);
                translateAnimation.setDuration(600);
                translateAnimation.setFillAfter(true);
                translateAnimation.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ObjectAnimator animatorx = ObjectAnimator.ofFloat(pointLayout, "scaleX", 1, 0);
                        ObjectAnimator animatory = ObjectAnimator.ofFloat(pointLayout, "scaleY", 1, 0);
                        AnimatorSet set = new AnimatorSet();
                        set.setDuration(600);
                        set.play(animatorx).with(animatory);
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                pointLayout.setVisibility(View.INVISIBLE);
                                pointLayout.clearAnimation();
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
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                pointLayout.startAnimation(translateAnimation);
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

    /**
     * Static with a weak reference, so queued delayed messages do not hold a destroyed screen in
     * memory; messages that arrive for a missing or finishing activity are dropped.
     */
    private static class BoostHandler extends Handler {
        private WeakReference<TTBoostActivity> activityRef;

        private BoostHandler(TTBoostActivity activity) {
            this.activityRef = new WeakReference<TTBoostActivity>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final TTBoostActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            try {
                switch (msg.what) {
                    case 1:
                        // Schedules the ending 5.5 s after the icons start, whether or not any
                        // icons are shown.
                        sendEmptyMessageDelayed(3, 5500);
                        activity.setBoostingText();

                        // Fewer than minAppCount packages, including an empty or failed lookup,
                        // leaves only the spinning rings and the text.
                        if (!ListUtils.isEmpty(activity.killedPackages) && activity.killedPackages.size() >= minAppCount) {

                            activity.scaleAppIcon(0);
                            activity.startPointAnimation(0);

                        }
                        break;
                    case 2:
                        activity.scaleAppIcon(msg.arg1);
                        break;
                    case 3:
                        activity.hideProgressText();
                        activity.circleDisappears();
                        break;
                    case 4:
                        activity.startPointAnimation(msg.arg1);
                        break;
                    case 5:
                        // Clears the still-queued icon and point messages before leaving, so none
                        // run against the finishing screen.
                        removeCallbacksAndMessages(null);
                        activity.openResultPage();
                        break;
                    default:
                        break;
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    private void openResultPage() {

        Intent intent = new Intent();
        // CLEAR_TOP removes activities above an existing result screen in the task, and
        // NO_ANIMATION suppresses the opening transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(getApplicationContext(), TTResultActivity.class);
        intent.putExtra("from_adpostion", "RESULT_PHONE_BOOST");

        intent.putExtra("result_type", 2);
        intent.putExtra("result_value", releasedMemory);

        if (getIntent() != null) {
            // The TO_MAIN flag is forwarded only when the caller set it to true.
            boolean toMain = getIntent().getBooleanExtra("TO_MAIN", false);
            if (toMain) {
                intent.putExtra("TO_MAIN", true);
            }
        }

        intent.putExtra(boostExtraKey, needBoost);
        startActivity(intent);
        finish();
        // Called after finish so the closing of this screen also has no transition.
        overridePendingTransition(0, 0);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The back key is ignored, so the boost sequence cannot be left early this way.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Called with the package index of each shown icon; the body does nothing.
     */
    public void updateText(int num) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Both animators are assigned together in startScanningAnimation, so checking one covers
        // both; they repeat forever and must be cancelled here.
        if (scanAnimator1 != null) {
            scanAnimator1.cancel();
            scanAnimator2.cancel();
        }
    }

    /**
     * Returns the view's top-left corner in screen coordinates as {x, y}, the same frame used for
     * centerX and centerY.
     */
    int[] getViewLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }
}
