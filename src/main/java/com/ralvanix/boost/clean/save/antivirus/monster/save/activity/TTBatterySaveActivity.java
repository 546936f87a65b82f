/*
 * Runs a three-stage battery saver screen. BatterySaver.willAutostartAppInfos scans for apps on a
 * background thread while a repeating animation plays, and the results are listed in two
 * expandable groups, apps found checked and the rest, for the user to adjust. Once both the
 * BSService accessibility service and the overlay permission are granted, each checked app is
 * processed in turn behind a BatteryCleanOverlay, and then TTResultActivity opens. showStep picks
 * the visible stage, and onResume reapplies it from currentStep. checkedApps is the shared work
 * queue: refreshCheckedState rebuilds it from the groups, and startSaving and removeCurrentItem
 * consume it from the head. Each app counts as done only once both the saver's onEnd and the
 * overlay animation have finished, which the animationEnded and saverEnded flags track.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.save.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.app.view.battery.BatteryOvalView;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.result.TTResultActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.save.adapter.BatteryGroupAdapter;
import com.ralvanix.boost.clean.save.antivirus.monster.save.battery.BatterySaver;
import com.ralvanix.boost.clean.save.antivirus.monster.save.battery2.BatteryCleanOverlay;
import com.ralvanix.boost.clean.save.antivirus.monster.save.dialog.FingerGuideDialog;
import com.ralvanix.boost.clean.save.antivirus.monster.save.model.SortableItem;
import com.ralvanix.boost.clean.save.antivirus.monster.service.BSService;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.AppUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.AutoUtil;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.FlurryHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.ListUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.PermissionUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

public class TTBatterySaveActivity extends BaseActivity implements BatteryGroupAdapter.OnItemCheckListener {
    RelativeLayout noFloatPermissionLayout;

    ImageView hasAccessibilityIcon;
    ImageView hasFloatIcon;

    AppCompatButton cleanNowButton;
    AppCompatButton permissionNowButton;

    String[] groupTitles;
    /**
     * Stage last passed to showStep: 1 is scanning, 2 is the permission screen and 3 is the list
     * of scanned apps. The constructor starts it at 1, and onResume restores it.
     */
    int currentStep;

    ArrayList<SortableItem> appList;
    /**
     * After a scan this holds two lists: index 0 has the apps the scanner returned checked and
     * index 1 has the rest. The adapter shares these lists by reference, so a change to
     * item.checked shows after notifyDataSetChanged.
     */
    List<List<SortableItem>> groupedApps = new ArrayList<>();
    /**
     * Queue of apps to process. During saving, index 0 is the app being handled, and it is removed
     * once its removal animation ends.
     */
    List<SortableItem> checkedApps;
    BatteryGroupAdapter adapter;
    BatterySaver batterySaver;
    BatteryCleanOverlay saverView;
    /**
     * Recomputed by refreshCheckedState on every check change.
     */
    int checkedCount;
    /**
     * Set once when saving starts, and used as the denominator of the overlay progress text.
     */
    int totalCount;
    /**
     * Incremented on each saver start callback and sent to the result page as result_value; it
     * stays 0 if nothing was processed.
     */
    int cleanedCount;

    /**
     * True until the first animation tick runs, so that tick fires with no delay.
     */
    boolean firstShow;
    /**
     * While true, back presses are ignored.
     */
    boolean saving;
    /**
     * animationEnded and saverEnded record which of the two end events for the current app arrived
     * first, and both are reset before the next app.
     */
    boolean animationEnded;
    boolean saverEnded;
    /**
     * Set when a permission screen is opened, so onActivityResult starts saving only after a
     * request made here.
     */
    boolean waitingPermission;
    /**
     * Checked before the guide dialog is shown, so it never shows after destruction.
     */
    boolean destroyed;
    /**
     * Stops the self-rescheduling oval animation. onDestroy also sets it, so the loop ends even if
     * the scan never finished.
     */
    boolean scanDone;

    private FingerGuideDialog guideDialog;

    BatteryOvalView batteryView;
    ImageView ovalOne, ovalTwo, ovalThree, ovalFour;

    ExpandableListView expandList;

    RelativeLayout scanLayout;
    ConstraintLayout animationLayout;
    ConstraintLayout permissionLayout;
    ConstraintLayout resultLayout;

    TextView appCountText;

    TextView titleText;
    RelativeLayout leftButton;

    RelativeLayout accessibilityLayout;
    RelativeLayout floatLayout;
    RelativeLayout noAccessibilityLayout;


    public TTBatterySaveActivity() {
        appList = new ArrayList<>();
        checkedApps = new ArrayList<>();
        currentStep = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_save);
        MMKV.defaultMMKV().encode("is_show_guide_battery", false);

        scanLayout = findViewById(R.id.constraint_scaning);
        animationLayout = findViewById(R.id.constraint_animation);
        permissionLayout = findViewById(R.id.constraint_permission);
        resultLayout = findViewById(R.id.constraint_result);
        appCountText = findViewById(R.id.tv_apps);

        batteryView = findViewById(R.id.battery_view);
        ovalOne = findViewById(R.id.iv_oval_one);
        ovalTwo = findViewById(R.id.iv_oval_two);
        ovalThree = findViewById(R.id.iv_oval_three);
        ovalFour = findViewById(R.id.iv_oval_four);


        titleText = findViewById(R.id.tv_title);
        titleText.setText(R.string.battery_saver);
        leftButton = findViewById(R.id.btn_left);
        leftButton.setOnClickListener(this);

        expandList = findViewById(R.id.expand_list);

        accessibilityLayout = findViewById(R.id.rlv_accessibillity_layout);
        accessibilityLayout.setOnClickListener(this);
        floatLayout = findViewById(R.id.rlv_float_layout);
        floatLayout.setOnClickListener(this);

        noAccessibilityLayout = findViewById(R.id.rlv_no_accessibility);
        noFloatPermissionLayout = findViewById(R.id.rlv_no_float);

        hasAccessibilityIcon = findViewById(R.id.iv_has_accessibility);
        hasFloatIcon = findViewById(R.id.iv_has_float);

        cleanNowButton = findViewById(R.id.btn_clean_now);
        cleanNowButton.setOnClickListener(this);
        permissionNowButton = findViewById(R.id.btn_permission_now);
        permissionNowButton.setOnClickListener(this);

        // Titles are indexed by group position: index 0 heads the checked group and index 1 the
        // unchecked group, the same order in which showScanResult adds the lists.
        groupTitles = new String[]{getResources().getString(R.string.battery_saver_selected),
                getResources().getString(R.string.battery_saver_keep_awake)};

        // Must be set before startScan, so the first animation tick posts with zero delay.
        firstShow = true;
        startScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplying the stage refreshes the permission icons when the user returns from system
        // settings screens.
        showStep(currentStep);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Saving starts only if both permissions are now granted and a request from
        // requestPermission is pending; the request code is not checked.
        if (PermissionUtils.isFloatAllow(this) && BSService.isEnabled(this) && waitingPermission) {
            startSaving();
        }
    }

    @Override
    public void onBackPressed() {
        // Applies to both the system back key and the title-bar left button, which routes here
        // from onClick.
        if (!saving) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
        // Setting this after destruction makes startOvalAnimation stop rescheduling itself.
        scanDone = true;
        releaseSaver();
    }

    /**
     * Fills appList on a worker thread and then hands it to showScanResult on the main thread. For
     * example, a load taking 1200 ms adds an 1800 ms sleep, and one taking 3500 ms adds none.
     */
    private void startScan() {
        startOvalAnimation();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long start = System.currentTimeMillis();
                    // appList is written only on this thread and read only after runOnUiThread
                    // posts showScanResult.
                    appList.clear();
                    appList.addAll(BatterySaver.willAutostartAppInfos(TTBatterySaveActivity.this));
                    // keep the scan animation on screen for at least three seconds
                    long costTime = System.currentTimeMillis() - start;
                    long needRemainSleepMills = costTime >= 3 * 1000 ? 0 : 3 * 1000 - costTime;
                    if (needRemainSleepMills > 0)
                        Thread.sleep(needRemainSleepMills);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is shown once the user has left during the scan.
                            if (!isFinishing()) {
                                showScanResult();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Splits appList by the checked state the scanner returned. With no checked apps it goes
     * straight to the result page with cleanedCount 0. Otherwise it seeds the queue and count
     * text, builds the adapter with the checked list first, expands every group and shows stage 3.
     */
    private void showScanResult() {
        scanDone = true;
        List<SortableItem> checked = new ArrayList<>();
        List<SortableItem> unChecked = new ArrayList<>();
        for (int i = 0; i < appList.size(); i++) {
            SortableItem item = appList.get(i);
            if (item.checked)
                checked.add(item);
            else
                unChecked.add(item);
        }
        // With nothing preselected, the list stage is skipped entirely, even if unchecked apps
        // were found.
        if (checked.size() == 0) {
            openResultPage();
        } else {
            checkedApps.clear();
            checkedApps.addAll(checked);
            appCountText.setText(checked.size() + "");
            groupedApps.add(checked);
            groupedApps.add(unChecked);
            adapter = new BatteryGroupAdapter(this, groupedApps, groupTitles);
            adapter.setOnItemCheckListener(this);
            expandList.setAdapter(adapter);

            // The count is read once, before any group is expanded, while only the group rows are
            // visible, so the loop expands exactly the groups.
            final int count = expandList.getCount();
            for (int i = 0; i < count; i++) {
                expandList.expandGroup(i);
            }
            showStep(3);
        }
    }

    /**
     * Reschedules itself on the main thread through postDelayed: the first tick runs immediately,
     * then one runs every 500 ms, each adding an image to batteryView until scanDone is true.
     */
    private void startOvalAnimation() {
        int delay = firstShow ? 0 : 500;
        appCountText.postDelayed(new Runnable() {
            @Override
            public void run() {
                firstShow = false;
                if (!scanDone) {
                    batteryView.addImage();
                    startOvalAnimation();
                }
            }
        }, delay);
    }

    /**
     * allChecked is the adapter's cached state for the group. Every item gets its opposite, so a
     * fully checked group is cleared, and a partly checked or unchecked group becomes fully
     * checked.
     */
    @Override
    public void onGroupCheckChanged(int groupPosition, boolean allChecked) {
        List<SortableItem> list = groupedApps.get(groupPosition);
        if (!ListUtils.isEmpty(list)) {
            for (SortableItem item : list) {
                item.checked = !allChecked;
            }
            adapter.notifyDataSetChanged();
        }

        refreshCheckedState();
    }

    /**
     * Toggles one item, then rebuilds the queue and count so the clean button reflects the new
     * selection.
     */
    @Override
    public void onChildCheckChanged(int groupPosition, int childPosition) {
        List<SortableItem> list = groupedApps.get(groupPosition);
        if (!ListUtils.isEmpty(list)) {
            SortableItem item = list.get(childPosition);
            item.checked = !item.checked;
            adapter.notifyDataSetChanged();
        }

        refreshCheckedState();
    }

    /**
     * Only the scan, permission and result layouts are toggled here; animationLayout is never
     * changed by this method.
     */
    private void showStep(int step) {
        currentStep = step;
        switch (step) {
            case 1: // 扫描
                scanLayout.setVisibility(View.VISIBLE);
                permissionLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                break;
            case 2: // 权限
                scanLayout.setVisibility(View.GONE);
                permissionLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                // Each permission row shows a tick when granted and otherwise its "no" layout.
                if (BSService.isEnabled(this)) {
                    hasAccessibilityIcon.setVisibility(View.VISIBLE);
                    noAccessibilityLayout.setVisibility(View.INVISIBLE);
                } else {
                    hasAccessibilityIcon.setVisibility(View.INVISIBLE);
                    noAccessibilityLayout.setVisibility(View.VISIBLE);
                }
                if (PermissionUtils.isFloatAllow(this)) {
                    hasFloatIcon.setVisibility(View.VISIBLE);
                    noFloatPermissionLayout.setVisibility(View.INVISIBLE);
                    // The accessibility row is clickable only after overlay permission is granted,
                    // and its background shows whether it is enabled. When the service is already
                    // on, clickability is left as it was, and onClick checks the service again
                    // anyway.
                    if (!BSService.isEnabled(this)) {
                        hasAccessibilityIcon.setVisibility(View.INVISIBLE);
                        noAccessibilityLayout.setVisibility(View.VISIBLE);
                        accessibilityLayout.setClickable(true);
                        noAccessibilityLayout.setBackgroundResource(R.drawable.bg_battery_no_permission);
                    }
                } else {
                    hasFloatIcon.setVisibility(View.INVISIBLE);
                    noFloatPermissionLayout.setVisibility(View.VISIBLE);
                    if (!BSService.isEnabled(this)) {
                        hasAccessibilityIcon.setVisibility(View.INVISIBLE);
                        noAccessibilityLayout.setVisibility(View.VISIBLE);
                        accessibilityLayout.setClickable(false);
                        noAccessibilityLayout.setBackgroundResource(R.drawable.bg_battery_no_permission_unable);
                    }
                }
                // The permission button is enabled only when both grants are present, so its click
                // handler calls startSaving without rechecking.
                permissionNowButton.setEnabled(BSService.isEnabled(this) && PermissionUtils.isFloatAllow(this) ? true : false);
                break;
            case 3: // 清理结果
                scanLayout.setVisibility(View.GONE);
                permissionLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                // The adapter is created only in showScanResult, so it is null until a scan has
                // produced checked apps.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Rebuilds the queue from scratch over both groups, so the processing order is the checked
     * items of group 0 in list order, then those of group 1. For example, with 2 checked items in
     * group 0 and 1 in group 1, the count becomes 3 and the clean button is enabled.
     */
    private void refreshCheckedState() {
        checkedCount = 0;
        checkedApps.clear();
        for (List<SortableItem> list : groupedApps) {
            if (!ListUtils.isEmpty(list)) {
                for (SortableItem item : list) {
                    if (item.checked) {
                        checkedCount++;
                        checkedApps.add(item);
                    }
                }
            }
        }
        cleanNowButton.setEnabled(checkedCount > 0 ? true : false);
        appCountText.setText(checkedCount + "");
    }


    // actionType 1: accessibility service, 2: overlay permission
    private void requestPermission(final int actionType) {
        // Opens the AutoUtil activity for result with the requested action type, then marks a
        // permission request as pending.
        Intent accessIntent = new Intent(TTBatterySaveActivity.this, AutoUtil.class);
        accessIntent.putExtra(AutoUtil.EXTRA_ACTION_TYPE, actionType);
        startActivityForResult(accessIntent, 0);
        waitingPermission = true;

        // Only one polling thread runs at a time: a request made while one is alive relies on the
        // existing thread.
        if (permissionThread == null || !permissionThread.isAlive()) {
            AutoUtil.homeKeyPressed = true;
            permissionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Every 50 ms the thread checks the requested grant until it is present or the
                    // activity is finishing. Any action type other than 1 or 2 counts as granted
                    // on the first pass.
                    while (!isFinishing() && AutoUtil.homeKeyPressed) {
                        boolean permitted = true;
                        if (actionType == 1) {
                            permitted = BSService.isEnabled(TTBatterySaveActivity.this);
                        } else if (actionType == 2) {
                            permitted = PermissionUtils.isFloatAllow(TTBatterySaveActivity.this);
                        }
                        if (permitted) {
                            // Clearing the flag ends the loop after this pass. Relaunching
                            // AutoUtil with CLEAR_TOP and NO_HISTORY brings the app forward once
                            // the user grants the permission in settings.
                            AutoUtil.homeKeyPressed = false;
                            Intent resumeIntent = new Intent(TTBatterySaveActivity.this, AutoUtil.class);
                            resumeIntent.putExtra(AutoUtil.EXTRA_ACTION_TYPE, actionType);
                            resumeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                            startActivity(resumeIntent);
                            if (guideDialog != null && guideDialog.isShowing()) {
                                guideDialog.dismiss();
                            }
                        }
                        SystemClock.sleep(50);
                    }
                }
            });
            permissionThread.start();
        }
    }

    private Thread permissionThread;

    /**
     * Does nothing if the queue is empty. Otherwise it loads ads, logs an analytics event, marks
     * saving, shows the overlay for the head app and starts BatterySaver on that same head.
     */
    private void startSaving() {
        if (!ListUtils.isEmpty(checkedApps)) {
            ApplicationEX.getInstance().loadAd();
            ApplicationEX.getInstance().loadNativeAd("RESULT_BATTERY_SAVE");

            FlurryHelper.logEvent("\u7535\u6c60\u52a0\u901f\u6e05\u7406");
            waitingPermission = false;
            saving = true;
            totalCount = checkedApps.size();
            saverView = BatteryCleanOverlay.start(this)
                    .addView(this, checkedApps.get(0));
            batterySaver = BatterySaver.start(this)
                    .setOnBatterySaveListener(new BatterySaver.BatterySaveListener() {
                        @Override
                        public void start() {
                            // Each start callback animates the overlay for the current head and
                            // advances the progress. For example, with 3 apps the text goes 1 of
                            // 3, 2 of 3, then 3 of 3.
                            saverView.updateView(checkedApps.get(0), new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Whichever end event comes second, animation or saver,
                                    // triggers removeCurrentItem; the first only sets its own
                                    // flag.
                                    if (saverEnded) {
                                        removeCurrentItem();
                                    } else {
                                        animationEnded = true;
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            cleanedCount += 1;
                            saverView.updateProgressText(cleanedCount, totalCount);
                        }

                        @Override
                        public void onEnd() {
                            if (animationEnded) {
                                removeCurrentItem();
                            } else {
                                saverEnded = true;
                            }
                        }
                    }).startSaver(this, checkedApps.get(0));

            // Both flags start false for the first app; removeCurrentItem resets them for each
            // later one.
            animationEnded = false;
            saverEnded = false;
        }
    }

    /**
     * Called from onDestroy, and safe before saving ever began because both references stay null
     * until then.
     */
    private void releaseSaver() {
        if (batterySaver != null)
            batterySaver.end(TTBatterySaveActivity.this);
        if (saverView != null)
            saverView.removeView();
    }

    /**
     * Plays the overlay removal animation, then pops the head of the queue. If the queue is now
     * empty or the overlay was dismissed, the run finishes; otherwise the saver starts on the new
     * head, whose start callback repeats the cycle.
     */
    private void removeCurrentItem() {
        saverView.startRemoveAnimation(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationEnded = false;
                saverEnded = false;
                checkedApps.remove(0);
                if (checkedApps.isEmpty() || saverView.dismissed) {
                    // Finishes any activity this one started for result with request code 1024.
                    TTBatterySaveActivity.this.finishActivity(1024);
                    saving = false;
                    openResultPage();
                    // The overlay is removed 800 ms after the result page opens.
                    appCountText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saverView.removeView();
                        }
                    }, 800);
                } else {
                    batterySaver.startSaver(TTBatterySaveActivity.this, checkedApps.get(0));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Opens the results with cleanedCount as a string and finishes this activity, so back from the
     * results does not return here. The zero transitions on both sides suppress the animation.
     */
    private void openResultPage() {
        overridePendingTransition(0, 0);
        Intent intent = new Intent(TTBatterySaveActivity.this, TTResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("from_adpostion", "RESULT_BATTERY_SAVE");
        intent.putExtra("result_type", 3);
        intent.putExtra("result_value", cleanedCount + "");
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                onBackPressed();
                break;
            case R.id.btn_clean_now:
                // Without both permissions, Clean Now leads to the permission stage instead of
                // starting.
                if (BSService.isEnabled(TTBatterySaveActivity.this) &&
                        PermissionUtils.isFloatAllow(TTBatterySaveActivity.this)) {
                    if (BSService.isEnabled(TTBatterySaveActivity.this) &&
                            PermissionUtils.isFloatAllow(TTBatterySaveActivity.this)) {
                        startSaving();
                    }
                } else {
                    showStep(2);
                }
                break;
            case R.id.btn_permission_now:
                startSaving();
                break;


            // The row acts only while the service is off; it opens the request flow and then the
            // finger guide over it.
            case R.id.rlv_accessibillity_layout:
                if (!BSService.isEnabled(TTBatterySaveActivity.this)) {
                    requestPermission(1);
                    onShowGuide();
                }
                break;
            case R.id.rlv_float_layout:
                if (!PermissionUtils.isFloatAllow(TTBatterySaveActivity.this)) {
                    // Below API 23 overlay permission has no settings screen to request, so the
                    // app's info page opens instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermission(2);
                    } else {
                        AppUtils.openAppInfo(this);
                    }
                }
                break;
        }
    }

    /**
     * Later checks override earlier ones when the window type is chosen. On API 26 and up the type
     * is always TYPE_APPLICATION_OVERLAY. Below that it is TYPE_SYSTEM_ERROR when below API 23 or
     * overlay is allowed, otherwise TYPE_TOAST from KitKat, otherwise TYPE_PHONE.
     */
    public void onShowGuide() {
        try {
            int windowType = WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                windowType = WindowManager.LayoutParams.TYPE_TOAST;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays
                    (ApplicationEX.getInstance())) {
                windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }
            guideDialog = new FingerGuideDialog(TTBatterySaveActivity.this);
            guideDialog.getWindow().setType(windowType);
            if (guideDialog != null && isFinishing() == false && destroyed == false) {
                guideDialog.show();
            }
        } catch (Exception e) {
        }
    }
}
