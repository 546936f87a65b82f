/*
 * Single-method contract for creating LockView instances.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.b;

public interface LockViewFactory {
    LockView newLockView();
}
