/*
 * Builds the screen from its layout and inserts the view that ChargeAssistant returns beneath the
 * confirm layer. It asks ChargeAssistant to update on every resume and to clear when the activity
 * is destroyed. showConfirmLayout shows the confirm layer, its cancel button hides it again, and
 * its OK button finishes the activity.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.charge.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.charge.ChargeAssistant;

/**
 * Charging screen. It hosts the view that ChargeAssistant builds, over the lock screen, and a
 * confirm view that asks before the screen is closed from its settings button.
 */
public class ChargeAssistantActivity extends BaseActivity {

    private View confirmLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this window appear above the lock screen and without the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_charge_assistant);

        FrameLayout root = findViewById(R.id.charge_root);
        // Below the confirm view, which the layout already holds.
        root.addView(ChargeAssistant.getInstance(this, this).getView(), 0);

        confirmLayout = findViewById(R.id.charge_confirm_layout);
        findViewById(R.id.charge_confirm_cancel).setOnClickListener(this);
        findViewById(R.id.charge_confirm_ok).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the foreground, not only after creation.
        ChargeAssistant.getInstance(this, this).update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChargeAssistant.getInstance(this, this).clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge_confirm_cancel:
                // Cancel only hides the layer and the screen stays open.
                confirmLayout.setVisibility(View.GONE);
                break;
            case R.id.charge_confirm_ok:
                // OK leaves through dismiss, which just finishes the activity.
                dismiss();
                break;
        }
    }

    public void dismiss() {
        finish();
    }

    public void showConfirmLayout() {
        confirmLayout.setVisibility(View.VISIBLE);
    }
}
