/*
 * Runs as a blank activity that opens one system permission screen, chosen by an int extra, and
 * finishes when the user comes back or when the permission is already on. Type 1 opens
 * accessibility, 2 overlay, 3 notification listener and 4 usage access; any other value finishes
 * at once. The request is made only on the first onResume after onCreate, and onActivityResult
 * finishes the activity, setting result 2 only for the notification-listener request.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.utils;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.permission.PermissionHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.manager.NotificationDbHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.service.BSService;

public class AutoUtil extends BaseActivity {

    /**
     * The extra key, whose value is "open"; the launching intent puts the action type under it as
     * an int.
     */
    public static String EXTRA_ACTION_TYPE = "open";

    private int actionType = -1;
    private boolean resumePending = false;
    /**
     * Static and shared by all instances; the receiver below sets it false on the home key, and
     * nothing in this class sets it true.
     */
    public static boolean homeKeyPressed;
    private class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The system's close-dialogs broadcast carries a "reason" extra, "homekey" when the
            // home button was pressed.
            String reason = intent.getStringExtra("reason");
            if ("homekey".equals(reason)) {
                homeKeyPressed = false;
            }
        }
    }

    private HomeKeyReceiver homeKeyReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_empty);

        Intent it = getIntent();
        actionType = it.getIntExtra(EXTRA_ACTION_TYPE, -1);
        // One-shot flag, so the permission screen is opened only once per creation of this
        // activity.
        resumePending = true;

        try {
            homeKeyReceiver = new HomeKeyReceiver();
            IntentFilter intentFilter = new IntentFilter(
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(homeKeyReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (resumePending) {
            // Cleared before acting, so returning from the settings screen, which resumes this
            // activity again, does not open it a second time.
            resumePending = false;
            try {
                switch (actionType) {
                    case 1:
                        requestAccessibilityService();
                        break;
                    case 2:
                        requestOverlayPermission();
                        break;
                    case 3:
                        requestNotificationListener();
                        break;
                    case 4:
                        requestUsageAccess();
                        break;
                    default:
                        // Covers the -1 default when the extra is missing.
                        finish();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 1027 sets result 2; after 1026 or 1028 the activity finishes with the default
        // canceled result.
        switch (requestCode) {
            case 1027:
                setResult(2);
                break;
        }
        finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission() {
        if (!PermissionUtils.isFloatAllow(ApplicationEX.getInstance())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // The "package:" URI opens the overlay setting for this app; NO_HISTORY drops the
            // settings screen from the back stack once the user leaves it.
            intent.setData(Uri.parse("package:" + getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            overridePendingTransition(0, 0);
            startActivityForResult(intent, 1026);
        } else {
            finish();
        }
    }

    private void requestAccessibilityService() {
        if (!BSService.isEnabled(getApplicationContext())) {
            BSService.showAccessibilitySettings(this);
        } else {
            finish();
        }
    }

    private void requestNotificationListener() {
        if (!NotificationDbHelper.getInstance(this).isOpenedNotification()) {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityForResult(intent, 1027);
        } else {
            // Gives the same result code as returning from the listener screen, so the caller
            // treats already-enabled and just-visited alike.
            setResult(2);
            finish();
        }
    }

    private void requestUsageAccess(){
        try {
            boolean statAccessPermissionSet = PermissionHelper.isStatAccessPermissionSet(this);
            if (!statAccessPermissionSet) {
                // Request code 1028 returns here, and onActivityResult finishes the activity.
                startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS),
                        1028);
            } else {
                finish();
            }
        }catch (Exception e){
            // No usage access screen on this device: nothing to wait for here.
            finish();
        }

    }
}
