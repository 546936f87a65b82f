/*
 * Renders the settings list as two row kinds chosen by each item's type: type 0 becomes an app row
 * with icon, name and checkbox, and any other type becomes a plain divider row. Tapping a checkbox
 * flips that item's isClick in the caller's list, redraws the row and notifies the registered
 * OnSettingChangedListener, where the owner saves the change. Items are edited in place, so the
 * owner sees every toggle in its own list.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.icon.IconLoadCallback;
import com.ralvanix.boost.clean.save.antivirus.monster.icon.PackageIconLoader;
import com.ralvanix.boost.clean.save.antivirus.monster.notification_clean.model.NotificationAppSetting;
import com.tencent.mmkv.MMKV;

import java.util.List;

public class NotificationSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<NotificationAppSetting> items;
    private LayoutInflater inflater;
    private Context context;
    private OnSettingChangedListener listener;
    private MMKV kv;

    public NotificationSettingAdapter(Context context, List<NotificationAppSetting> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.kv = MMKV.defaultMMKV();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        // Type 0 is an app row; every other value, including the divider's 1, gets the segment
        // layout.
        if (itemType == 0) {
            View view = inflater.inflate(R.layout.item_nc_setting, parent, false);
            return new SwitchViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_nc_segmentation, parent, false);
            return new SegmentViewHolder(view);
        }


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Divider rows have nothing to bind.
        if (holder instanceof SwitchViewHolder) {
            final SwitchViewHolder h = (SwitchViewHolder) holder;
            h.title.setText(items.get(position).getAppName());
            // The checkbox image is set from isClick on every bind, so rebinding after a toggle
            // shows the new value.
            h.switchToggle.setImageDrawable(context.getResources().getDrawable(items.get(position).isClick() ? R.drawable.ic_checkbox_check : R.drawable.ic_checkbox_uncheck));
            // The icon loads asynchronously; a failed load shows the platform default app icon.
            PackageIconLoader.getBitmapOfPkgName(context, items.get(position).getPkgName(), new IconLoadCallback() {
                @Override
                public void onLoadSuccess(Bitmap bitmap) {
                    ((SwitchViewHolder) holder).icon.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadError() {
                    ((SwitchViewHolder) holder).icon.setImageDrawable(context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));

                }
            });
            // Uses the position captured at bind time. notifyItemChanged rebinds this row so its
            // image matches the flipped value, then the owner is told.
            h.switchToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    items.get(position).setClick(!items.get(position).isClick());
                    notifyItemChanged(position);
                    if (listener != null) {
                        listener.onSettingChanged();
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the item's own type, so the view type matches the 0-versus-other split in
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }


    static class SwitchViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView title;
        ImageView switchToggle;

        public SwitchViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.iv_icon);
            title = v.findViewById(R.id.tv_title);
            switchToggle = v.findViewById(R.id.iv_click);

        }
    }



    static class SegmentViewHolder extends RecyclerView.ViewHolder {
        public SegmentViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Only one listener is kept: a later call replaces it, and null stops change callbacks.
     */
    public void setListener(OnSettingChangedListener listener) {
        this.listener = listener;
    }


    /**
     * Called after each single-row toggle, but not when the owner changes rows itself and calls
     * notifyDataSetChanged.
     */
    public interface OnSettingChangedListener {
        void onSettingChanged();
    }
}
