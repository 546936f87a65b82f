package com.ralvanix.boost.clean.save.antivirus.monster.lock.event;

/**
 * Posted after a correct recovery answer; LockActivity ends its lockout on it.
 */
public class PasswordResetEvent {
}
