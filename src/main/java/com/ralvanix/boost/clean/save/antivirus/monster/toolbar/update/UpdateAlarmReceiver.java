package com.ralvanix.boost.clean.save.antivirus.monster.toolbar.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvanix.boost.clean.save.antivirus.monster.utils.Logger;

/**
 * Only two actions are handled. A null intent or any other action is ignored.
 */
public class UpdateAlarmReceiver extends BroadcastReceiver {
    private static final String ACTION_UPDATE_NOTIFICATION = "action_update_notification";
    private static final String ACTION_UPDATE_URL = "action_update_url";

    @Override public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_UPDATE_NOTIFICATION.equals(intent.getAction())) {
            b info = new b();
            // If an extra is missing, "time" falls back to 8, both flags fall back to false, and
            // the string extras come back null.
            info.a = intent.getIntExtra("time", 8);
            info.b = intent.getStringExtra("title");
            info.c = intent.getStringExtra("content");
            info.d = intent.getStringExtra("url");
            info.f = intent.getBooleanExtra("jump_direct", false);
            info.g = intent.getBooleanExtra("ongoing", false);
            info.e = intent.getStringExtra("packageName");
            // Only notify and reschedule while the promoted package is not installed yet
            if (!com.ralvanix.boost.clean.save.antivirus.monster.utils.AppUtils.isInstalled(info.e)) {
                a_2.getInstance().showNotification(info);
                a_2.getInstance().setAlarm(info);
                Logger.i("rqq", "info.title " + info.b);
            }
        } else if (intent != null && ACTION_UPDATE_URL.equals(intent.getAction())) {
            String url = intent.getStringExtra("url");
            // A missing or empty "url" extra skips the call and the log line.
            if (!TextUtils.isEmpty(url)) {
                a_2.getInstance().goGp(url);
                Logger.i("rqq", "跳转 ");
            }
        }
    }
}
