/*
 * RecyclerView adapter for the app-lock screen that mixes two kinds of title rows with app rows
 * that toggle on tap. Each item's LockedApp.getType picks the layout: 1 for the lock title, 2 for
 * the second title, anything else for an app row. Tapping an app row flips its lock flag in the
 * shared list, redraws that row and reports +1 or -1 through OnBackListener. The caller can use
 * that report to keep a running count of locked apps.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.LockedApp;

import java.util.List;

public class LockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private Context context;
  private List<LockedApp> apps;
  private LayoutInflater inflater;
  private OnBackListener listener;

  public LockAdapter(Context context, List<LockedApp> apps) {
    this.context = context;
    this.apps = apps;
    this.inflater = LayoutInflater.from(context);
  }

  @Override public int getItemViewType(int position) {
    // The row's type value becomes the view type, so onCreateViewHolder receives it directly.
    return apps.get(position).getType();
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 1) {
      View view = inflater.inflate(R.layout.item_lock_title, parent, false);
      return new LockTitleHolder(view);
    } else if (viewType == 2) {
      View view = inflater.inflate(R.layout.item_lock_title2, parent, false);
      return new LockTitle2Holder(view);
    } else {
      View view = inflater.inflate(R.layout.item_battery_child, parent, false);
      return new AppViewHolder(view);
    }
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    // Title holders have fixed layouts, so only app rows need data bound.
    if (holder instanceof AppViewHolder) {
      AppViewHolder h = (AppViewHolder) holder;
      final LockedApp app = apps.get(position);

      // The icon is loaded synchronously from PackageManager on each bind; null clears it when the
      // package is missing.
      h.icon.setImageDrawable(loadAppIcon(app.getApkName()));
      h.name.setText(app.getAppName());
      h.status.setImageResource(app.isLock() ? R.drawable.icon_lock_on : R.drawable.icon_lock_off);
      h.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The item is changed in place, so the list passed by the caller sees the new lock state
          // without being copied back.
          app.setLock(!app.isLock());
          // Rebinds this row so the status image switches between icon_lock_on and icon_lock_off.
          notifyItemChanged(position);
          if (listener != null) {
            // The value is read after the toggle, so a newly locked app reports 1 and an unlocked
            // one reports -1.
            listener.back(app.isLock() ? 1 : -1);
          }
        }
      });
    }
  }

  @Override public int getItemCount() {
    // A null list is treated as empty.
    return apps != null ? apps.size() : 0;
  }

  /**
   * Same lookup as in AppLockListAdapter: it returns the package's icon, or null on
   * NameNotFoundException.
   */
  private Drawable loadAppIcon(String pkgName) {
    try {
      PackageManager pm = context.getPackageManager();
      PackageInfo info = pm.getPackageInfo(pkgName, 0);
      if (info == null) return null;
      return info.applicationInfo.loadIcon(pm);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  public void setBackListener(OnBackListener l) {
    listener = l;
  }

  public interface OnBackListener {
    void back(int action); // 1: lock a new app, -1：unlock a app
  }

  class LockTitleHolder extends RecyclerView.ViewHolder {
    public LockTitleHolder(View itemView) {
      super(itemView);
    }
  }

  class LockTitle2Holder extends RecyclerView.ViewHolder {
    public LockTitle2Holder(View itemView) {
      super(itemView);
    }
  }

  class AppViewHolder extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView name;
    ImageView status;

    public AppViewHolder(View itemView) {
      super(itemView);
      icon = (ImageView) itemView.findViewById(R.id.iv_appIcon);
      name = (TextView) itemView.findViewById(R.id.tv_appName);
      status = (ImageView) itemView.findViewById(R.id.iv_status);
    }
  }
}
