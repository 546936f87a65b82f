/*
 * Base for app activities that also reports user activity on resume and pairs Flurry session start
 * and end with onStart and onStop. When the activity is launched with the TO_MAIN extra, Back goes
 * to the main screen. Subclasses adjust setup in beforeOnCreate, which runs after the language is
 * applied and before orientation is fixed.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.language.util.LocaleManager;
import com.ralvanix.boost.clean.save.antivirus.monster.main.TTMainActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.FlurryHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.StatusBarUtils;

/**
 * Activity的基类
 * 功能包括：
 * 1.支持切换语言，跟随语言变化
 * 2.设置横向和纵向切换
 * 3.设置状态栏颜色
 */

public class BaseActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    /**
     * Defaults to portrait. Subclasses can change it with setPortraitOnly inside beforeOnCreate,
     * the only hook that runs before orientation is applied.
     */
    private boolean portraitOnly = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Language is applied right after super.onCreate, before the subclass hook and any view
        // work.
        LocaleManager.initLanguage(this);
        beforeOnCreate();

        if (portraitOnly) {
            //限制横向和纵向切换
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The theme colour is applied only on API 21 and above, where the status bar colour
            // can be set.
            StatusBarUtils.setStatusBarUpperAPI21(this, getResources().getColor(R.color.theme_color));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        android.support.client.ActivationStats.onUserActive();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A missing intent, or a TO_MAIN extra that is absent or false, falls back to the normal
        // back behaviour.
        if (getIntent() != null && getIntent().getBooleanExtra("TO_MAIN", false)) {
            finishToMain();
        } else {
            super.onBackPressed();
        }
    }

    protected void finishToMain() {
        // Starts the main screen first, then finishes this one.
        startActivity(new Intent(this, TTMainActivity.class));
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period is one session.
        FlurryHelper.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryHelper.onEndSession(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 设置横向或者纵向切换，默认是纵向
     */
    public void setPortraitOnly(boolean portraitOnly) {
        this.portraitOnly = portraitOnly;
    }

    public void beforeOnCreate() {

    }
}
