/*
 * Backs a ListView of LockedApp rows. Each row shows the app's icon, its name and a checkbox image
 * for the lock flag. The icon is looked up through PackageManager from the package name every time
 * a row is bound. The list is held by reference, so the caller must call notifyDataSetChanged
 * after changing it.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.LockedApp;

import java.util.List;

public class AppLockListAdapter extends BaseAdapter {

  private Context context;
  private List<LockedApp> apps;
  private LayoutInflater inflater;
  /**
   * A single holder field is reassigned on every getView call; it holds the views of the row being
   * bound only during that call.
   */
  AppLockItemHolder holder;

  public AppLockListAdapter(Context context, List<LockedApp> apps) {
    this.context = context;
    this.apps = apps;
    this.inflater = LayoutInflater.from(context);
  }

  @Override public int getCount() {
    return apps.size();
  }

  @Override public LockedApp getItem(int position) {
    return apps.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {

      // Reuses the item_battery_child row layout, which supplies the iv_appIcon, tv_appName and
      // iv_status views looked up below.
      convertView = inflater.inflate(R.layout.item_battery_child, parent, false);

      holder = new AppLockItemHolder();
      holder.icon = (ImageView) convertView.findViewById(R.id.iv_appIcon);
      holder.name = (TextView) convertView.findViewById(R.id.tv_appName);
      holder.status = (ImageView) convertView.findViewById(R.id.iv_status);

      convertView.setTag(holder);
    } else {
      holder = (AppLockItemHolder) convertView.getTag();
    }

    // Runs a PackageManager lookup on the UI thread for each bind. A null result clears the icon
    // left over from a recycled row.
    holder.icon.setImageDrawable(loadAppIcon(getItem(position).getApkName()));
    holder.name.setText(getItem(position).getAppName());
    holder.status.setImageResource(
        getItem(position).isLock() ? R.drawable.ic_checkbox_check : R.drawable.ic_checkbox_uncheck);

    return convertView;
  }

  /**
   * Returns the launcher icon of an installed package, or null when the package is not found; the
   * lookup error is only logged.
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

  class AppLockItemHolder {
    ImageView icon;
    TextView name;
    ImageView status;
  }
}
