/*
 * Shows the junk entries of one group as ListView rows, each with a checkbox, a name, a size and a
 * package icon. The adapter keeps the list it was given rather than a copy, so check flags toggled
 * here are seen by the owner of the list. A checkbox tap flips that entry's flag and passes the
 * group index given at construction to the listener, so the owning group can recompute its own
 * checkbox state.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.clean.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.clean.listener.OnJunkListClickListener;
import com.ralvanix.boost.clean.save.antivirus.monster.icon.IconLoadCallback;
import com.ralvanix.boost.clean.save.antivirus.monster.icon.PackageIconLoader;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.FileSizeUtils;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.JunkResourceMaps;
import com.zenderex.scan.CheckableItem;
import com.zenderex.scan.JunkContent;

import java.util.ArrayList;
import java.util.List;

public class JunkContentAdapter extends BaseAdapter {

    private List<CheckableItem<JunkContent>> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Index of the owning group in the outer list, not a row index; it is the value the checkbox
     * click reports to the listener.
     */
    private int position;
    private OnJunkListClickListener listener;
    private int type;

    public JunkContentAdapter(Context context, List<CheckableItem<JunkContent>> items, int position,
            int type, OnJunkListClickListener listener) {
        this.items = items;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.position = position;
        this.listener = listener;
        this.type = type;
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override public CheckableItem<JunkContent> getItem(int position) {
        return items.get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created only for a freshly inflated row; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_junk_content, parent, false);
            convertView.setTag(new ContentViewHolder(convertView));
        }
        final ContentViewHolder holder = (ContentViewHolder) convertView.getTag();
        final CheckableItem<JunkContent> item = items.get(position);
        final JunkContent cache = item.getContent();
        // The check icon is set on every bind because a recycled row still shows the state of its
        // previous entry.
        holder.checkIcon.setImageDrawable(context.getResources()
                .getDrawable(
                        item.isCheckStatus() ? R.drawable.ic_checkbox_check : R.drawable.ic_checkbox_uncheck));
        holder.title.setText(cache.name);
        // A size of 0 is shown as 4 bytes: an entry with size 0 is passed to readableFileSize as
        // 4L, so the row never shows zero.
        holder.size.setText(FileSizeUtils.readableFileSize(cache.size == 0L ? 4L : cache.size));
        // The icon is loaded by package name; if that fails, the fallback drawable is the one
        // mapped to this adapter's group type.
        PackageIconLoader.getBitmapOfPkgName(context, cache.packageName, new IconLoadCallback() {
            @Override public void onLoadSuccess(Bitmap bitmap) {
                holder.icon.setImageBitmap(bitmap);
            }

            @Override public void onLoadError() {
                holder.icon.setImageDrawable(context.getResources()
                        .getDrawable(JunkResourceMaps.junkIconIds.get(type)));
            }
        });
        // The click listener is set again on every bind so that it captures the entry currently
        // shown in this row.
        holder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only the entry's flag changes here and the row icon is not redrawn; with
                // JunkGroupAdapter as the listener, its notifyDataSetChanged rebinds the group,
                // which builds a new adapter that draws the new state.
                item.setCheckStatus(!item.isCheckStatus());
                if (listener != null) {
                    listener.onClickJunkList(JunkContentAdapter.this.position);
                }
            }
        });
        return convertView;
    }

    class ContentViewHolder {
        ImageView icon;
        TextView title;
        TextView size;
        ImageView checkIcon;

        ContentViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            title = (TextView) view.findViewById(R.id.tv_title);
            size = (TextView) view.findViewById(R.id.tv_size);
            checkIcon = (ImageView) view.findViewById(R.id.ch_click);
        }
    }
}
