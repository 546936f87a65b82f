/*
 * Template for fragment-based screens. onCreate reads the intent extras through initParams and
 * inflates the layout from bindLayout. It then applies the window flags, status bar colour and
 * orientation, sets the content view and hands the root to initView. Subclasses supply those three
 * abstract methods and need not override onCreate. On destroy, InputMethodManager references that
 * still point at this activity are cleared.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.FlurryHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.StatusBarUtils;

import java.lang.reflect.Field;

/**
 * 所有 FragmentActivity 的基类，主要是用来辅助操作
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
    protected String pageName = null;
    /**
     * Evaluated per instance through getClass, so it holds the concrete subclass's simple name; a
     * subclass named MainScreen gives "MainScreen".
     */
    protected final String className = getClass().getSimpleName();
    /**
     * 使用透明状态栏
     */
    private boolean translucentStatusBar = false;

    /**
     * 无标题栏
     */
    private boolean noTitle = false;

    /**
     * 是否用竖屏
     */
    private boolean portrait = true;

    /**
     * 用来保存内容布局
     */
    private View contentView = null;

    private String defaultTitle = "Clean Phone";


    /**
     * 设置状态栏透明
     */
    private void setStatusBarTransparent() {
        int sdkInt = Build.VERSION.SDK_INT;
        // The translucent flags need KitKat and the transparent colour call needs Lollipop, so
        // each step has its own version check.
        if (sdkInt >= Build.VERSION_CODES.KITKAT) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getExtras returns null when the intent has no extras, so initParams implementations must
        // accept a null bundle.
        initParams(getIntent().getExtras());
        // Inflated with no parent, so the root's layout_ attributes from XML are not applied;
        // setContentView then fills the window with it.
        contentView = LayoutInflater.from(this).inflate(bindLayout(), null);

        if (this.noTitle) {
            //无标题
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Window features must be requested before setContentView, which is why this runs
            // before the content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        if (this.translucentStatusBar) {
            //透明状态栏
            setStatusBarTransparent();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtils.setStatusBarUpperAPI21(this, getResources().getColor(R.color.theme_color));
        }

        setContentView(contentView);
        // Orientation is requested after the content is set, and portrait is the default.
        if (!this.portrait) {
            //横屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            //竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Runs last, after the content view is attached, so views can be looked up from either the
        // activity or the root.
        initView(contentView);

    }

    /**
     * 初始化界面，各种视图的获取等
     *
     * @param view 正常布局视图的根布局
     */
    public abstract void initView(View view);

    /**
     * 初始化参数
     *
     * @param bundle 默认参数
     */
    public abstract void initParams(Bundle bundle);

    /**
     * 绑定布局
     *
     * @return 布局id
     */
    public abstract int bindLayout();

    @Override
    protected void onResume() {
        super.onResume();
        android.support.client.ActivationStats.onUserActive();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared on destroy so the input method manager does not keep this activity reachable
        // after it is gone.
        fixInputMethodManagerLeak(this);
        super.onDestroy();
    }


    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // Private InputMethodManager fields that may hold a view; which of them exist depends on
        // the Android version.
        String[] fieldNames = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f = null;
        Object fieldValue = null;
        for (int i = 0; i < fieldNames.length; i++) {
            String fieldName = fieldNames[i];
            try {
                f = imm.getClass().getDeclaredField(fieldName);
                if (f == null) return;
                f.setAccessible(true);
                fieldValue = f.get(imm);
                // Null or non-View values are skipped, and the loop moves on to the next field.
                if (fieldValue != null && fieldValue instanceof View) {
                    View v = (View) fieldValue;
                    // Example: if mServedView belongs to this activity it is set to null; if it
                    // belongs to another activity, the method returns at once and later fields are
                    // left untouched.
                    if (v.getContext() == destContext) {
                        // 被InputMethodManager持有引用的context是想要目标销毁的
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {
                        // 不是想要目标销毁的，即为又进了另一层界面了，不要处理，避免影响原逻辑,也就不用继续for循环了
                        return;
                    }
                }
            } catch (Throwable t) {
                // Reflection failures, such as a field absent on this Android version, are
                // printed, and the next field is tried.
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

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
}
