/*
 * Handles two broadcast actions. The notification action rebuilds an UpdateInfo from the intent
 * extras and, while the named package is not installed, hands it to the UpdateNotifier singleton
 * to show a notification and then to setAlarm. The url action passes a non-empty url extra to
 * UpdateNotifier.goGp.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.toolbar.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvanix.boost.clean.save.antivirus.monster.utils.Logger;

public class UpdateAlarmReceiver extends BroadcastReceiver {
    private static final String ACTION_UPDATE_NOTIFICATION = "action_update_notification";
    private static final String ACTION_UPDATE_URL = "action_update_url";

    @Override public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_UPDATE_NOTIFICATION.equals(intent.getAction())) {
            UpdateInfo info = new UpdateInfo();
            // A missing "time" extra falls back to 8, and the value reaches setAlarm through info.
            info.time = intent.getIntExtra("time", 8);
            info.title = intent.getStringExtra("title");
            info.content = intent.getStringExtra("content");
            info.url = intent.getStringExtra("url");
            info.jumpDirect = intent.getBooleanExtra("jump_direct", false);
            info.ongoing = intent.getBooleanExtra("ongoing", false);
            info.packageName = intent.getStringExtra("packageName");
            // Only notify and reschedule while the promoted package is not installed yet
            if (!com.ralvanix.boost.clean.save.antivirus.monster.utils.AppUtils.isInstalled(info.packageName)) {
                UpdateNotifier.getInstance().showNotification(info);
                // setAlarm receives the same info after the notification is shown, so when the
                // package is installed neither call runs.
                UpdateNotifier.getInstance().setAlarm(info);
                Logger.i("rqq", "info.title " + info.title);
            }
        } else if (intent != null && ACTION_UPDATE_URL.equals(intent.getAction())) {
            String url = intent.getStringExtra("url");
            // A null or empty url skips the call, and intents with any other action or a null
            // intent do nothing.
            if (!TextUtils.isEmpty(url)) {
                UpdateNotifier.getInstance().goGp(url);
                Logger.i("rqq", "跳转 ");
            }
        }
    }
}
