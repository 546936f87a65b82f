/*
 * Asks for the stored app-lock password, gesture or PIN, before opening the app-lock screen.
 * LockVerifyCoordinator drives both widgets and reports success, each failure and reaching the try
 * limit back here. At the limit AppLockMonitor runs a countdown, whose ticks and end arrive
 * through the CountDownListener methods; these show the wait and then re-enable input. A
 * PasswordResetEvent ends the lockout early. After success the activity moves on to
 * LockQuestionActivity or AppLockActivity, depending on whether a security answer is stored.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.event.PasswordResetEvent;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.e.AppLockMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.e.LockVerifyCoordinator;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.GestureLockLayout;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.PasswordInput;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.PasswordKeyBord;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.MmkvPrefs;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockActivity extends BaseActivity implements LockVerifyCoordinator.VerifyListener,
        AppLockMonitor.CountDownListener {
    RelativeLayout backLayout;
    TextView titleText;
    TextView forgetPwdText;
    TextView countDownText;
    GestureLockLayout gestureLock;
    LinearLayout numberLayout;
    PasswordInput passwordInput;
    PasswordKeyBord passwordKeyboard;
    LockVerifyCoordinator lockController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        backLayout = (RelativeLayout) findViewById(R.id.btn_left);
        backLayout.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.app_lock);
        forgetPwdText = (TextView) findViewById(R.id.tv_forget_pwd);
        forgetPwdText.setOnClickListener(this);
        countDownText = (TextView) findViewById(R.id.tv_count_down);
        gestureLock = (GestureLockLayout) findViewById(R.id.gesture_lock);
        gestureLock.setTryTimes(3);
        gestureLock.setMinCount(4);
        gestureLock.setMode(1);
        numberLayout = (LinearLayout) findViewById(R.id.number_layout);
        passwordInput = (PasswordInput) findViewById(R.id.password_input);
        passwordInput.setMode(1);
        passwordInput.setChildCout(4);
        passwordKeyboard = (PasswordKeyBord) findViewById(R.id.password_keybord);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Allows three tries, matching setTryTimes(3) on the gesture widget; registering the
        // listener here routes onVerifySuccess, onVerifyFaild and onTryTimesBoundary to this
        // activity.
        lockController = (new LockVerifyCoordinator()).attachGestureLock(gestureLock).attachNumberLock(passwordInput, passwordKeyboard).setTryBounds(3).setMode(1).setOnLockListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A stored gesture takes precedence over a stored PIN, and the answer is reloaded on each
        // resume. If neither is stored, both layouts keep the visibility they already had.
        if (AppLockMonitor.getGesturePassword() != null) {
            gestureLock.setVisibility(View.VISIBLE);
            numberLayout.setVisibility(View.GONE);
            gestureLock.setAnswer(AppLockMonitor.getGesturePassword());
        } else if (AppLockMonitor.getNumberPassword() != null) {
            gestureLock.setVisibility(View.GONE);
            numberLayout.setVisibility(View.VISIBLE);
            passwordInput.setRightPassword(AppLockMonitor.getNumberPassword());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onRequestionEvent(PasswordResetEvent event) {
        // After a password reset the lockout is lifted: the countdown text is hidden, entry is
        // cleared and the running countdown is cancelled.
        countDownText.setVisibility(View.GONE);
        if (lockController != null) {
            lockController.clear();
        }

        AppLockMonitor.start().cancelCountDown();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                this.onBackPressed();
                break;
            case R.id.tv_forget_pwd:
                Intent intent = new Intent(this, LockQuestionActivity.class);
                // The extra tells LockQuestionActivity whether a security answer already exists: 2
                // when key_answer is stored, 3 when it is not.
                String answer = MmkvPrefs.getString("key_answer", null);
                if (answer == null) {
                    intent.putExtra(LockQuestionActivity.fromExtraKey, 3);
                } else {
                    intent.putExtra(LockQuestionActivity.fromExtraKey, 2);
                }

                startActivity(intent);
        }

    }

    @Override
    public void onVerifySuccess() {
        this.resetStatus();
        this.openAfterVerify();
    }

    @Override
    public void onVerifyFaild(int tryBounds, int remainingTries) {
        // Only the remaining count is used; tryBounds is not read.
        this.showRemainingTimes(remainingTries);
    }

    @Override
    public void onTryTimesBoundary() {
        // Starts the lockout, passing this activity, which implements CountDownListener, and
        // disables input until onCountDownFinish re-enables it.
        AppLockMonitor.start().cancelUnlock(this);
        if (lockController != null) {
            lockController.setEnabled(false);
        }

    }

    private void openAfterVerify() {
        String question = MmkvPrefs.getString("key_answer", null);
        Intent intent;
        // Without a stored answer the user goes to LockQuestionActivity instead of
        // AppLockActivity; in both cases onBackPressed closes this screen behind the new one.
        if (question == null) {
            intent = new Intent(this, LockQuestionActivity.class);
            startActivity(intent);
            this.onBackPressed();
        } else {
            intent = new Intent(this, AppLockActivity.class);
            startActivity(intent);
            this.onBackPressed();
        }

    }

    @Override
    public void onCountDown(int second) {
        String tip = String.format(gestureLock.getContext().getString(R.string.unlock_faild_second), second);
        countDownText.setVisibility(View.VISIBLE);
        countDownText.setText(tip);
    }

    @Override
    public void onCountDownFinish() {
        countDownText.setVisibility(View.GONE);
        if (lockController != null) {
            lockController.setEnabled(true);
            lockController.clear();
        }

    }

    private void showRemainingTimes(int count) {
        if (lockController != null) {
            // The wrong entry is reset first so the next try starts from an empty widget.
            lockController.reset();
        }

        // With the limit of 3, a first failure gives 2 and shows it, while a count of 0 leaves the
        // text unchanged.
        if (count > 0) {
            String tip = String.format(this.getString(R.string.remin_times), count);
            countDownText.setText(tip);
            countDownText.setVisibility(View.VISIBLE);
        }

    }

    public void resetStatus() {
        // Any exception, such as one from lockController still being null, is printed rather than
        // thrown.
        try {
            lockController.reset();
            lockController.clear();
            countDownText.setVisibility(View.GONE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
