/*
 * Lists the apps that can be locked and lets the user mark which ones to lock before a lock
 * pattern is created. getCanLockApp loads the list from AppLockMonitor.start().getUserLockApp() in
 * a background task and counts the locked entries. onPostExecute then puts the list into an
 * AppLockListAdapter and enables the lock button. Each row tap flips one app's lock flag and moves
 * the count shown on the button. The lock button saves the list and opens CreateLockAcitity, and a
 * FinishActivityEvent received while registered on EventBus closes the screen.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.ConfigurableAsyncTask;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ProgressHandle;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.ResultCallback;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.callback.Task;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.LockedApp;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.adapter.AppLockListAdapter;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.event.FinishActivityEvent;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.e.AppLockMonitor;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.permission.PermissionHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.AppUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LockMainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    TextView titleView;

    LinearLayout unlockLayout;
    ProgressBar progressBar;
    ListView appListView;
    Button lockButton;
    RelativeLayout leftLayout;

    AppLockListAdapter adapter;
    /**
     * Replaced by the loaded list in onPostExecute; that same reference goes to the adapter and
     * later to saveStringByList.
     */
    List<LockedApp> lockApps = new ArrayList<>();
    /**
     * Set by the background load, then moved up or down by one on each row tap.
     */
    int lockCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_main);

        leftLayout =  findViewById(R.id.btn_left);
        leftLayout.setOnClickListener(this);
        titleView =  findViewById(R.id.tv_title);
        titleView.setText(R.string.app_lock);

        unlockLayout =  findViewById(R.id.ll_unlock_layout);
        progressBar =  findViewById(R.id.progress_bar);
        appListView =  findViewById(R.id.listview);
        appListView.setOnItemClickListener(this);
        lockButton =  findViewById(R.id.btn_lock);
        // Stays disabled until onPostExecute enables it, so a tap before loading ends cannot save
        // the empty starting list.
        lockButton.setEnabled(false);
        lockButton.setOnClickListener(this);
        unlockLayout.setVisibility(View.VISIBLE);
        getCanLockApp();
        // EventBus throws if a subscriber registers twice, hence the isRegistered check; onDestroy
        // does the matching unregister.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * LockQuestionActivity posts this after storing a first question and answer, so this screen
     * closes behind it; MAIN mode runs finish on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishActivityEvent event) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                onBackPressed();
                break;
            case R.id.btn_lock:
                // Saves every loaded entry, locked or not, before the pattern screen opens.
                AppLockMonitor.start().saveStringByList(lockApps);
                startActivity(new Intent(this, CreateLockAcitity.class));
                break;
            case R.id.btn_usage:
                // If usage access is already granted the click does nothing.
                if (PermissionHelper.isStatAccessPermissionSet(this)) {
                    return;
                }
                PermissionHelper.startActionUsageAccessSettings(this);
                break;
            case R.id.btn_overlay:
                if (!PermissionUtils.isFloatAllow(this)) {
                    // API 23 added a system screen for the overlay permission; older versions only
                    // get the app info page.
                    if (Build.VERSION.SDK_INT >= 23) {
                        PermissionHelper.startActionOverlaySettings(this);
                    } else {
                        AppUtils.openAppInfo(this);
                    }
                }
                break;
        }
    }


    /**
     * Only forwards to the base class; no request code is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a ConfigurableAsyncTask whose background step loads and counts the apps and whose
     * onPostExecute swaps the spinner for the list; start("") runs it with one empty parameter
     * that the background step ignores.
     */
    public void getCanLockApp() {
        ConfigurableAsyncTask.<String, String, List<LockedApp>>newBuilder()
                .setPostExecute(new ResultCallback<List<LockedApp>>() {
                    @Override
                    public void onPostExecute(List<LockedApp> result) {
                        progressBar.setVisibility(View.GONE);
                        appListView.setVisibility(View.VISIBLE);
                        lockApps=result;
                        adapter = new AppLockListAdapter(LockMainActivity.this, lockApps);
                        appListView.setAdapter(adapter);
                        lockButton.setEnabled(true);
                        // The lock_count format gets the count from the background step, e.g. 3
                        // locked apps out of 10 puts 3 in the label.
                        lockButton.setText(String.format(getString(R.string.lock_count),lockCount));
                    }


                })
                .setDoInBackground(new Task<String, String, List<LockedApp>>() {
                    @Override
                    public List<LockedApp> doInBackground(ProgressHandle<String> handle, String... params) {
                        // Reset first so a repeated load counts from zero instead of adding to the
                        // previous total.
                        lockCount=0;
                        List<LockedApp> result=AppLockMonitor.start().getUserLockApp();
                        // counts every locked app
                        for (LockedApp temp:result
                             ) {
                            if(temp.isLock())
                            {
                                lockCount++;
                            }
                        }
                        return result;
                    }
                })
                .start("");

        // Shown only after the task is started; onPostExecute later reverses both visibilities.
        progressBar.setVisibility(View.VISIBLE);
        appListView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            // Flips the tapped app's flag, then redraws the list so its row shows the new state.
            adapter.getItem(position).setLock(!adapter.getItem(position).isLock());
            adapter.notifyDataSetChanged();
            // The new flag decides the step: with lockCount 2, locking an app gives 3 and
            // unlocking one gives 1.
            if(adapter.getItem(position).isLock()) {
                lockCount++;
            } else {
                lockCount--;
            }
            lockButton.setText(String.format(getString(R.string.lock_count),lockCount));
            // Once nothing is locked the button is disabled, so saving needs at least one locked
            // app.
            if(lockCount<=0) {
                lockCount=0;
                lockButton.setEnabled(false);
            } else {
                lockButton.setEnabled(true);
            }
        }
    }



}
