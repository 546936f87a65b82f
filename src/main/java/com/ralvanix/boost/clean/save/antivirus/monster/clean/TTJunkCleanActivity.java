/*
 * Scans the device for junk and lets the user clean it. Junk is grouped by the types in
 * JunkResourceMaps, with a sweep animation and live sizes during the scan. A scan starts once
 * storage permission is held and MainService reports its own scan done, either at once or when the
 * install-finish broadcast arrives. JunkManager's ScanListener callbacks fill per-type item sizes
 * and the group lists. onScanEnd then leads to showCleanResult, which swaps the animated list for
 * the checkable group list. Cleaning runs the selected items one at a time through JunkCleaner,
 * chained through ActivityHandler messages, and ends on TTResultActivity.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.clean;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.app.config.AdConfig;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.clean.adapter.JunkGroupAdapter;
import com.ralvanix.boost.clean.save.antivirus.monster.clean.adapter.JunkListAdapter;
import com.ralvanix.boost.clean.save.antivirus.monster.clean.cache.AppCacheItem;
import com.ralvanix.boost.clean.save.antivirus.monster.clean.cache.CacheGroup;
import com.ralvanix.boost.clean.save.antivirus.monster.clean.listener.AnimatorEndListener;
import com.ralvanix.boost.clean.save.antivirus.monster.clean.listener.OnCheckListener;
import com.ralvanix.boost.clean.save.antivirus.monster.result.TTResultActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.service.MainService;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.DensityUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.FileSizeUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.FlurryHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.JunkResourceMaps;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.Logger;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.PermissionUtils;
import com.zenderex.cleaner.JunkCleanCallback;
import com.zenderex.cleaner.JunkCleaner;
import com.zenderex.cleaner.JunkManager;
import com.zenderex.cleaner.ScanListener;
import com.zenderex.scan.CheckableItem;
import com.zenderex.scan.JunkContent;
import com.tencent.mmkv.MMKV;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the groups' check listener, so any check change recomputes the selection, and as the
 * scan listener for JunkManager callbacks.
 */
public class TTJunkCleanActivity extends BaseActivity implements OnCheckListener, ScanListener {

    /**
     * Checkable group list shown after the scan; animList shows one row per junk type while
     * scanning.
     */
    private RecyclerView junkList;
    private RecyclerView animList;

    /**
     * groupAdapter backs junkList over groupModels; itemAdapter backs animList over itemModels.
     */
    private JunkGroupAdapter groupAdapter;
    private JunkListAdapter itemAdapter;
    private TextView pathText;
    private TextView sizeText;
    private TextView unitText;
    private TextView sizeText2;
    private TextView unitText2;
    private TextView cleanSizeText;
    private TextView cleanUnitText;
    private View bgScanImg;
    private View bgBigOval;
    private View iconBall1, iconBall2, iconBall3, iconBall4;
    private View animationLayout;
    private View scanEndLayout;
    private View junkRoot;
    private View cleanLayout;
    private View permissionLayout;
    private View goPermissionButton;
    private Button junkButton;
    private View listLayout;
    /**
     * Shared JunkManager instance used to start the scan; the callbacks re-fetch it to compare
     * scan versions.
     */
    private JunkManager scanner;
    private FrameLayout bgOvalLayout;
    private LinearLayout broomLayout;

    private TextView cleanPath;

    /**
     * Set by onScanEnd; the oval rotation started in startAnimation cancels itself at its next
     * repeat once this is true.
     */
    private boolean scanFinished = false;

    /**
     * groupModels and itemModels both get one entry per junk type, in the same order, from
     * initLists.
     */
    private List<CacheGroup> groupModels = new ArrayList<>();
    private List<AppCacheItem> itemModels = new ArrayList<>();
    /**
     * Checked items queued for cleaning; cleanNext consumes it from the front.
     */
    private List<CheckableItem<JunkContent>> selectedJunk = new ArrayList<>();
    /**
     * totalSize is the checked size from refreshSelection; remainingSize counts down from it as
     * items are cleaned.
     */
    private long totalSize = 0;
    private long remainingSize = 0;
    /**
     * True once storage permission is known to be held; the install-finish broadcast starts a scan
     * only when this is set.
     */
    private boolean storageReady;

