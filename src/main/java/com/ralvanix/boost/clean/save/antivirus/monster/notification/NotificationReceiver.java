package com.ralvanix.boost.clean.save.antivirus.monster.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Notification broadcast receiver
 * Hands the battery saver reminder broadcast to the notifier
 */
public class NotificationReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        // The constant is on the left, so a broadcast with no action fails the match. Only the
        // reminder action is handed on.
        if (NotificationConstants.ACTION_REMIND.equalsIgnoreCase(intent.getAction())) {
            BatterySaveNotifier.getInstance().processNotification(intent);
        }
    }
}
