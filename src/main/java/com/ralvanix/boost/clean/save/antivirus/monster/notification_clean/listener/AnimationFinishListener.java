/*
 * Declares a single no-argument callback method for implementers to define.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.listener;

public interface AnimationFinishListener {
    void AnimationFinish();
}
