/*
 * Shows each junk group as a card that can be expanded or collapsed. The card's body is a nested
 * ListView, and each bind gives it a new JunkContentAdapter. The header shows a title chosen by
 * group type, the total size, an arrow for the expanded state, and a three-state checkbox taken
 * from clickType (0 none, 1 some, 2 all checked). Tapping the header toggles expansion, tapping
 * the group checkbox checks or clears every entry, and row checkbox taps come back through
 * onClickJunkList, which recomputes clickType from the entries. Each change calls
 * notifyDataSetChanged, which rebinds all groups, and check changes also notify the
 * OnCheckListener if one is set.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.clean.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.clean.cache.CacheGroup;
import com.ralvanix.boost.clean.save.antivirus.monster.clean.listener.OnCheckListener;
import com.ralvanix.boost.clean.save.antivirus.monster.clean.listener.OnJunkListClickListener;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.FileSizeUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.JunkResourceMaps;
import com.zenderex.scan.CheckableItem;
import com.zenderex.scan.JunkContent;

import java.util.List;

public class JunkGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements OnJunkListClickListener {

    private Context context;
    private List<CacheGroup> groups;
    private LayoutInflater inflater;
    /**
     * Optional and null until setListener is called; every use checks for null.
     */
    private OnCheckListener listener;

    public JunkGroupAdapter(Context context, List<CacheGroup> groups) {
        this.context = context;
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_junk_parent, parent, false);
        return new GroupViewHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupViewHolder) {
            final CacheGroup cacheGroup = groups.get(position);
            final List<CheckableItem<JunkContent>> models = cacheGroup.getModels();
            final GroupViewHolder h = (GroupViewHolder) holder;
            // This group's position is passed as both the row adapter's group index and this
            // adapter as its listener, so row taps map back to groups.get(position).
            JunkContentAdapter adapter =
                    new JunkContentAdapter(context, models, position, cacheGroup.getType(), this);
            h.list.setAdapter(adapter);
            Integer titleId = JunkResourceMaps.junkTitleIds.get(cacheGroup.getType());
            // Group types with no title mapping show the app name instead.
            h.title.setText(titleId == null ? R.string.app_name : titleId);
            h.size.setText(FileSizeUtils.readableFileSize(cacheGroup.getCacheSize()));
            h.layout.setVisibility(cacheGroup.isShow() ? View.VISIBLE : View.GONE);
            h.icon.setImageDrawable(context.getResources()
                    .getDrawable(cacheGroup.isShow() ? R.drawable.icon_arrow_up
                            : R.drawable.icon_arrow_down));
            // Any clickType other than 0 or 1 shows the fully checked icon.
            if (cacheGroup.getClickType() == 0) {
                h.checkIcon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.ic_checkbox_uncheck));
            } else if (cacheGroup.getClickType() == 1) {
                h.checkIcon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.ic_checkbox_normal));
            } else {
                h.checkIcon.setImageDrawable(context.getResources()
                        .getDrawable(R.drawable.ic_checkbox_check));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // A group with a null or empty entry list cannot be expanded, so tapping its
                    // header does nothing.
                    if (models == null || models.size() <= 0) {
                        return;
                    }
                    cacheGroup.setShow(!cacheGroup.isShow());
                    notifyDataSetChanged();
                }
            });

            h.checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (models == null || models.size() == 0) {
                        return;
                    }
                    // From 0 or 1 the tap checks every entry, and only from 2 does it clear them;
                    // for example, a partly checked group (1) becomes fully checked (2).
                    if (cacheGroup.getClickType() != 2) {
                        cacheGroup.setClickType(2);
                        setAllChecked(models, true);
                    } else {
                        cacheGroup.setClickType(0);
                        setAllChecked(models, false);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override public int getItemCount() {
        return groups.size();
    }

    /**
     * Called by a row adapter with its group index; the group's state is rebuilt from its entries,
     * so one row change can move it from 2 to 1 or from 1 to 0.
     */
    @Override public void onClickJunkList(int position) {
        CacheGroup cacheGroup = groups.get(position);
        cacheGroup.setClickType(getClickType(cacheGroup.getModels()));
        notifyDataSetChanged();
        if (listener != null) {
            listener.onClickCheck();
        }
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView size;
        ImageView checkIcon;
        ListView list;
        View layout;

        GroupViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            title = (TextView) view.findViewById(R.id.tv_title);
            size = (TextView) view.findViewById(R.id.tv_size);
            checkIcon = (ImageView) view.findViewById(R.id.ch_click);

            list = (ListView) view.findViewById(R.id.lv_content);
            layout = view.findViewById(R.id.layout_content);
        }
    }

    public void setListener(OnCheckListener listener) {
        this.listener = listener;
    }

    /**
     * Callers check that the list is non-null and non-empty first; the OnCheckListener is notified
     * once, after all flags are set.
     */
    private void setAllChecked(List<CheckableItem<JunkContent>> models, boolean flag) {
        for (CheckableItem<JunkContent> model : models) {
            model.setCheckStatus(flag);
        }
        if (listener != null) {
            listener.onClickCheck();
        }
    }

    // 0: none checked, 1: some checked, 2: all checked
    public int getClickType(List<CheckableItem<JunkContent>> models) {
        // Scans every entry without stopping early: [true, false] gives 1, [true, true] gives 2,
        // [false] gives 0.
        boolean hasTrue = false;
        boolean hasFalse = false;
        for (CheckableItem<JunkContent> model : models) {
            if (model.isCheckStatus()) {
                hasTrue = true;
            } else {
                hasFalse = true;
            }
        }
        if (hasTrue) {
            if (hasFalse) {
                return 1;
            }
            return 2;
        } else {
            if (hasFalse) {
                return 0;
            }
        }
        // Only an empty list reaches this line, since no flags are seen; it counts as none
        // checked.
        return 0;
    }
}
