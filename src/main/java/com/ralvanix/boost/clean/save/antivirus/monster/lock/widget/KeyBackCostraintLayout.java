/*
 * Takes over the Back key in dispatchKeyEvent once a listener is set, and passes every other key
 * on as usual.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * Root of the lock overlay window: Back is handed to the listener instead of the window.
 */
public class KeyBackCostraintLayout extends ConstraintLayout {

    private PressBackListener pressBackListener;

    public KeyBackCostraintLayout(Context context) {
        super(context);
    }

    public KeyBackCostraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBackCostraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPressBackListener(PressBackListener listener) {
        this.pressBackListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up of Back are consumed, so the window never sees them, and the
        // listener runs only on the up, giving one call per press. With no listener set, Back is
        // handled as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && pressBackListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                pressBackListener.onPressBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public interface PressBackListener {
        void onPressBack();
    }
}
