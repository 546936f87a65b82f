/*
 * Shows each SortableItem in a list row: the app icon, looked up by treating the item's title as a
 * package name, and its description as the row text. Rows are recycled through a ViewHolder kept
 * in each view's tag.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.cooler.adapter;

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
import com.ralvanix.boost.clean.save.antivirus.monster.save.model.SortableItem;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * One holder field is reused by every getView call; it points at the holder of the row being
     * bound.
     */
    ViewHolder holder;
    private List<SortableItem> items = new ArrayList<>();

    public AppListAdapter(Context context, List<SortableItem> items){
        inflater = LayoutInflater.from(context);
        this.context = context;
        // The caller's list is kept by reference, not copied.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SortableItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new row is inflated only when the ListView gives no recycled view; a recycled row
        // takes its holder back from the tag.
        if(view == null){
            view = inflater.inflate(R.layout.item_cpu_result,viewGroup,false);
            holder = new ViewHolder();
            holder.icon = view.findViewById(R.id.iv_icon);
            holder.name = view.findViewById(R.id.tv_app_name);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // The icon is set only when the package is found.
        if (loadAppIcon(getItem(i).title) != null) {
            holder.icon.setImageDrawable(loadAppIcon(getItem(i).title));
        }
        holder.name.setText(getItem(i).description);
        return view;
    }
    /**
     * 加载应用图标
     */
    private Drawable loadAppIcon(String pkgName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
            return packageInfo == null ? null : packageInfo.applicationInfo.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
    class ViewHolder{
        ImageView icon;
        TextView name;
    }
}
