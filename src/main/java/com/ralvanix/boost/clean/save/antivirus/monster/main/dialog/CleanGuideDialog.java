/*
 * Shows a full-screen guide dialog with one clean button, drawn beneath a transparent status bar.
 * The constructor inflates the layout, keeps the button and the guide container, and stretches the
 * window to the display's pixel size. After that, a caller can move the guide down with initDialog
 * and attach a click handler with setOnclick. The dialog does not dismiss itself when the button
 * is pressed, so what a click does depends entirely on that handler.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.main.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.clean.junk.cleaner.fast.master.R;

/**
 * 清理弹窗dialog
 */

public class CleanGuideDialog extends Dialog {
    private Button cleanButton;
    private RelativeLayout guideLayout;

    public CleanGuideDialog(Context context) {
        this(context, 0);
    }

    public CleanGuideDialog(Context mContext, int theme) {
        super(mContext, R.style.main_guide_dialog);
        initView(mContext);
    }

    private void initView(Context context) {
        // The view is inflated with no parent, so the root's own layout params are dropped and the
        // window size set below decides how much room the dialog gets.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_clean_guide, null, false);
        cleanButton = dialogView.findViewById(R.id.guide_clean_btn);
        guideLayout = dialogView.findViewById(R.id.guide_layout);
        setContentView(dialogView);
        setTransparentStatusBar();
        if (getWindow() != null) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            // Both values come from the default display and are in pixels, so the window covers
            // the whole screen.
            attributes.width = dm.widthPixels;
            attributes.height = dm.heightPixels;
            getWindow().setAttributes(attributes);
        }
    }

    public void initDialog(int guideTop) {
        RelativeLayout.LayoutParams layoutParams
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // guideTop is a top margin in pixels. For example, 300 starts the guide container 300 px
        // below the top of its parent while it still fills the width.
        layoutParams.setMargins(0,guideTop,0,0);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        guideLayout.setLayoutParams(layoutParams);
    }

    public void setOnclick(View.OnClickListener onclickListener) {
        cleanButton.setOnClickListener(onclickListener);
    }

    /**
     * Any exception here is swallowed, which leaves the status bar as the dialog theme set it.
     */
    private void setTransparentStatusBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                if (window != null) {
                    //更改状态栏颜色
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
            } else {
                if (getWindow() != null) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        } catch (Exception e) {
        }
    }
}
