/*
 * Holds an update prompt described by JSON stored under key_backup_info; ConfigManager passes new
 * JSON to update, which stores it and reparses the fields. showDialog shows an UpdateDialog with
 * those fields no more often than once per interval seconds, recording the show time in
 * preferences. openNewAppIfInstalled launches the package named in the JSON, finishes the calling
 * activity's task and exits the process.
 */
package android.support.client;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import android.support.sdk.core.ui.UpdateDialog;
import android.support.sdk.core.util.AppUtils;
import android.support.sdk.core.data.PrefsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
    private static UpdateManager instance;
    private boolean forceUpdate;
    private long interval;
    private String packageName;
    private String title;
    private String description;
    private String updateButton;
    private String exitButton;
    private String url;

    /**
     * Synchronized, so concurrent callers share one instance.
     */
    protected synchronized static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    private UpdateManager() {
        // Reloads the stored JSON so the prompt survives restarts.
        loadBackupInfo();
    }

    protected void showDialog(Activity activity, int dialogLayoutRes) {
        if (activity == null || dialogLayoutRes == 0) {
            throw new IllegalArgumentException("err_205");
        }
        UpdateDialog updateDialog = new UpdateDialog(activity, dialogLayoutRes);
        // url is the last field loadBackupInfo assigns, so it stays null until some stored JSON
        // has parsed through every key.
        if (url == null) {
            return;
        }
        long showTime = PrefsManager.getManager(SdkBootstrap.context).getLong("key_show_update_time", 0);
        // interval is in seconds; with interval 3600 and a dialog shown 30 minutes ago, 1,800,000
        // ms is not above 3,600,000 ms, so nothing is shown.
        if (System.currentTimeMillis() - showTime > interval * 1000) {
            updateDialog.setTitle(title);
            updateDialog.setDesc(description);
            updateDialog.setExitView(exitButton);
            updateDialog.setUpdateView(updateButton);
            updateDialog.setForceUpdate(forceUpdate);
            updateDialog.setNewPkgName(packageName);
            updateDialog.setUrl(url);
            if (!updateDialog.isShowing()) {
                try {
                    updateDialog.show();
                    // Recorded only after show returns, so a failed show does not delay the next
                    // attempt.
                    PrefsManager.getManager(SdkBootstrap.context).put("key_show_update_time", System.currentTimeMillis());
                } catch (Exception e) { 
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadBackupInfo() {
        String backupInfo = PrefsManager.getManager(SdkBootstrap.context).getString("key_backup_info", "");
        if (TextUtils.isEmpty(backupInfo)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(backupInfo);
            // Each getter throws on a missing key, so fields before the failing key take new
            // values while later ones keep their old ones.
            forceUpdate = jsonObject.getBoolean("force");
            interval = jsonObject.getLong("interval");
            packageName = jsonObject.getString("to");
            title = jsonObject.getString("title");
            description = jsonObject.getString("desc");
            updateButton = jsonObject.getString("btn_1");
            exitButton = jsonObject.getString("btn_2");
            url = jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void update(String backupInfo) {
        try {
            // Stored as given, even if it is not valid JSON; the reload below then logs the parse
            // error.
            PrefsManager.getManager(SdkBootstrap.context).put("key_backup_info", backupInfo);
        } catch (Exception e) { 
            e.printStackTrace();
        }
        loadBackupInfo();
    }

    protected void openNewAppIfInstalled(Activity activity) {
        // Does nothing when no target package is loaded or it is not installed.
        if (!TextUtils.isEmpty(packageName) && AppUtils.isInstallApp(SdkBootstrap.context, packageName)) {
            try {
                Intent intent = SdkBootstrap.context.getPackageManager().getLaunchIntentForPackage(packageName);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SdkBootstrap.context.startActivity(intent);
                if (!activity.isFinishing()) {
                    // finishAndRemoveTask needs API 21; older versions fall back to
                    // finishAffinity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        activity.finishAndRemoveTask();
                    } else {
                        activity.finishAffinity();
                    }
                }
                // Ends this process after handing off; any exception above, such as a missing
                // launch intent, is swallowed and the app keeps running.
                System.exit(0);
            } catch (Exception e) { 
            }
        }
    }
}
