package com.ralvanix.boost.clean.save.antivirus.monster.lock.event;

/**
 * Posted when the security question is first saved; LockMainActivity closes on it.
 */
public class FinishActivityEvent {
}
