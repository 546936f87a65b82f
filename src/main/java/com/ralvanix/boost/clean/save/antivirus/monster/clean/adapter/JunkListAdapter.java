/*
 * Shows a flat scan-progress list in which each AppCacheItem's getType chooses the row layout: 0 a
 * start-style junk row, 1 an app row, and any other value a parent-style junk row. Both junk
 * layouts share JunkViewHolder and show a title for the item type, the size, and either a progress
 * bar or a finish icon depending on isFinish. App rows show the app name and load the package icon
 * asynchronously, falling back to the icon mapped to the item type.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.clean.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.clean.cache.AppCacheItem;
import com.ralvanix.boost.clean.save.antivirus.monster.icon.IconLoadCallback;
import com.ralvanix.boost.clean.save.antivirus.monster.icon.PackageIconLoader;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.FileSizeUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.JunkResourceMaps;

import java.util.List;

public class JunkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<AppCacheItem> items;
    private LayoutInflater inflater;

    public JunkListAdapter(Context context, List<AppCacheItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // Types 0 and default both bind through JunkViewHolder, so both layouts must contain
        // tv_title, iv_finish, pb_junk and tv_size.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_junk_start, parent, false);
                holder = new JunkViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_junk_clean, parent, false);
                holder = new AppViewHolder(view);
                break;
            default:
                view = inflater.inflate(R.layout.item_junk_parent, parent, false);
                holder = new JunkViewHolder(view);
                break;
        }
        return holder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppCacheItem item = items.get(position);
        // Binding is chosen by holder class rather than by view type, so type 0 and any unknown
        // type are both handled here.
        if (holder instanceof JunkViewHolder) {
            JunkViewHolder h = (JunkViewHolder) holder;
            h.size.setText(FileSizeUtils.readableFileSize(item.getCacheSize()));
            Integer titleId = JunkResourceMaps.junkTitleIds.get(item.getItemType());
            // Item types with no title mapping fall back to the app name, as in JunkGroupAdapter.
            h.title.setText(titleId == null ? R.string.app_name : titleId);
            // The two views swap visibility using INVISIBLE, not GONE, so the row keeps its size
            // when scanning finishes.
            if (item.isFinish()) {
                h.finishIcon.setVisibility(View.VISIBLE);
                h.progress.setVisibility(View.INVISIBLE);
            } else {
                h.finishIcon.setVisibility(View.INVISIBLE);
                h.progress.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof AppViewHolder) {
            final AppViewHolder h = (AppViewHolder) holder;
            h.title.setText(item.getAppName());
            PackageIconLoader.getBitmapOfPkgName(context, item.getPkgName(), new IconLoadCallback() {
                @Override public void onLoadSuccess(Bitmap bitmap) {
                    h.icon.setImageBitmap(bitmap);
                }

                // The fallback icon is looked up by the item's type, the same key used for junk
                // row titles.
                @Override public void onLoadError() {
                    h.icon.setImageDrawable(context.getResources()
                            .getDrawable(JunkResourceMaps.junkIconIds.get(item.getItemType())));
                }
            });
        }
    }

    @Override public int getItemCount() {
        return this.items.size();
    }

    /**
     * Each item supplies its own view type, which must match the cases in onCreateViewHolder;
     * unknown values fall to its default branch.
     */
    @Override public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    static class JunkViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView finishIcon;
        ProgressBar progress;
        TextView size;

        JunkViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tv_title);
            finishIcon = (ImageView) view.findViewById(R.id.iv_finish);
            progress = (ProgressBar) view.findViewById(R.id.pb_junk);
            size = (TextView) view.findViewById(R.id.tv_size);
        }
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        AppViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            title = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
