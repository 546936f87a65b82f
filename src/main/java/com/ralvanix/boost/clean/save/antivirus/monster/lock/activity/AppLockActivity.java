/*
 * Shows the user's lockable apps split into a protected group and the rest, and guides the user
 * through granting usage-access and overlay permissions. onCreate builds the views, starts a
 * background load, and opens a permission dialog when either permission is missing. onResume then
 * notices when both are granted, shows a success dialog once and starts the lock thread. The
 * background load fills the shared lists that the post-execute step hands to LockAdapter. The
 * adapter reports each change through back, which recounts locks and saves the whole list off the
 * main thread.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ProgressHandle;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.ConfigurableAsyncTask;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ResultCallback;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.Task;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.adapter.LockAdapter;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.LockedApp;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.c.AccessPermissionDialog;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.c.LockPermissionDialog;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.c.LockSuccessDialog;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.e.AppLockMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.permission.PermissionHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class AppLockActivity extends BaseActivity implements LockAdapter.OnBackListener {
    RecyclerView recyclerView;
    LockAdapter adapter;
    /**
     * Apps with level 1, the group that refreshLockStatus compares against when deciding whether
     * protection is complete.
     */
    List<LockedApp> protectedApps;
    List<LockedApp> otherApps;
    /**
     * Every app returned by AppLockMonitor; it stays null until the background load runs, and
     * refreshLockStatus reads it without a null check, so it is only called after that load.
     */
    List<LockedApp> userLockApps;
    /**
     * Rows given to the adapter: a header entry before each non-empty group, followed by that
     * group's apps.
     */
    List<LockedApp> displayList;
    TextView lockCountText;
    TextView protectedText;
    TextView titleText;
    ImageView statusIcon;
    int lockedCount;
    int protectedCount;
    LockPermissionDialog permissionDialog;
    LockSuccessDialog successDialog;
    /**
     * True while the permission dialog opened in onCreate is waiting for both grants; onResume
     * clears it so the success dialog and lock thread start only once.
     */
    boolean permissionPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_app_lock);
        initViews();
        loadLockApps();
        // With both grants already present no dialog appears, and permissionPending stays false so
        // onResume never shows the success dialog.
        if (PermissionHelper.isStatAccessPermissionSet(this)
                && PermissionUtils.isFloatAllow(this)) {
            permissionPending = false;
            return;
        }
        // The returned dialog is kept so onResume can dismiss it or call update on it.
        permissionDialog = new LockPermissionDialog(this).setOnclickListener(this).show();
        permissionPending = true;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_confirm:
                if (this.successDialog != null) {
                    this.successDialog.dismiss();
                }
                break;
            case R.id.btn_overlay:
                // Each permission button does nothing once its own permission is already granted.
                if (PermissionUtils.isFloatAllow(this)) {
                    return;
                }

                PermissionHelper.startActionOverlaySettings(this);
                break;
            case R.id.btn_usage:
                if (PermissionHelper.isStatAccessPermissionSet(this)) {
                    return;
                }

                PermissionHelper.startActionUsageAccessSettings(this);
                // The guide dialog returns early unless overlay permission is already granted,
                // because its window uses an overlay type.
                this.showOverlayPermissionDialog();
                break;
        }

    }

    void initViews() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.app_lock);
        findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppLockActivity.this, LockSetActivity.class);
                startActivity(intent);
            }
        });
        statusIcon = (ImageView) findViewById(R.id.app_lock_iv);
        titleText = (TextView) findViewById(R.id.app_lock_title);
        lockCountText = (TextView) findViewById(R.id.lock_app_count);
        protectedText = (TextView) findViewById(R.id.lock_app_protected);
        recyclerView = (RecyclerView) findViewById(R.id.app_lock_lv);
        // The lists are created here, before loadLockApps, because the background task appends to
        // them.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        protectedApps = new ArrayList<>();
        otherApps = new ArrayList<>();
        displayList = new ArrayList<>();
    }

    void loadLockApps() {
        // The grouping runs on a background thread and views are touched only in onPostExecute;
        // the allApps result is not read there because the fields already hold the same data.
        ConfigurableAsyncTask.<String, String, List<LockedApp>>newBuilder().setPostExecute(new ResultCallback<List<LockedApp>>() {
            @Override
            public void onPostExecute(List<LockedApp> allApps) {
                refreshLockStatus();
                adapter = new LockAdapter(AppLockActivity.this, displayList);
                recyclerView.setAdapter(adapter);
                adapter.setBackListener(AppLockActivity.this);
                findViewById(R.id.app_lock_progressbar).setVisibility(View.GONE);
                findViewById(R.id.app_lock_content).setVisibility(View.VISIBLE);
            }
        }).setDoInBackground(new Task<String, String, List<LockedApp>>() {
            @Override
            public List<LockedApp> doInBackground(ProgressHandle<String> handle, String... params) {
                userLockApps = AppLockMonitor.start().getUserLockApp();

                // For apps A (level 1), B (level 2) and C (level 1), protectedApps becomes [A, C],
                // otherApps [B], and displayList [header 1, A, C, header 2, B].
                for (int i = 0; i < userLockApps.size(); ++i) {
                    LockedApp temp = userLockApps.get(i);
                    if (temp.getLevel() == 1) {
                        protectedApps.add(temp);
                    } else {
                        otherApps.add(temp);
                    }
                }

                // Each non-empty group is preceded by a header entry carrying only its type
                LockedApp header;
                if (protectedApps.size() > 0) {
                    header = new LockedApp();
                    header.setType(1);
                    displayList.add(header);
                    displayList.addAll(protectedApps);
                }

                if (otherApps.size() > 0) {
                    header = new LockedApp();
                    header.setType(2);
                    displayList.add(header);
                    displayList.addAll(otherApps);
                }

                return userLockApps;
            }
        }).start("");
    }

    void refreshLockStatus() {
        // Both counts restart from zero because back calls this again after every change.
        protectedCount = 0;
        lockedCount = 0;

        for (int i = 0; i < userLockApps.size(); ++i) {
            if (userLockApps.get(i).isLock()) {
                // protectedCount counts only apps that are both locked and level 1, while
                // lockedCount counts every locked app.
                if (userLockApps.get(i).getLevel() == 1) {
                    ++protectedCount;
                }

                ++lockedCount;
            }
        }

        // Full protection means every level-1 app is locked: 2 of 2 gives safety_protect, while 1
        // of 2 shows the icon and not_fully_safety. With no level-1 apps both values are 0, so the
        // text is safety_protect.
        if (protectedCount == protectedApps.size()) {
            statusIcon.setVisibility(View.GONE);
            titleText.setText(R.string.safety_protect);
        } else {
            statusIcon.setVisibility(View.VISIBLE);
            titleText.setText(R.string.not_fully_safety);
        }

        lockCountText.setText("" + this.lockedCount);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PermissionHelper.isStatAccessPermissionSet(this)
                && PermissionUtils.isFloatAllow(this)) {
            // The dialog is dismissed on any resume once both grants are present, however they
            // were granted.
            if (permissionDialog != null) {
                permissionDialog.dismiss();
            }

            if (permissionPending) {
                permissionPending = false;
                successDialog = (new LockSuccessDialog(this)).setOnclick(this).show();
                AppLockMonitor.start().startLockThread(ApplicationEX.getInstance());
            }
        } else if (permissionDialog != null) {
            // While a grant is still missing, the dialog is updated on each return to this screen,
            // for example from a settings page.
            permissionDialog.update();
        }

    }

    @Override
    public void back(int action) {
        // The action code is not read; the status is recounted on the main thread first, then the
        // list is saved in the background with an empty post-execute.
        refreshLockStatus();
        ConfigurableAsyncTask.<String, String, Boolean>newBuilder().setPostExecute(new ResultCallback<Boolean>() {
            @Override
            public void onPostExecute(Boolean result) {
            }
        }).setDoInBackground(new Task<String, String, Boolean>() {
            @Override
            public Boolean doInBackground(ProgressHandle<String> handle, String... params) {
                // Saves the whole userLockApps list, not only the entry that changed.
                AppLockMonitor.start().saveStringByList(userLockApps);
                return true;
            }
        }).start("");
    }

    private void showOverlayPermissionDialog() {
        if (!PermissionUtils.isFloatAllow(AppLockActivity.this)) {
            return;
        }

        // Window type for the guide dialog depends on the platform version
        int legacyType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE;
        // From API 26 the type is always TYPE_APPLICATION_OVERLAY. Below that it is
        // TYPE_SYSTEM_ERROR, unless on API 23 or higher without overlay permission, where
        // legacyType is used.
        int overlayType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(ApplicationEX.getInstance())
                ? legacyType : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // The resulting type is applied to the dialog window before show, since the type must be
        // set before the window is added.
        int windowType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : overlayType;

        AccessPermissionDialog dialog = new AccessPermissionDialog(AppLockActivity.this);
        dialog.getWindow().setType(windowType);
        // Skips show when the activity is finishing, so no window is attached to an activity that
        // is going away.
        if (!AppLockActivity.this.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void finishToMain() {
        super.finishToMain();
    }
}
