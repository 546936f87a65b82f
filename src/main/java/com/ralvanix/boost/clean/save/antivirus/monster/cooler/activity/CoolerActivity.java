/*
 * Runs a cooling screen through four pages: scanning, a list of apps with the battery temperature,
 * a cooling animation, and a finished gauge, ending on TTResultActivity. onCreate starts
 * AppCooler's scan with this activity as listener, and onEndScan either jumps to the result page,
 * when the last cooling was under 30 minutes ago, or lists the found apps. The clean button closes
 * each listed app and plays 6 seconds of snow and fan, then finishCooling animates the gauge,
 * stores the time and sets cleanDone. tempDrop, picked when cooling starts, feeds the cooling
 * text, the gauge and the result extra.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.cooler.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.app.view.ScanProgressBar;
import com.ralvanix.boost.clean.save.antivirus.monster.app.view.TemperatureView;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.cooler.adapter.AppListAdapter;
import com.ralvanix.boost.clean.save.antivirus.monster.cooler.util.AppCooler;
import com.ralvanix.boost.clean.save.antivirus.monster.cooler.util.BatteryTemperatureMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.cooler.view.FallingObject;
import com.ralvanix.boost.clean.save.antivirus.monster.cooler.view.FallingView;
import com.ralvanix.boost.clean.save.antivirus.monster.result.TTResultActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.save.model.SortableItem;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.DensityUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CoolerActivity extends BaseActivity implements AppCooler.ScanListener{
    RelativeLayout btnLeft;
    TextView tvTitle;
    ConstraintLayout scanningLayout;
    ConstraintLayout resultLayout;
    ConstraintLayout coolingLayout;
    ConstraintLayout finishLayout;
    ScanProgressBar scanProgressBar;
    ImageView statusIcon;
    ListView appList;
    Button cleanButton;
    TextView tempText;
    TemperatureView temperatureView;
    TextView secondText;
    ValueAnimator tempAnimator;
    TextView coolingText;
    ImageView fanView;
    //记录随机降温的温度
    int tempDrop;

    ValueAnimator scanAnimator;
    ObjectAnimator fanAnimator;
    /**
     * Set true in finishCooling; from then on a back press opens the result page instead of simply
     * closing.
     */
    boolean cleanDone;

    /**
     * Filled in onEndScan; each item's title is passed to AppCooler.closeApp, and AppListAdapter
     * uses the same title as a package name.
     */
    ArrayList<SortableItem> items = new ArrayList<>();
    int hotThreshold = 60;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooler);
        btnLeft = findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.cpu_cooler);

        scanningLayout = findViewById(R.id.constraint_scaning_root);
        resultLayout = findViewById(R.id.constraint_cpu_result_root);

        scanProgressBar = findViewById(R.id.scan_progress_bar);
        scanProgressBar.showScanLine(false);
        scanProgressBar.setScanLine(R.drawable.cpu_scan_line);

        statusIcon = findViewById(R.id.imageView);

        appList = findViewById(R.id.listview);
        cleanButton = findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(this);
        coolingText = findViewById(R.id.cool_ing_c);

        tempText = findViewById(R.id.tv_temp);
        temperatureView = findViewById(R.id.temp_view);
        // The gauge starts half full; finishCooling later animates it down from 1.
        temperatureView.setProgress(0.5f);

        secondText = findViewById(R.id.tv_second);

        coolingLayout = findViewById(R.id.cool_ing_layout);
        finishLayout = findViewById(R.id.constraint_cool_finish_root);
        // Only the scanning page is visible until onEndScan switches pages.
        switchPage(0);

        cleanDone = false;
        // scanCooler takes this activity as its listener, so the scan reports back through
        // onStartScan and onEndScan.
        AppCooler.getInstance().scanCooler(this);

        ApplicationEX.getInstance().loadAd();
        // This key is the same one openResultPage sends as from_adpostion.
        ApplicationEX.getInstance().loadNativeAd("RESULT_PHONE_BOOST");
    }

    @Override
    public void onBackPressed() {
        if(cleanDone){
            openResultPage();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed before cancel because cancel still fires onAnimationEnd, which
        // would otherwise open the result page for an activity that is being destroyed.
        if (tempAnimator != null && tempAnimator.isRunning()) {
            tempAnimator.removeAllListeners();
            tempAnimator.removeAllUpdateListeners();
            tempAnimator.cancel();
        }
        // Both repeat forever.
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        if (fanAnimator != null) {
            fanAnimator.cancel();
        }
    }

    @Override
    public void onStartScan() {
        startScanAnimation();
    }

    @Override
    public void onEndScan(List<SortableItem> itemList) {
        // The time is written in finishCooling; the default of 0 makes the elapsed time huge, so a
        // first run always shows the list.
        long lastClean = MMKV.defaultMMKV().decodeLong("last_clean_cpu_cool_time",0);
        // 1800000 ms is 30 minutes: a cooling 10 minutes ago gives 600000, below the limit, so the
        // result page opens at once with tempDrop still 0.
        if ((System.currentTimeMillis() - lastClean) < 1800000) {
            openResultPage();
        } else {
            // Stops the looping scan line before the list page is shown.
            if(scanAnimator != null && scanAnimator.isRunning()){
                scanAnimator.cancel();
            }

            items.addAll(itemList);
            int temp = BatteryTemperatureMonitor.getTemperature(this);
            // Chooses the icon by battery temperature: 50 or more gives the scan-end icon, while
            // 48, for example, gives the green oval.
            if(temp >= 50){
                statusIcon.setImageResource(R.drawable.icon_junk_scan_end);
            }else {
                statusIcon.setImageResource(R.drawable.bg_oval_green);
            }

            tempText.setText(""+temp);
            switchPage(1);
            // The adapter gets itemList itself, which holds the same entries that were just added
            // to items.
            appList.setAdapter(new AppListAdapter(this,itemList));
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_clean:
                // The cooling page is shown first, then every listed app is closed by its title.
                startCooling();
                for(SortableItem item:items){
                    AppCooler.getInstance().closeApp(item.title);
                }
                break;
            case R.id.btn_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Index 0 is scanning, 1 the app list, 2 cooling and 3 finished; each case leaves exactly one
     * of the four layouts visible, and any other index changes nothing.
     */
    private void switchPage(int pageIndex){
        switch (pageIndex){
            case 0:
                scanningLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                finishLayout.setVisibility(View.GONE);
                coolingLayout.setVisibility(View.GONE);
                break;
            case 1:
                scanningLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                finishLayout.setVisibility(View.GONE);
                coolingLayout.setVisibility(View.GONE);
                break;
            case 2:
                scanningLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                coolingLayout.setVisibility(View.VISIBLE);
                finishLayout.setVisibility(View.GONE);
                break;
            case 3:
                scanningLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                coolingLayout.setVisibility(View.GONE);
                finishLayout.setVisibility(View.VISIBLE);
                break;
            default:break;
        }
    }

    public void startScanAnimation() {
        // The null check keeps a second onStartScan from starting a second looping animator.
        if (scanAnimator == null) {
            // Goes -10 to 110 and back in 2500 ms, so the scan line runs past both ends. It loops
            // until onEndScan or onDestroy cancels it.
            scanAnimator = ValueAnimator.ofFloat(-10, 110, -10);
            scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scanProgressBar.setProgress((float) animation.getAnimatedValue());
                }
            });
            scanAnimator.setInterpolator(new LinearInterpolator());
            scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scanAnimator.setRepeatMode(ValueAnimator.RESTART);
            scanAnimator.setDuration(2500);
            scanAnimator.start();
        }
    }

    private void startCooling(){
        switchPage(2);
        Random random = new Random();

        // nextInt(4) gives 0 to 3, so tempDrop is 1 to 4 degrees.
        tempDrop = random.nextInt(4)+1;
        coolingText.setText(getString(R.string.temperature, tempDrop));

        FallingObject fallingObject = new FallingObject.Builder(getResources().getDrawable(R.drawable.icon_snowflake))
                .setSpeed(7, true)
                .setSize(DensityUtils.dp2px(64), DensityUtils.dp2px(64), true)
                .setWind(15, true, true).build();
        final FallingView fallingView = findViewById(R.id.cool_ing_fallingView);
        // Twenty copies of the snowflake fall at once until stopAnima is called.
        fallingView.addFallObject(fallingObject, 20);

        fanView = findViewById(R.id.cool_ing_fan);
        // One full turn every 150 ms, repeating until onDestroy cancels it through fanAnimator.
        ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(fanView, "rotation", 0, 359);
        rotateAnimation.setDuration(150);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatMode(ObjectAnimator.RESTART);
        rotateAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimation.start();
        fanAnimator = rotateAnimation;

        // After 6000 ms of cooling the snow stops and the fan, its background and the texts fade
        // out.
        fallingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing more is shown or recorded once the user has left.
                if (isFinishing()) {
                    return;
                }
                fallingView.stopAnima();
                View fanBg = findViewById(R.id.cool_ing_fan_bg);

                // The fan and its background shrink to zero on both axes, in step with the alpha
                // fades.
                ObjectAnimator alp1 = ObjectAnimator.ofFloat(fanView, "scaleX", 1f, 0f);

                ObjectAnimator alp1Y = ObjectAnimator.ofFloat(fanView, "scaleY", 1f, 0f);

                ObjectAnimator alp1B = ObjectAnimator.ofFloat(fanBg, "scaleX", 1f, 0f);
                ObjectAnimator alp1BY = ObjectAnimator.ofFloat(fanBg, "scaleY", 1f, 0f);

                AnimatorSet fadeOutSet = new AnimatorSet();
                // A duration set on the AnimatorSet applies to every child it plays, so all seven
                // run for 500 ms.
                fadeOutSet.setDuration(500);
                fadeOutSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The finished page is reached only through the end of this fade.
                        finishCooling();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                ObjectAnimator alp2 = ObjectAnimator.ofFloat(fallingView, "Alpha", 1.0f, 0f);
                alp2.setDuration(500);

                ObjectAnimator alp3 = ObjectAnimator.ofFloat(findViewById(R.id.cool_ing), "Alpha", 1.0f, 0f);
                alp2.setDuration(500);

                ObjectAnimator alp4 = ObjectAnimator.ofFloat(coolingText, "Alpha", 1.0f, 0f);
                alp2.setDuration(500);

                // All seven animators start together.
                fadeOutSet.play(alp1).with(alp1Y).with(alp2).with(alp3).with(alp4).with(alp1B).with(alp1BY);
                fadeOutSet.start();
            }
        },6000);
    }

    /**
     * Shows the finished page, animates the gauge down by the picked drop, records the time for
     * onEndScan's 30-minute check and marks cooling done.
     */
    private void finishCooling(){
        switchPage(3);
        //按降温值把温度进度从1动画到目标值
        tempAnimator = ValueAnimator.ofFloat(1f, 1.0f-(tempDrop/10.0f));
        // With tempDrop 3 the gauge goes from 1 to 0.7 over 3000 ms, and with tempDrop 1 it goes
        // to 0.9.
        tempAnimator.setDuration(3000);
        tempAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = (float) valueAnimator.getAnimatedValue();
                temperatureView.setProgress(progress);
            }
        });
        tempAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the user has already left, no result page is launched after the gauge
                // finishes.
                if (!isFinishing()) {
                    openResultPage();
                }
            }
        });
        tempAnimator.start();
        MMKV.defaultMMKV().encode("last_clean_cpu_cool_time",System.currentTimeMillis());
        //更新完温度和结果缓存做标记
        cleanDone = true;
    }

    /**
     * Opens TTResultActivity with result type 5 and tempDrop as a string, then finishes this
     * activity without transition animations.
     */
    private void openResultPage() {
        Intent resultIntent = new Intent();
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        resultIntent.setClass(getApplicationContext(), TTResultActivity.class);
        resultIntent.putExtra("from_adpostion", "RESULT_PHONE_BOOST");
        resultIntent.putExtra("result_type", 5);
        resultIntent.putExtra("result_value", "" + tempDrop);
        if (getIntent() != null) {
            // TO_MAIN is passed on only when the incoming intent set it to true.
            if (getIntent().getBooleanExtra("TO_MAIN", false)) {
                resultIntent.putExtra("TO_MAIN", true);
            }
        }
        startActivity(resultIntent);
        finish();
        overridePendingTransition(0, 0);
    }
}
