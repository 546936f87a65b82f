/*
 * An empty public class that holds no state and does nothing.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.d;

public class LockPlaceholderB {}
