/*
 * Connects a gesture lock view and a number password input, with its keypad, to one
 * VerifyListener. Callers get the same success, failure and out-of-tries callbacks whichever way
 * the user unlocks. The attach methods register this object as the listener on each widget. Each
 * failure from either input lowers a remaining-tries count, which setTryBounds and clear put back
 * to the configured bound.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.e;

import android.util.Log;

import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.GestureLockLayout;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.PasswordInput;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.PasswordKeyBord;

/**
 *
 * 封装密码解锁和密码验证界面给调用者类的验证接口
 * 主要是验证实现不一样，导致的界面跳转，功能逻辑不能统一免去麻烦，封装起来方便调用
 */
public class LockVerifyCoordinator implements GestureLockLayout.LockVerifyListener
        , PasswordInput.VerifyPasswordCompleteListener
        , PasswordKeyBord.KeyBoradClickListener {

    /**
     * Both attach methods must run before setMode, setTryBounds, reset, clear or setEnabled, which
     * use these views without null checks.
     */
    private GestureLockLayout gestureLock;
    private PasswordInput numberInput;
    private PasswordKeyBord numberKeyboard;

    /**
     * When this is null, verify results from both inputs are dropped, and the try counter is not
     * lowered either.
     */
    private VerifyListener lockListener;

    private int tryBounds;//解锁的产能尝试次数
    /**
     * Tries left. It is lowered on each failed attempt and passed to onVerifyFaild, with no lower
     * limit at zero.
     */
    private int currentTryBounds;


    /**
     * onVerifyFaild gets the configured bound and the remaining count after it has been lowered.
     */
    public interface VerifyListener{
        void onVerifySuccess();//解锁成功
        void onVerifyFaild(int tryBounds,int currentTryBounds);//解锁失败
        void onTryTimesBoundary();//剩余解锁次数为0
    }

    /**
     * Routes input completion and keypad presses back to this object. Keypad digits then reach the
     * input through OnKeyBoradClick.
     */
    public LockVerifyCoordinator attachNumberLock(PasswordInput numberInput
            , PasswordKeyBord numberKeyboard){
        this.numberInput = numberInput;
        this.numberKeyboard = numberKeyboard;

        numberInput.setOnVerfiyPasswordCompleteListener(this);
        numberKeyboard.setOnKeyBoradClickListener(this);

        return this;
    }

    public LockVerifyCoordinator attachGestureLock(GestureLockLayout gestureLock) {
        this.gestureLock = gestureLock;
        gestureLock.setOnLockVerifyListener(this);

        return this;
    }

    /**
     * Gives the gesture and number widgets the same mode. What each mode value means is defined in
     * those widgets.
     */
    public LockVerifyCoordinator setMode(int mode) {
        gestureLock.setMode(mode);
        numberInput.setMode(mode);
        return this;
    }

    /**
     * Sets both the bound and the remaining tries. Only the gesture widget is told the count.
     */
    public LockVerifyCoordinator setTryBounds(int tryBounds) {
        this.tryBounds = tryBounds;
        this.currentTryBounds = tryBounds;
        gestureLock.setTryTimes(tryBounds);
        Log.i("rqq","currentTryBounds"+currentTryBounds);
        return this;
    }

    /**
     * Clears the current gesture and the entered digits but leaves the try counter alone. clear
     * also resets the modes and restores the remaining tries.
     */
    public LockVerifyCoordinator reset() {

        gestureLock.resetGesture();
        numberInput.reset();

        return this;
    }

    public LockVerifyCoordinator clear() {

        gestureLock.resetMode();
        numberInput.clear();

        currentTryBounds = tryBounds;
        Log.i("rqq","currentTryBounds"+currentTryBounds);

        return this;
    }

    /**
     * Turns touch on the gesture view and entry on the number input on or off together.
     */
    public LockVerifyCoordinator setEnabled (boolean enabled) {

        gestureLock.setTouchable(enabled);
        numberInput.setCanInput(enabled);
        return this;

    }

    public LockVerifyCoordinator setOnLockListener(VerifyListener lockListener) {

        this.lockListener = lockListener;

        return this;
    }


    @Override
    public void onGestureSelected(int position) {
    }

    @Override
    public void onGestureFinished(boolean isSuccess) {
        // Example: with a bound of 5, the first failure reports (5, 4) and the second reports (5,
        // 3).
        if(lockListener == null)  return;

        if(isSuccess) lockListener.onVerifySuccess();
        else {
            currentTryBounds --;
            Log.i("rqq","currentTryBounds"+currentTryBounds);

            lockListener.onVerifyFaild(tryBounds, currentTryBounds);
        }
    }

    @Override
    public void onGestureTryTimesBoundary() {
        // The out-of-tries signal is passed on straight from the widget; currentTryBounds is not
        // checked here.
        if (lockListener != null) lockListener.onTryTimesBoundary();
    }

    @Override
    public void onVerfiyComplete(boolean isSuccess) {

        // Uses the same success and failure handling as the gesture path, so both inputs share one
        // remaining-tries count.
        if(lockListener == null)  return;

        if(isSuccess) lockListener.onVerifySuccess();
        else {
            currentTryBounds --;
            lockListener.onVerifyFaild(tryBounds, currentTryBounds);
        }
    }

    @Override
    public void onTryTimesBoundary() {
        if (lockListener != null) lockListener.onTryTimesBoundary();
    }

    @Override
    public void OnKeyBoradClick(String keyLabel) {
        // The label is parsed as an integer, so a non-numeric label throws NumberFormatException.
        numberInput.setNumber(Integer.parseInt(keyLabel));
    }

    @Override
    public void OnFunctionClick(int code) {
        // Every function key, whatever its code, is handled as delete on the number input.
        numberInput.delete();
    }
}