    /**
     * Posts the delayed steps and animation work back onto the thread that created it, which is
     * the main thread in onCreate.
     */
    private ActivityHandler uiHandler;

    /** The scan's sweep and the clean's rotate and shake repeat forever; onDestroy cancels them. */
    private final List<Animator> endlessAnimators = new ArrayList<>();

    private ScanFinishReceiver receiver;

    /**
     * Starts the scan when the install-finish broadcast arrives, covering the case where onCreate
     * found MainService's scan not yet done.
     */
    class ScanFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_scan_install_finish".equals(intent.getAction())) {
                if (storageReady) {
                    startScan();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk);

        // Views must be bound before initLists and checkPermissionState, which touch the lists and
        // the permission layout.
        bindViews();

        initLists();

        scanner = JunkManager.getInstance(this);

        // Created before checkPermissionState because that may call startScan, whose animation
        // posts ball messages to this handler.
        uiHandler = new ActivityHandler(this);

        // May start the scan immediately; otherwise the scan waits for a permission result or the
        // install-finish broadcast.
        checkPermissionState();

        // Preloads the interstitial and the native ad for the "RESULT_JUNK_CLEAN" placement shown
        // after cleaning.
        ApplicationEX.getInstance().loadAd();
        ApplicationEX.getInstance().loadNativeAd("RESULT_JUNK_CLEAN");

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_scan_install_finish");
        receiver = new ScanFinishReceiver();
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Looks up every view once and wires the back, clean and permission buttons to onClick; the
     * clean button stays hidden until the scan result is shown.
     */
    private void bindViews() {
        junkList = findViewById(R.id.rv_list);
        animList = findViewById(R.id.rv_animation);
        listLayout = findViewById(R.id.rl_vv_list);

        pathText = findViewById(R.id.tv_path);
        sizeText = findViewById(R.id.tv_size);
        unitText = findViewById(R.id.tv_util);
        findViewById(R.id.btn_back).setOnClickListener(this);

        junkButton = findViewById(R.id.btn_junk);
        junkButton.setVisibility(View.GONE);
        junkButton.setOnClickListener(this);

        storageReady = false;

        bgScanImg = findViewById(R.id.bg_scan_img);
        bgBigOval = findViewById(R.id.bg_big_oval);
        animationLayout = findViewById(R.id.rl_animation_layout);
        scanEndLayout = findViewById(R.id.rl_scan_end);
        sizeText2 = findViewById(R.id.tv_size2);
        unitText2 = findViewById(R.id.tv_util2);
        iconBall1 = findViewById(R.id.icon_ball1);
        iconBall2 = findViewById(R.id.icon_ball2);
        iconBall3 = findViewById(R.id.icon_ball3);
        iconBall4 = findViewById(R.id.icon_ball4);

        junkRoot = findViewById(R.id.rl_junk_root);
        cleanLayout = findViewById(R.id.rl_clean_layout);

        permissionLayout = findViewById(R.id.rl_permission);
        goPermissionButton = findViewById(R.id.btn_go_permission);
        broomLayout = findViewById(R.id.ll_broom_layout);
        bgOvalLayout = findViewById(R.id.fr_bg_oval_layout);
        cleanSizeText = findViewById(R.id.tv_clean_size);
        cleanUnitText = findViewById(R.id.tv_clean_unit);

        cleanPath = findViewById(R.id.clean_path);
    }

    /**
     * Builds one CacheGroup and one AppCacheItem for each junk type id, so both lists have a row
     * per type before any scan data arrives.
     */
    private void initLists() {
        for (int type : JunkResourceMaps.junkTypeIds) {
            CacheGroup cacheGroup = new CacheGroup();
            cacheGroup.setType(type);
            groupModels.add(cacheGroup);

            AppCacheItem cacheItem = new AppCacheItem();
            // The row type is 0 and the junk category goes in itemType, which setItemSize and
            // markItemFinished match on.
            cacheItem.setType(0);
            cacheItem.setItemType(type);
            itemModels.add(cacheItem);
        }

        itemAdapter = new JunkListAdapter(this, itemModels);
        groupAdapter = new JunkGroupAdapter(this, groupModels);
        // Check changes in the group list call back into onClickCheck.
        groupAdapter.setListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        animList.setLayoutManager(layoutManager);
        animList.setAdapter(itemAdapter);
        animList.setNestedScrollingEnabled(false);

        layoutManager = new LinearLayoutManager(this);
        junkList.setLayoutManager(layoutManager);
        junkList.setAdapter(groupAdapter);
        junkList.setFocusableInTouchMode(false);
    }

