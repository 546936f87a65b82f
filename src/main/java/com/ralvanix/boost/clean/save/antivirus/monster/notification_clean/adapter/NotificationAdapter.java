/*
 * Binds stored notifications to rows showing a title, the content, the post time and the posting
 * app's icon, using NotificationDbHelper for the app name when a title is missing. Tapping a row
 * sends the notification's PendingIntent. If sending throws, it opens the app's launcher activity
 * instead, and the notification record is deleted through the helper either way. Rows with id
 * -1349 get a bundled guide icon and ignore taps.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.icon.IconLoadCallback;
import com.ralvanix.boost.clean.save.antivirus.monster.icon.PackageIconLoader;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.manager.NotificationDbHelper;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model.NotificationEntry;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.DateUtils;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    private List<NotificationEntry> items;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Supplies app names for untitled rows and removes tapped notifications.
     */
    private NotificationDbHelper repo;

    public NotificationAdapter(Context context, List<NotificationEntry> items, NotificationDbHelper repo) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.repo = repo;
    }



    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view = inflater.inflate(R.layout.item_clean_notification, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        // Values are read once per bind and captured by the click listener, so a tap acts on the
        // entry bound at that moment.
        NotificationEntry entry = items.get(position);
        String pkg = entry.getNotificationItem().getPackageName();
        final String title = entry.getNotificationItem().getNotificationTitle();
        final int id = entry.getNotificationItem().getNotificationId();
        if (TextUtils.isEmpty(title)) {
            holder.title.setText(repo.getAppNameByPkgName(pkg));
        } else {
            holder.title.setText(title);
        }
        holder.content.setText(entry.getNotificationItem().getNotificationContent());
        holder.time.setText(DateUtils.getTimeOfLong(entry.getNotificationItem().getPostTime()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before sending, so such a row neither opens anything nor is deleted.
                if (id == -1349) {
                    return;
                }
                // Any exception from send, such as a cancelled PendingIntent, leads to opening the
                // app instead. The record is deleted after either path.
                try {
                    entry.getPendingIntent().send();
                } catch (Exception e) {
                    launchApp(context, pkg);
                }
                repo.deleteNotification(entry.getNotificationItem());

            }
        });
        if (id == -1349) {
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_guide_notification));
        } else {
            // The icon arrives through a callback; if loading fails, the platform's default app
            // icon is shown.
            PackageIconLoader.getBitmapOfPkgName(context, pkg, new IconLoadCallback() {
                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    holder.icon.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadError() {
                    holder.icon.setImageDrawable(context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    static class NotificationViewHolder extends RecyclerView.ViewHolder {

        private TextView content;
        private TextView title;
        private ImageView icon;
        private TextView time;


        NotificationViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.iv_icon);
            title = v.findViewById(R.id.tv_title);
            content = v.findViewById(R.id.tv_content);
            time = v.findViewById(R.id.tv_time);

        }
    }

    /**
     * Scans every launcher activity, keeps the name of one whose package matches pkgName, and
     * starts it in a new task, which a non-activity context requires. With no match the name stays
     * null, ComponentName throws, and the catch prints the exception, so the tap just does nothing
     * more.
     */
    private void launchApp(Context context, String pkgName) {
        try {


            PackageManager pm = context.getPackageManager();
            String activityName = null;

            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> launchers = pm.queryIntentActivities(intent, 0);

            // There is no break, so when an app has several launcher activities the last match in
            // query order wins.
            for (int i = 0; i < launchers.size(); i++) {
                ResolveInfo ri = launchers.get(i);
                if (ri.activityInfo.packageName.equals(pkgName)) {
                    activityName = ri.activityInfo.name;
                }
            }

            ComponentName component = new ComponentName(pkgName, activityName);

            Intent startActivityIntent = new Intent();
            startActivityIntent.setComponent(component);
            startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(startActivityIntent);

        } catch (Exception e) {


            e.printStackTrace();

        }
    }
}
