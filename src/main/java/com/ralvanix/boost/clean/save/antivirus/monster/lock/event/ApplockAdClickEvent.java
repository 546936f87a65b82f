package com.ralvanix.boost.clean.save.antivirus.monster.lock.event;

/**
 * Posted when the app-lock ad card is clicked; AppLockView drops the card and loads another.
 */
public class ApplockAdClickEvent {
}
