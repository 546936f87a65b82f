/*
 * Creates the app-lock password in two steps, entering it and then confirming it, as either a
 * gesture (mode 1) or a four-digit PIN (mode 2). The gesture and PIN widgets report each step
 * through their listener callbacks, which move the UI between step 1 and step 2 via applyStepUi.
 * When the confirmation matches, the old password is cleared and the new one is saved through
 * AppLockMonitor. finishAfterSave then decides where to go next from the from_type extra and posts
 * a FinishEvent. The activity stays registered on EventBus from onCreate to onDestroy, so that
 * event also reaches it.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.event.FinishEvent;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.e.AppLockMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.GestureLockLayout;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.PasswordInput;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.PasswordKeyBord;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.ToastHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateLockAcitity extends BaseActivity implements GestureLockLayout.OnLockResetListener,
        PasswordInput.OnPasswordCompleteListener, PasswordKeyBord.OnKeyBoradClickListener {
    GestureLockLayout gestureLock;
    PasswordKeyBord passwordKeyboard;
    RelativeLayout backButton;
    TextView titleText;
    TextView summaryText;
    TextView headerText;
    TextView changeModeText;
    TextView resetText;
    PasswordInput passwordInput;
    /**
     * 1 for gesture, 2 for PIN; switchMode is the only place that sets it.
     */
    int mode;
    /**
     * Read from the from_type extra, 0 when absent; finishAfterSave continues to
     * LockQuestionActivity for 0 and shows a change-success toast for 1.
     */
    int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_lock);
        if (getIntent() != null) {
            this.fromType = getIntent().getIntExtra("from_type", 0);
        }

        backButton = (RelativeLayout) findViewById(R.id.btn_left);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_lock_title);
        summaryText = (TextView) findViewById(R.id.tv_lock_summary);
        headerText = (TextView) findViewById(R.id.tv_title);
        changeModeText = (TextView) findViewById(R.id.tv_title_right);
        changeModeText.setText(R.string.change2pin);
        changeModeText.setOnClickListener(this);
        resetText = (TextView) findViewById(R.id.tv_reset);
        resetText.setOnClickListener(this);
        passwordInput = (PasswordInput) findViewById(R.id.password_show);
        // The PIN has 4 digits and a gesture needs at least 4 dots, the same 4 that switchMode
        // formats into connect_few.
        passwordInput.setChildCout(4);
        passwordInput.setOnPasswordCompleteListener(this);
        passwordKeyboard = (PasswordKeyBord) findViewById(R.id.password_keybord);
        passwordKeyboard.setOnKeyBoradClickListener(this);
        passwordInput.setMode(0);
        gestureLock = (GestureLockLayout) findViewById(R.id.gesture_lock);
        gestureLock.setMinCount(4);
        gestureLock.setDotCount(3);
        gestureLock.setMode(0);
        gestureLock.setOnLockResetListener(this);
        // switchMode already applies step 1, so the following applyStepUi call only repeats it.
        switchMode(1);
        applyStepUi(1);
        // The check keeps the same instance from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent event) {
        this.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_left:
                onBackPressed();
                break;
            case R.id.tv_reset:
                // Abandons the half-entered password and returns both widgets and the UI to step
                // 1.
                gestureLock.setMode(0);
                passwordInput.reset();
                applyStepUi(1);
                break;
            case R.id.tv_title_right:
                // Toggles between the two modes; any entry in progress is discarded because
                // switchMode puts both widgets back to mode 0.
                if (mode == 1) {
                    switchMode(2);
                } else {
                    switchMode(1);
                }
                break;
        }

    }

    /**
     * Step 1 is the first entry and step 2 the confirmation, during which the back button is
     * hidden. The reset link is visible only in gesture mode at step 2; at gesture step 1 it is
     * INVISIBLE, keeping its space, and in PIN mode it is GONE.
     */
    private void applyStepUi(int step) {
        switch (step) {
            case 1:
                backButton.setVisibility(View.VISIBLE);
                headerText.setVisibility(View.GONE);
                changeModeText.setVisibility(View.VISIBLE);
                if (mode == 1) {
                    resetText.setVisibility(View.INVISIBLE);
                } else {
                    resetText.setVisibility(View.GONE);
                }

                titleText.setText(mode == 1 ? R.string.drawing_an_unlock : R.string.lock_number_title);
                break;
            case 2:
                backButton.setVisibility(View.GONE);
                headerText.setVisibility(View.GONE);
                changeModeText.setVisibility(View.VISIBLE);
                if (mode == 1) {
                    resetText.setVisibility(View.VISIBLE);
                } else {
                    resetText.setVisibility(View.GONE);
                }

                titleText.setText(R.string.confirm_password);
        }

    }

    private void switchMode(int m) {
        mode = m;
        // Step 1 is applied first, and the title, summary and reset link are then overridden for
        // the new mode.
        applyStepUi(1);
        switch (mode) {
            case 1:
                changeModeText.setText(R.string.change2pin);
                passwordInput.setVisibility(View.GONE);
                gestureLock.setVisibility(View.VISIBLE);
                passwordKeyboard.setVisibility(View.GONE);
                titleText.setText(R.string.drawing_an_unlock);
                // The summary states the gesture minimum of 4, the same value passed to
                // setMinCount.
                summaryText.setText(String.format(this.getString(R.string.connect_few), 4));
                resetText.setVisibility(View.INVISIBLE);
                break;
            case 2:
                changeModeText.setText(R.string.change2gesture);
                passwordInput.setVisibility(View.VISIBLE);
                gestureLock.setVisibility(View.GONE);
                passwordKeyboard.setVisibility(View.VISIBLE);
                titleText.setText(R.string.lock_number_title);
                summaryText.setText(R.string.enter4_numbers);
                resetText.setVisibility(View.GONE);
        }

        passwordInput.setMode(0);
        gestureLock.setMode(0);
    }

    @Override
    public void onConnectCountUnmatched(int connectCount, int minCount) {
        // The message uses the required count passed as minCount.
        ToastHelper.showShort(String.format(this.getString(R.string.connect_few), minCount));
        // The too-short pattern is cleared so the user draws the first pattern again.
        gestureLock.resetGesture();
    }

    @Override
    public void onFirstPasswordFinished(List<Integer> answer) {
        // Once the first gesture is accepted, the pattern is cleared from the screen and the UI
        // moves to confirmation.
        gestureLock.resetGesture();
        applyStepUi(2);
    }

    @Override
    public void onSetPasswordFinished(boolean isMatched, List<Integer> answer) {
        // isMatched is true only when the confirmation matched. The old password is cleared first so
        // only the new kind stays stored. The gesture is stored as the list's toString text, for
        // example "[0, 1, 2, 5]".
        if (isMatched) {
            AppLockMonitor.start().clearPassword();
            AppLockMonitor.start().setGesturePassword(answer.toString());
            this.finishAfterSave();
        }

        // This also runs after a successful save; on a mismatch, entry restarts from step 1 rather
        // than retrying only the confirmation.
        this.applyStepUi(1);
        gestureLock.setMode(0);
    }

    @Override
    public void onCreateComplete(boolean isMatched, String password) {
        // Same flow as the gesture case, except that the PIN is stored as its string.
        if (isMatched) {
            AppLockMonitor.start().clearPassword();
            AppLockMonitor.start().setNumberPassword(password);
            this.finishAfterSave();
        }

        this.applyStepUi(1);
        passwordInput.setMode(0);
    }

    @Override
    public void onFirstComplete(String password) {
        applyStepUi(2);
    }

    @Override
    public void OnKeyBoradClick(String text) {
        // text must be a decimal integer string, otherwise parseInt throws NumberFormatException.
        int number = Integer.parseInt(text);
        passwordInput.setNumber(number);
    }

    @Override
    public void OnFunctionClick(int code) {
        // Every function key deletes, whatever code it passes.
        passwordInput.delete();
    }

    private void finishAfterSave() {
        // fromType 0 opens LockQuestionActivity, 1 shows a success toast, and any other value
        // starts nothing here.
        if (fromType == 0) {
            Intent intent = new Intent(this, LockQuestionActivity.class);
            startActivity(intent);
            finish();
        } else if (fromType == 1) {
            finish();
            ToastHelper.showShort(R.string.password_change_success);
        }

        // Posted on every path; this activity's own subscriber receives it too, so it finishes
        // even when fromType is neither 0 nor 1.
        EventBus.getDefault().post(new FinishEvent());
    }
}
