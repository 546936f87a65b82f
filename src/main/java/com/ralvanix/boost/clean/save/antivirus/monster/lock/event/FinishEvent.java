package com.ralvanix.boost.clean.save.antivirus.monster.lock.event;

/**
 * Posted after a new secret is saved; CreateLockAcitity closes on it.
 */
public class FinishEvent {
}
