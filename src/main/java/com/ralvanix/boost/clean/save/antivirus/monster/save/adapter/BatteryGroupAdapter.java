/*
 * Adapts a list of groups to an ExpandableListView. Each group header gets a title and a
 * three-state check icon, and each child gets the app's icon, label and check icon. Check taps are
 * forwarded to an OnItemCheckListener instead of changing any items here. The groups are held by
 * reference, so the listener edits item.checked and calls notifyDataSetChanged to redraw.
 * groupChecked caches, per group, whether every item was checked at the header's last draw, and
 * that cached value is what a header tap reports.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.save.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.save.model.SortableItem;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.ListUtils;

import java.util.List;

public class BatteryGroupAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<List<SortableItem>> groups;
    private String[] groupTitles;
    /**
     * One slot per group, sized from the group count at construction and filled in getGroupView.
     */
    private boolean[] groupChecked;

    private OnItemCheckListener listener;

    public BatteryGroupAdapter(Context context, List<List<SortableItem>> group,String[] groupTitles) {
        this.context = context;
        this.groups = group;
        this.groupTitles = groupTitles;
        groupChecked = new boolean[group.size()];
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        // A null or empty outer list reports zero groups.
        return ListUtils.isEmpty(groups) ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if(ListUtils.isEmpty(groups) || ListUtils.isEmpty(groups.get(groupPosition)))
            return 0;
        return groups.get(groupPosition).size();
    }

    @Override
    public List<SortableItem> getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public SortableItem getChild(int groupPosition, int childPosition) {
        if(ListUtils.isEmpty(groups) || ListUtils.isEmpty(groups.get(groupPosition)))
            return null;
        return groups.get(groupPosition).get(childPosition);
    }

    /**
     * Ids are plain positions; hasStableIds returns true, so an id is tied to a position rather
     * than to an item.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_battery_group, parent, false);
            holder = new GroupViewHolder();
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_drag);
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_typeTitle);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
            holder.shadowView = convertView.findViewById(R.id.shadow);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // The shadow separator shows above every group except the first.
        if(groupPosition == 0){
            holder.shadowView.setVisibility(View.GONE);
        }else{
            holder.shadowView.setVisibility(View.VISIBLE);
        }

        holder.arrowIcon.setImageResource(isExpanded ? R.drawable.icon_arrow_up : R.drawable.icon_arrow_down);
        // Titles are looked up by group position, so the array needs one entry per group.
        holder.titleText.setText(groupTitles[groupPosition]);

        List<SortableItem> list = getGroup(groupPosition);
        int checkedCount = 0;
        if(!ListUtils.isEmpty(list)){
            for(SortableItem item : list){
                if(item.checked)
                    checkedCount++;
            }
        }
        // There are three states. A non-empty, fully checked group gets the checked icon and true.
        // A partly checked group gets the normal icon, for example 3 of 5. No checked items,
        // including an empty group, gives the unchecked icon. The last two both cache false.
        if(checkedCount == list.size() && checkedCount > 0){
            holder.statusIcon.setImageResource(R.drawable.ic_checkbox_check);
            groupChecked[groupPosition] = true;
        }else if(checkedCount >= 1){
            holder.statusIcon.setImageResource(R.drawable.ic_checkbox_normal);
            groupChecked[groupPosition] = false;
        }else{
            holder.statusIcon.setImageResource(R.drawable.ic_checkbox_uncheck);
            groupChecked[groupPosition] = false;
        }

        // The click listener is rebound on every draw because a recycled view may now belong to
        // another group position.
        holder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onGroupCheckChanged(groupPosition,groupChecked[groupPosition]);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final SortableItem item = getChild(groupPosition,childPosition);
        ChildViewHolder holder;

        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_battery_child,parent,false);
            holder = new ChildViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.iv_appIcon);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_appName);
            holder.statusIcon = (ImageView)convertView.findViewById(R.id.iv_status);
            convertView.setTag(holder);
        }else{
            holder = (ChildViewHolder)convertView.getTag();
        }
        // item.description is shown as the label, and item.title is passed as the package name for
        // the icon lookup.
        holder.nameText.setText(item.description);

        Drawable icon = getAppIcon(item.title);
        // When the lookup fails, the icon view keeps whatever drawable it already had.
        if(icon != null)
            holder.icon.setImageDrawable(icon);

        holder.statusIcon.setImageResource(item.checked ? R.drawable.ic_checkbox_check : R.drawable.ic_checkbox_uncheck);
        holder.statusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onChildCheckChanged(groupPosition,childPosition);
                }
            }
        });

        return convertView;
    }

    /**
     * Rows are not selectable, so checking happens only through the status icon listeners.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Returns null when the package is not installed, so callers must handle a missing icon.
     */
    private Drawable getAppIcon(String pkgName){
        try{
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            if(info == null)
                return null;
            return info.applicationInfo.loadIcon(pm);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            return null;
        }
    }

    class GroupViewHolder{
        ImageView arrowIcon;
        TextView titleText;
        ImageView statusIcon;
        View shadowView;
    }
    class ChildViewHolder{
        ImageView icon;
        TextView nameText;
        ImageView statusIcon;
    }

    public void setOnItemCheckListener(OnItemCheckListener listener){
        this.listener = listener;
    }

    /**
     * The group callback receives the cached all-checked state from groupChecked, and the child
     * callback receives positions only; the receiver decides how items change.
     */
    public interface OnItemCheckListener{
        void onGroupCheckChanged(int groupPosition,boolean allChecked);
        void onChildCheckChanged(int groupPosition,int childPosition);
    }

}