    /**
     * Without write-storage permission it shows the permission panel and waits for the button.
     * With it, the scan starts now only if MainService.scanFinished is set.
     */
    private void checkPermissionState() {
        if (!PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionLayout.setVisibility(View.VISIBLE);
            goPermissionButton.setOnClickListener(this);
        } else {
            if(MainService.scanFinished){
                permissionLayout.setVisibility(View.GONE);
                storageReady = true;
                startScan();
            } else {
                permissionLayout.setVisibility(View.GONE);
                storageReady = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the storage request from the permission button, and 2 is the
        // phone-state request. When getPermissionAllow is on, the storage outcome is handled in
        // the code 2 branch, after the phone-state prompt, or at once when phone state is granted.
        if (requestCode == 1){
            if (AdConfig.getInstance().getPermissionAllow()) {
                if (!PermissionUtils.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                    PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE, 2);
                    FlurryHelper.sendPhonePermissionShow();
                } else {
                    handleStorageResult();
                }
            }else{
                handleStorageResult();
            }
        } else if(requestCode == 2){
            // The storage outcome is applied whatever the user answered to the phone-state prompt;
            // the success event is logged only if phone state was granted.
            handleStorageResult();

            if (PermissionUtils.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                FlurryHelper.sendPhonePermissionSuccuss();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * On grant, hides the permission panel and scans if MainService is done; otherwise the
     * broadcast will start it. On denial the activity closes, since nothing can be scanned.
     */
    private void handleStorageResult() {
        if (PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            storageReady = true;
            permissionLayout.setVisibility(View.GONE);
            if(MainService.scanFinished) {
                startScan();
            }
        } else {
            finish();
        }
    }

    /**
     * Starts the visuals first, then asks JunkManager to scan with flag value 13, reporting to
     * this activity.
     */
    private void startScan() {
        startAnimation();
        scanner.startScan(13, this);
    }

    /**
     * Two animations run during the scan. The big oval turns toward 90 degrees every 6 s and stops
     * at the first repeat after scanFinished turns true. The sweep image turns through a full
     * circle every 3 s until onDestroy.
     */
    public void startAnimation() {
        // With one value, ObjectAnimator reads the view's current rotation as the start when it
        // begins, so each cycle runs from that start to 90 degrees.
        ObjectAnimator animator = ObjectAnimator.ofFloat(bgBigOval, "rotation",
                90.0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(6000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        animator.addListener(new AnimatorEndListener() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                if (scanFinished) {
                    animation.cancel();
                }
            }
        });

        // Values 0 to 120 times 3 give 0 to 360 degrees in 3000 ms, one step every 25 ms.
        ValueAnimator animatorScale = ValueAnimator.ofInt(0, 120);
        bgScanImg.setPivotX(0f);
        // Pivot at the left edge, 90 dp down, so the image sweeps around that point.
        bgScanImg.setPivotY(DensityUtils.dp2px(90f));
        animatorScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                int degree = progress * 3;
                bgScanImg.setRotation(degree);

                // Each ball pulses as the sweep passes it: 315 is value 105, 45 is 15, 135 is 45
                // and 225 is 75. A ball pulses only on frames where the value lands exactly on its
                // degree.
                if (degree == 315) {
                    scaleBall(iconBall1);
                }
                if (degree == 45) {
                    scaleBall(iconBall2);
                }
                if (degree == 135) {
                    scaleBall(iconBall3);
                }
                if (degree == 225) {
                    scaleBall(iconBall4);
                }
            }
        });
        animatorScale.setInterpolator(new LinearInterpolator());
        animatorScale.setDuration(3000);
        animatorScale.setRepeatCount(ValueAnimator.INFINITE);
        animatorScale.start();
        endlessAnimators.add(animatorScale);
    }

    /**
     * Posts message 5 with the ball view; the handler runs its shrink-and-restore animation.
     */
    public void scaleBall(View view) {
        Message message = new Message();
        message.what = 5;
        message.obj = view;
        uiHandler.sendMessage(message);
    }

    /**
     * Does nothing when nothing is queued. Otherwise it switches to the cleaning screen showing
     * the checked total, starts the broom animations and, after 1 s, message 2 begins the
     * cleanNext chain.
     */
    private void startClean() {
        if (selectedJunk.size() > 0) {
            FlurryHelper.logEvent("垃圾清理开始");

            junkRoot.setVisibility(View.GONE);
            cleanSizeText.setText(FileSizeUtils.computeSize(totalSize));
            cleanUnitText.setText(FileSizeUtils.computeUnit(totalSize));
            cleanLayout.setVisibility(View.VISIBLE);
            startRotateAnimation();
            uiHandler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    /**
     * Spins the oval layout a full turn every 800 ms, restarting at 0, alongside the broom shake;
     * both stop only in onDestroy.
     */
    private void startRotateAnimation() {
        final ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0, 360);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bgOvalLayout.setRotation((float) animation.getAnimatedValue());
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(800);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);

        startShakeAnimation();

        valueAnimator.start();
        endlessAnimators.add(valueAnimator);
    }

    private void startShakeAnimation() {
        // Keyframes 0, 20, 0, -20, 0 degrees over 1000 ms give 250 ms per swing, so the broom
        // tilts right, back, left and back each second.
        ValueAnimator animator = ObjectAnimator.ofFloat(0, 20, 0, -20, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                broomLayout.setRotation((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.start();
        endlessAnimators.add(animator);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_junk:
                startClean();
                break;
            case R.id.btn_go_permission:
                PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the endless animators so their update listeners stop touching this activity's
        // views after it is gone.
        super.onDestroy();
        unregisterReceiver(receiver);
        for (Animator animator : endlessAnimators) {
            animator.cancel();
        }
    }

    @Override
    public void onSucScanOnePath(int version, String path) {
        pathText.setText(path);
    }

    @Override
    public void onJunkDataUpdate(int version, int type) {
        updateSectionSize(version, type);
    }

    @Override
    public void onScanSectionEnd(int version, int type) {
        showSectionJunk(version, type);
    }

    @Override
    public void onScanStart(int version) {

    }

    @Override
    public void onScanEnd(int version) {
        scanFinished = true;
        uiHandler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onScanInterrupted(int version) {

    }

    /**
     * Freezes the scanned total into the second size views and builds the initial selection. If
     * nothing is checked (totalSize 0) it goes straight to the result page. Otherwise the scan
     * circle shrinks away and the end layout grows in.
     */
    private void showCleanResult() {
        pathText.setVisibility(View.INVISIBLE);

        sizeText2.setText(sizeText.getText());
        unitText2.setText(unitText.getText());

        // Must run before the zero check, since totalSize is only recomputed here.
        refreshSelection();

        if(totalSize == 0){
            goResultPage();
            return;
        }

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(animationLayout, "scaleX",
                1f, 0);

        ObjectAnimator animatorY = ObjectAnimator.ofFloat(animationLayout, "scaleY",
                1f, 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.play(animatorX).with(animatorY);
        animatorSet.start();
        Animator.AnimatorListener listener = new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationLayout.setVisibility(View.GONE);
                pathText.setVisibility(View.GONE);
                scanEndLayout.setVisibility(View.VISIBLE);

                ObjectAnimator animatorX = ObjectAnimator.ofFloat(scanEndLayout, "scaleX",
                        0f, 1f);

                ObjectAnimator animatorY = ObjectAnimator.ofFloat(scanEndLayout, "scaleY",
                        0f, 1f);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(1000);
                animatorSet.play(animatorX).with(animatorY);
                animatorSet.start();
            }
        };
        animatorSet.addListener(listener);

        // Slides the per-type list right by its own width; when that ends, message 4 swaps in the
        // group list and the list layout rises from one height below into place.
        ObjectAnimator animatorTransition = ObjectAnimator.ofFloat(animList, "translationX",
                animList.getTranslationX(), animList.getTranslationX() + animList.getWidth());
        animatorTransition.setDuration(500);
        animatorTransition.start();

        Animator.AnimatorListener transitionListener = new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                uiHandler.sendEmptyMessage(4);

                ObjectAnimator animatorY = ObjectAnimator.ofFloat(listLayout, "translationY",
                        listLayout.getHeight(), 0);

                animatorY.setDuration(1000);
                animatorY.start();
            }
        };
        animatorTransition.addListener(transitionListener);
    }

    /**
     * Drops callbacks whose version is not the scanner's current scan, then copies that type's
     * running size onto its row.
     */
    private void updateSectionSize(int version, int type) {
        if(JunkManager.getInstance(this).getScanVersion() != version){
            return;
        }
        long itemJunkSize = JunkManager.getInstance(this).getSectionJunkSize(type);
        setItemSize(type, itemJunkSize);
    }

    /**
     * Also version-checked; marks the type's row finished and adds each of the section's items to
     * the matching group.
     */
    private void showSectionJunk(int version, int type) {
        if(JunkManager.getInstance(this).getScanVersion() != version){
            return;
        }
        List<CheckableItem<JunkContent>> items = JunkManager.getInstance(this).getSectionJunkData(type);
        long itemJunkSize = JunkManager.getInstance(this).getSectionJunkSize(type);
        markItemFinished(type);

        for (CheckableItem<JunkContent> item : items) {
            addSectionData(type, itemJunkSize, item);
        }
    }

    /**
     * Updates the matching row and re-sums every row for the header. For example, rows of 100 and
     * 200 with the first set to 300 show 500.
     */
    private void setItemSize(int type, long size) {
        long totalSize = 0;
        for (AppCacheItem item : itemModels) {
            if (item.getItemType() == type) {
                item.setCacheSize(size);
                itemAdapter.notifyDataSetChanged();
            }
            totalSize = totalSize + item.getCacheSize();
        }
        sizeText.setText(FileSizeUtils.computeSize(totalSize));
        unitText.setText(FileSizeUtils.computeUnit(totalSize));
    }

    /**
     * Only the first row of that type is marked, then the loop stops.
     */
    private void markItemFinished(int type) {
        for (AppCacheItem item : itemModels) {
            if (item.getItemType() == type) {
                item.setFinish(true);
                itemAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void addSectionData(int type, long size, CheckableItem<JunkContent> item) {
        // Entries with no content or a path of "" are dropped and never shown or cleaned. Items
        // with no path (empty folders, logs, temp files...) carry their files in path sets.
        if(item.getContent() == null || "".equals(item.getContent().path)){
            return;
        }

        // The group receives the section total, not the item's own size; it becomes visible and
        // its click type is recomputed from all its items so far.
        for (int i = 0; i < groupModels.size(); i++) {
            if (groupModels.get(i).getType() == type) {
                CacheGroup group = groupModels.get(i);
                group.setCacheSize(size);
                group.addData(item);
                group.setShow(true);
                group.setClickType(groupAdapter.getClickType(group.getModels()));
                break;
            }
        }
    }

    @Override
    public void onClickCheck() {
        refreshSelection();
    }

    /**
     * Rebuilds the selection from every checked item. Items reporting size 0 count as 4, so
     * checked sizes 0 and 1000 total 1004. Items in groups of type 5 add to the total but are not
     * queued, so the button stays grey when they are the only ones checked.
     */
    private void refreshSelection() {
        totalSize = 0;
        selectedJunk.clear();
        for (CacheGroup groupModel : groupModels) {
            List<CheckableItem<JunkContent>> models = groupModel.getModels();
            int type = groupModel.getType();
            for (CheckableItem<JunkContent> model : models) {
                if (model.isCheckStatus()) {
                    long modelSize = model.getContent().size == 0 ? 4 : model.getContent().size;
                    totalSize = totalSize + modelSize;
                    if (5 != type) {
                        selectedJunk.add(model);
                    }
                }
            }
        }
        remainingSize = totalSize;
        junkButton.setText(getResources().getString(R.string.junk_clean_btn, FileSizeUtils.readableFileSize(totalSize)));
        if (selectedJunk.size() > 0) {
            junkButton.setClickable(true);
            junkButton.setBackground(getResources().getDrawable(R.drawable.background_junk_btn));
        } else {
            junkButton.setClickable(false);
            junkButton.setBackground(getResources().getDrawable(R.drawable.background_junk_btn_grey));
        }

    }

    /**
     * Cleans the head of the queue. When JunkCleaner reports that item done, it subtracts the
     * item's size, dequeues it and posts message 2 after 200 ms to clean the next. Three queued
     * items mean three rounds, then the result page.
     */
    private void cleanNext() {
        if (selectedJunk.size() > 0) {
            JunkCleaner.getInstance(this).doJunkClean(selectedJunk.get(0),
                    1, true, new JunkCleanCallback() {
                        @Override
                        public void onJunkDeletePath(int what, String path) {
                            cleanPath.setText(path);
                        }

                        @Override
                        public void onJunkCleanItemEnd(int type) {
                            // Reads the head before remove(0), so the size subtracted belongs to
                            // the item just cleaned.
                            remainingSize = remainingSize - selectedJunk.get(0).getContent().size;
                            cleanSizeText.setText(FileSizeUtils.computeSize(remainingSize));
                            cleanUnitText.setText(FileSizeUtils.computeUnit(remainingSize));
                            selectedJunk.remove(0);

                            uiHandler.sendEmptyMessageDelayed(2, 200);
                        }
                    });
        } else {
            goResultPage();
        }
    }

    /**
     * Records the finish time under "last_junk_time" in default MMKV. It opens the result screen
     * with the checked total and the same ad placement, passing TO_MAIN on only when this activity
     * was started with it.
     */
    public void goResultPage() {
        MMKV.defaultMMKV().encode("last_junk_time",System.currentTimeMillis());
        Intent intent = new Intent();
        intent.setClass(this, TTResultActivity.class);
        if(getIntent()!=null&&getIntent().getBooleanExtra("TO_MAIN", false)){
            intent.putExtra("TO_MAIN",true);
        }
        intent.putExtra("result_type", 1);
        intent.putExtra("result_value", totalSize);
        intent.putExtra("from_adpostion","RESULT_JUNK_CLEAN");
        startActivity(intent);
        finish();
    }

    /**
     * Runs the delayed steps by message code. 0 shows the scan result, 1 rescans with flag 29, and
     * 2 cleans the next item. 3 opens the result with 0 bytes, 4 swaps in the group list, and 5
     * pulses a ball.
     */
    static class ActivityHandler extends Handler{

        /**
         * A soft reference, so pending messages do not keep the activity reachable; messages are
         * dropped once it is gone or finishing.
         */
        SoftReference<TTJunkCleanActivity> activityRef;

        ActivityHandler(TTJunkCleanActivity activity) {
            this.activityRef = new SoftReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing())
                return;

            final TTJunkCleanActivity activity = activityRef.get();

            if (activity == null || activity.isFinishing())
                return;

            switch (msg.what) {
                case 0:
                    activity.showCleanResult();
                    break;
                case 1:
                    activity.scanner.startScan(29, activity);
                    break;
                case 2:
                    activity.cleanNext();
                    break;
                case 3:
                    Intent intent = new Intent();
                    intent.setClass(activity, TTResultActivity.class);
                    if(activity.getIntent()!=null&&activity.getIntent().getBooleanExtra("TO_MAIN", false)){
                        intent.putExtra("TO_MAIN",true);
                    }
                    intent.putExtra("from_adpostion","RESULT_JUNK_CLEAN");
                    intent.putExtra("result_type", 1);
                    intent.putExtra("result_value", 0L);
                    activity.startActivity(intent);
                    activity.finish();
                    break;
                case 4:
                    // Reveals the checkable list and the clean button only after the per-type list
                    // has slid out.
                    activity.animList.setVisibility(View.GONE);
                    activity.junkList.setVisibility(View.VISIBLE);
                    activity.junkButton.setVisibility(View.VISIBLE);

                    break;
                case 5:
                    Logger.e("Corvin", "TYPE_SCALE_BALL 执行！");
                    View view = (View) msg.obj;
                    // Keyframes 1, 0.6, 0.6, 1 over 1000 ms shrink the ball, hold it about a third
                    // of a second and grow it back.
                    ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.6f, 0.6f, 1f);

                    ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.6f, 0.6f, 1f);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(1000);
                    animatorSet.play(animatorX).with(animatorY);
                    animatorSet.start();
                    break;
            }
        }
    }
}
