/*
 * Lists captured notifications newest first, with one special id forced to the top, and lets the
 * user clear them all. Items come from the static list in NotificationMonitorService, falling back
 * to every row of the notification DAO when that list is empty, and each one is paired with a
 * cached PendingIntent. A receiver registered in onCreate and removed in onDestroy rebuilds the
 * list after listing or deletion broadcasts and empties it after a delete-all broadcast. The clean
 * button opens the result screen with the item count and deletes through NotificationDbHelper one
 * second later.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.ApplicationEX;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.main.TTMainActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.adapter.NotificationAdapter;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.cache.PendingIntentCache;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.manager.NotificationDbHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model.NotificationEntry;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model.NotificationItem;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.service.NotificationMonitorService;
import com.ralvanix.boost.clean.save.antivirus.monster.result.TTResultActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TTCleanNotificationActivity extends BaseActivity {
    //Notification cleaner screen
    
    private NotificationAdapter adapter;
    private NotificationDbHelper cleaner;
    private List<NotificationEntry> notifications;
    private NotificationUpdateReceiver updateReceiver;
    private View rightButton;

    private TextView noNotificationText;
    private ImageView noNotificationIcon;
    /**
     * Sorts by post time descending by comparing the second item to the first, e.g. post times 100
     * and 200 come out as 200, 100.
     */
    Comparator<NotificationEntry> postTimeComparator =  new Comparator<NotificationEntry>(){
        public int compare(NotificationEntry item1, NotificationEntry item2){
            return Long.compare(item2.getNotificationItem().getPostTime(), item1.getNotificationItem().getPostTime());
        }
    };
    private Button cleanButton;
    public static String EXTRA_REFRESH = "refresh";

    /**
     * Scratch flag for the update receiver; it is reset to false at the start and end of each
     * update, so it carries nothing between broadcasts.
     */
    boolean needsRefresh = false;
    /**
     * Read from the TO_MAIN extra; when true, back opens TTMainActivity instead of returning to
     * the previous screen.
     */
    boolean toMain;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        toMain = getIntent().getBooleanExtra("TO_MAIN", false);
        // A value of 1 asks for a fresh listing through ACTION_LIST_NOTIFICATION; any other value,
        // including the default 0, shows the current data only.
        int refresh = getIntent().getIntExtra(EXTRA_REFRESH,0);
        setContentView(R.layout.activity_clean_notification);
        cleaner = NotificationDbHelper.getInstance(TTCleanNotificationActivity.this);
        // Must run before the receiver is registered and before the visibility check below,
        // because it assigns cleanButton and the adapter the receiver uses.
        initViews();

        updateReceiver =  new NotificationUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.clean.junk.cleaner.fast.master.ACTION_GET_NOTIFICATION_COMPLETE");
        filter.addAction("com.clean.junk.cleaner.fast.master.ACTION_DELETE_UPDATE_NOTIFICATION");
        filter.addAction("com.clean.junk.cleaner.fast.master.ACTION_DELETE_ALL_NOTIFICATION");
        registerReceiver(updateReceiver, filter);

        if(refresh == 1) {
            sendBroadcast(new Intent("com.clean.junk.cleaner.fast.master.ACTION_LIST_NOTIFICATION"));
        }

        // initViews hides the clean button when there is nothing to clean, so ads load only when
        // the list starts out non-empty.
        if(cleanButton.getVisibility() == View.VISIBLE){
            loadAds();
        }
    }

    private void loadAds() {
        ApplicationEX.getInstance().loadAd();
        ApplicationEX.getInstance().loadNativeAd("RESULT_CLEAN_NOTIFI");
    }


    private void initViews(){
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_list);
        rightButton = findViewById(R.id.btn_right);
        noNotificationText = (TextView)findViewById(R.id.tv_no_notification);
        noNotificationIcon = (ImageView)findViewById(R.id.iv_no_notification);
        cleanButton = (Button)findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(this);
        findViewById(R.id.btn_left).setOnClickListener(this);
        rightButton.setOnClickListener(this);
        // Copies the service's static list so that sorting works on a separate list; the database
        // is read only when that copy is empty.
        List<NotificationItem> notificationItems = new ArrayList<NotificationItem>(NotificationMonitorService.notificationItems);
        if(notificationItems.size() == 0){
            notificationItems.addAll(ApplicationEX.getInstance().getDaoSession().getNotificationItemDao().loadAll());
        }

        // With nothing to show, the clean button is both disabled and gone and the empty-state
        // text and icon appear; otherwise the layout defaults stay in effect.
        if(notificationItems.size() == 0){
            noNotificationText.setVisibility(View.VISIBLE);
            noNotificationIcon.setVisibility(View.VISIBLE);
            cleanButton.setEnabled(false);
            cleanButton.setVisibility(View.GONE);
        }

        notifications = new ArrayList<NotificationEntry>();
        notifications.addAll(toEntries(notificationItems));
        Collections.sort(notifications, postTimeComparator);
        // Runs after the sort, since sorting afterwards would undo the promotion.
        moveSpecialToTop();

        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NotificationAdapter(this, notifications, cleaner);
        rv.setAdapter(adapter);
    }

    // Moves the first entry with notification id -1349 to the top of the list
    private void moveSpecialToTop() {
        // Starting at 0 means that both "no match" and "match already first" skip the swap.
        int itemIndex = 0;
        for(int i=0;i<notifications.size();i++){
            NotificationEntry entry = notifications.get(i);
            if(entry.getNotificationItem().getNotificationId() == -1349){
                itemIndex = i;
                break;
            }
        }

        if(itemIndex != 0 && notifications.size() > 0){
            // A swap, not a shift: with [A, B, C, S] where S matches, the result is [S, B, C, A],
            // so the former first entry leaves its sorted place.
            Collections.swap(notifications, itemIndex, 0);
        }

    }

    private List<NotificationEntry> toEntries(List<NotificationItem> notificationItems) {
        List<NotificationEntry> result = new ArrayList<NotificationEntry>();
        for(NotificationItem item : notificationItems){
            // Keeps the input order; each entry pairs the stored item with whatever
            // PendingIntentCache holds for it.
            PendingIntent pendingIntent = PendingIntentCache.getPendingIntent(item);
            NotificationEntry entry  =  new NotificationEntry();
            entry.setPendingIntent(pendingIntent);
            entry.setNotificationItem(item);
            result.add(entry);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                onBackPressed();
                break;
            case R.id.btn_right:
                startActivity(new Intent(this, TTNotificationSettingActivity.class));
                break;
            case R.id.btn_clean:
                // The delete is posted to this thread's Handler and runs 1000 ms later, after
                // finish(), so the result screen has already been started when the data is
                // removed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cleaner.deleteAllNotification();
                    }
                }, 1000);
                Intent intent =  new Intent();
                intent.setClass(TTCleanNotificationActivity.this, TTResultActivity.class);
                intent.putExtra("from_adpostion", "RESULT_CLEAN_NOTIFI");
                intent.putExtra("result_type", 4);
                // Reports the number of entries shown at the moment of the click, e.g. 5 entries
                // send "5".
                intent.putExtra("result_value", String.valueOf(notifications.size()));

                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if(toMain) {
            startActivity(new Intent(this, TTMainActivity.class));
            finish();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate, so updates stop once the views are
        // gone.
        unregisterReceiver(updateReceiver);
    }

    class  NotificationUpdateReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Listing-complete and per-item delete updates reload from the same two sources as
            // initViews. Unlike initViews, this code toggles the empty-state views both ways, so
            // the clean button can reappear.
            if("com.clean.junk.cleaner.fast.master.ACTION_GET_NOTIFICATION_COMPLETE".equals(intent.getAction())
                    || "com.clean.junk.cleaner.fast.master.ACTION_DELETE_UPDATE_NOTIFICATION".equals(intent.getAction())){
                //update
                needsRefresh = false;
                List<NotificationItem> notificationItems = new ArrayList<NotificationItem>(NotificationMonitorService.notificationItems);
                if(notificationItems.size() == 0) {
                    notificationItems.addAll(ApplicationEX.getInstance().getDaoSession().getNotificationItemDao().loadAll());
                }
                if(notificationItems.size() == 0){
                    noNotificationText.setVisibility(View.VISIBLE);
                    noNotificationIcon.setVisibility(View.VISIBLE);
                    cleanButton.setEnabled(false);
                    cleanButton.setVisibility(View.GONE);
                }else{
                    noNotificationText.setVisibility(View.GONE);
                    noNotificationIcon.setVisibility(View.GONE);
                    cleanButton.setEnabled(true);
                    cleanButton.setVisibility(View.VISIBLE);
                }

                // initViews always sets notifications, so this branch covers only a null list, and
                // it forces a rebuild.
                if(notifications == null){
                    notifications  = new ArrayList<NotificationEntry>();
                    needsRefresh = true;
                }
                // The rebuild is decided by size alone, e.g. 4 shown and 5 loaded triggers a
                // rebuild, while 4 and 4 does not.
                if(notifications.size() != notificationItems.size()){
                    needsRefresh = true;
                }
                if(needsRefresh) {
                    // Clears and refills the existing list object instead of replacing it, then
                    // re-sorts and re-promotes the special entry before notifying the adapter.
                    notifications.clear();
                    notifications.addAll(toEntries(notificationItems));
                    Collections.sort(notifications, postTimeComparator);
                    moveSpecialToTop();
                    adapter.notifyDataSetChanged();
                }
                needsRefresh = false;
            }else if("com.clean.junk.cleaner.fast.master.ACTION_DELETE_ALL_NOTIFICATION".equals(intent.getAction())){
                // Empties the view without reading the service list or the database.
                notifications.clear();
                adapter.notifyDataSetChanged();
                noNotificationText.setVisibility(View.VISIBLE);
                noNotificationIcon.setVisibility(View.VISIBLE);
                cleanButton.setEnabled(false);
                cleanButton.setVisibility(View.GONE);
            }
        }
    }
}
