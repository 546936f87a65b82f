/*
 * Shows a checkbox list of installed user apps and updated system apps, and keeps the package
 * names of unchecked apps in MMKV under "notification_white_key". onCreate binds the views first,
 * then initData reads or seeds that stored set and builds the list from
 * MainService.installedPackages, filling that shared list on a worker thread when it is empty.
 * buildItems sorts checked and unchecked apps by name separately, places a type-1 divider between
 * the two groups and hands the list to NotificationSettingAdapter. The adapter's change callback
 * refreshes the select-all icon and rewrites the stored set. The header checkbox flips every app
 * row through selectAllState, and leaving the screen sends a broadcast.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.app.thread.ExecutorHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.adapter.NotificationSettingAdapter;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.whitelist.QuietWhitelist;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.manager.NotificationDbHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model.NotificationAppSetting;
import com.ralvanix.boost.clean.save.antivirus.monster.service.MainService;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.ListUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.LocaleUtils;
import com.tencent.mmkv.MMKV;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class TTNotificationSettingActivity extends BaseActivity {
    /**
     * Adapter list in display order: checked apps, one divider entry of type 1, then unchecked
     * apps. The adapter edits these same objects, so saveWhiteList reads their current state from
     * here.
     */
    private List<NotificationAppSetting> allItems;


    /**
     * Apps whose package is in whitePkgNames; they start unchecked below the divider.
     */
    private List<NotificationAppSetting> disabledApps;
    /**
     * Apps not in whitePkgNames; they start checked above the divider.
     */
    private List<NotificationAppSetting> enabledApps;

    private ImageView switchImage;

    private RecyclerView listView;
    private View floatView;

    private NotificationSettingAdapter adapter;

    /**
     * Package names read from storage at start; only used while building rows, since later saves
     * are derived from allItems.
     */
    private HashSet<String> whitePkgNames;

    private MMKV kv;

    private PackageManager packageManager;
    /**
     * Orders rows by collator on the raw label. When raw labels differ, the sign comes from the
     * labels after filter and after removing all whitespace, so two labels that differ only in
     * spacing or control characters compare as equal.
     */
    Comparator<NotificationAppSetting> nameComparator = new Comparator<NotificationAppSetting>() {
        @Override
        public int compare(NotificationAppSetting lhs, NotificationAppSetting rhs) {

            // Only this branch decides the result: a raw tie returns 0, and otherwise the cleaned
            // labels are compared.
            if (collator.compare(lhs.getAppName(), rhs.getAppName()) <= 0) {
                if (collator.compare(lhs.getAppName(), rhs.getAppName()) == 0) {
                    return 0;
                } else if (collator.compare(filter(lhs.getAppName()).replaceAll("\\s*", ""), filter(rhs.getAppName()).replaceAll("\\s*", "")) < 0) {
                    return -1;
                } else if (collator.compare(filter(lhs.getAppName()).replaceAll("\\s*", ""), filter(rhs.getAppName()).replaceAll("\\s*", "")) > 0) {
                    return 1;
                } else if (collator.compare(filter(lhs.getAppName()).replaceAll("\\s*", ""), filter(rhs.getAppName()).replaceAll("\\s*", "")) == 0) {
                    return 0;
                } else {
                    return 0;
                }
            } else {
                // The same comparison taken the other way round, so that swapped names give the
                // opposite sign.
                return -compare(rhs, lhs);
            }
        }
    };
    private NotificationDbHelper notificationRepo;
    /**
     * 0 when no app row is checked, 1 when some are, 2 when all are. onClick flips it between 0
     * and 2 before toggleSelectAll applies it.
     */
    private int selectAllState;

    /**
     * Turns each control character (code below 32, or 127) into a space so the comparator's
     * whitespace removal drops it. For example, "A\tB" becomes "A B", which the comparator reduces
     * to "AB". Null or empty input gives an empty string.
     */
    public String filter(String str) {
        if (str != null && str.length() > 0) {
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] < 32 || chars[i] == 127) {
                    chars[i] = 32;
                }
            }
            return new String(chars);
        }
        return "";
    }

    private Collator collator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        // kv must be ready before initData, which reads and may write the stored set.
        kv = MMKV.defaultMMKV();
        notificationRepo = NotificationDbHelper.getInstance(this);
        // Views are bound before data because buildItems and updateSelectAllIcon write to listView
        // and switchImage.
        initViews();
        initData();
    }

    private void initData() {
        allItems = new ArrayList<>();
        disabledApps = new ArrayList<>();
        enabledApps = new ArrayList<>();
        whitePkgNames = new HashSet<>();
        // The collator follows the app's chosen locale, so names sort in that language's order.
        collator = Collator.getInstance(LocaleUtils.getLocale());
        packageManager = getApplication().getPackageManager();
        // On first run the stored set is seeded from QuietWhitelist and saved. Later runs split
        // the saved comma-joined string back into the set.
        if (kv.contains("notification_white_key")) {
            restoreWhiteList(kv.decodeString("notification_white_key", ""));
        } else {
            whitePkgNames.addAll(QuietWhitelist.getQuietWhiteSet());
            saveWhiteSet(whitePkgNames);
        }
        // Reuses the package list shared through MainService when it has entries; otherwise it is
        // filled off the main thread.
        if (MainService.installedPackages != null && MainService.installedPackages.size() > 0) {
            buildItems(MainService.installedPackages);
        } else {
            loadInstalledApps();
        }
    }

    private void loadInstalledApps() {
        ExecutorHelper.run(new Runnable() {
            @Override
            public void run() {
                // Creates the shared list if it is absent and appends the query result to it.
                // buildItems then runs from a main-thread Handler post.
                if (MainService.installedPackages == null) {
                    MainService.installedPackages = new ArrayList<>();
                }
                MainService.installedPackages.addAll(getPackageManager().getInstalledPackages(0));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        buildItems(MainService.installedPackages);
                    }
                });
            }
        });
    }

    /**
     * Must run on the main thread because it creates the adapter and attaches it to listView.
     */
    private void buildItems(List<PackageInfo> packages) {
        for (PackageInfo pi : packages) {
            // skip system apps that have not been updated
            boolean listed = (((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) || (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0);

            if (listed) {
                NotificationAppSetting entry = new NotificationAppSetting();
                entry.setPkgName(pi.packageName);
                // An empty label falls back to the package name, so every row has text to show and
                // sort by.
                String label = pi.applicationInfo.loadLabel(packageManager).toString();
                if (TextUtils.isEmpty(label)) {
                    label = pi.packageName;
                }
                entry.setAppName(label);
                // A package found in the stored set starts unchecked.
                if (whitePkgNames.contains(pi.packageName)) {
                    entry.setClick(false);
                    disabledApps.add(entry);
                } else {
                    entry.setClick(true);
                    enabledApps.add(entry);
                }
            }
        }
        // Each group is sorted on its own, so the divider stays between the two groups.
        Collections.sort(disabledApps, nameComparator);
        Collections.sort(enabledApps, nameComparator);
        allItems.addAll(enabledApps);
        // Divider entry: only its type is set. saveWhiteList and updateSelectAllIcon skip it by
        // testing for type 0.
        NotificationAppSetting divider = new NotificationAppSetting();
        divider.setType(1);
        allItems.add(divider);
        allItems.addAll(disabledApps);
        // Runs before the adapter exists; it only reads allItems and sets the header icon.
        updateSelectAllIcon();
        adapter = new NotificationSettingAdapter(TTNotificationSettingActivity.this, allItems);
        // Every checkbox tap in the list re-derives the header state and rewrites the stored set.
        adapter.setListener(new NotificationSettingAdapter.OnSettingChangedListener() {
            @Override
            public void onSettingChanged() {
                updateSelectAllIcon();
                saveWhiteList();
            }
        });
        listView.setAdapter(adapter);
    }


    /**
     * Stores the package names of unchecked app rows joined by commas. For example, rows a
     * (unchecked), divider, b (checked), c (unchecked) give "a,c". With no unchecked row, the
     * literal "no_notification" is stored instead of an empty string.
     */
    private void saveWhiteList() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getType() == 0 && !allItems.get(i).isClick()) {
                builder.append(allItems.get(i).getPkgName());
                builder.append(",");
            }

        }

        // Drops the trailing comma, but only when something was appended.
        String store = builder.length() == 0 ? "" : builder.deleteCharAt(builder.length() - 1).toString();
        if (store.equals("")) {
            store = "no_notification";
        }
        kv.encode("notification_white_key", store);
    }

    /**
     * Counts checked app rows and compares the count with allItems.size() - 1, the number of rows
     * without the single divider. With 4 apps plus the divider: 0 checked gives state 0, 1 to 3
     * give 1, and 4 give 2.
     */
    void updateSelectAllIcon() {

        // An empty list means buildItems has not run yet.
        if (ListUtils.isEmpty(allItems)) {
            return;
        }
        int count = 0;
        for (NotificationAppSetting app : allItems) {
            if (app.getType() == 0) {
                if (app.isClick()) {
                    count++;
                }
            }
        }
        if (count == 0) {
            selectAllState = 0;
            switchImage.setImageResource(R.drawable.ic_checkbox_uncheck);
        } else if (count < allItems.size() - 1) {
            selectAllState = 1;
            switchImage.setImageResource(R.drawable.ic_checkbox_normal);
        } else {
            selectAllState = 2;
            switchImage.setImageResource(R.drawable.ic_checkbox_check);
        }
    }

    /**
     * Applies selectAllState, which onClick has already flipped. State 2 checks every app row and
     * any other state unchecks them all. The list is then redrawn and the result saved.
     */
    void toggleSelectAll() {

        if (ListUtils.isEmpty(allItems)) {
            return;
        }
        boolean checked = selectAllState == 2;
        for (NotificationAppSetting app : allItems) {
            if (app.getType() == 0) {
                app.setClick(checked);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (checked) {
            switchImage.setImageResource(R.drawable.ic_checkbox_check);
        } else {
            switchImage.setImageResource(R.drawable.ic_checkbox_uncheck);
        }
        saveWhiteList();
    }

    private void initViews() {
        switchImage = findViewById(R.id.notification_set_switch);
        // The activity itself handles clicks; onClick dispatches on the view id.
        switchImage.setOnClickListener(this);
        listView = findViewById(R.id.rv_list);
        floatView = findViewById(R.id.view_float);
        listView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btn_left).setOnClickListener(this);
    }

    /**
     * Splits on commas. Every segment, including the stored "no_notification" value, becomes a set
     * entry.
     */
    private void restoreWhiteList(String white) {
        whitePkgNames.addAll(Arrays.asList(white.split(",")));

    }


    @Override
    protected void onDestroy() {
        // Sent on every destroy, whether or not any setting changed.
        sendBroadcast(new Intent("com.clean.junk.cleaner.fast.master.ACTION_LIST_NOTIFICATION"));
        super.onDestroy();
    }

    /**
     * Writes the seed set as a comma-joined string, in the set's iteration order, in the same
     * format that restoreWhiteList splits.
     */
    private void saveWhiteSet(HashSet<String> set) {
        StringBuilder builder = new StringBuilder();
        for (String white : set) {
            builder.append(white).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        kv.encode("notification_white_key", builder.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            // Flips between all (2) and none (0); the partial state 1 also moves to all.
            case R.id.notification_set_switch:
                if (selectAllState == 2) {
                    selectAllState = 0;
                } else {
                    selectAllState = 2;
                }
                toggleSelectAll();
                break;
            default:
                break;
        }
    }
}
