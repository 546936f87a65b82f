package com.ralvanix.boost.clean.save.antivirus.monster.notification;

/**
 * notice constant
 */

public class NotificationConstants {

    /**
     * Key for the request code. The reminder path expects 100.
     */
    static String EXTRA_TYPE = "type";

    public static String ACTION_REMIND = "action_remind";//Power saving reminder
}
