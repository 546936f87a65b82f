/*
 * Contract for a view that reacts to four finger states and exposes its Android View.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.b;

import android.view.View;

public interface LockView {
    void onNoFinger();
    void onFingerTouch();
    void onFingerUpMatched();
    void onFingerUpUnmatched();
    View getView();
}
