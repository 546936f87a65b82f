/*
 * Supplies the cells of a grid number pad used for password entry, each built from a map whose
 * "name" entry gives the key label. Position 9 is hidden, and position 11 shows the delete area
 * instead of text. Presses are forwarded to a PasswordKeyBord.KeyBoardClickListener. Key text
 * sends its label through OnKeyBoradClick, and the delete area calls OnFunctionClick(1).
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.widget.PasswordKeyBord;

import java.util.ArrayList;
import java.util.Map;

/**
 * 密码键盘数字适配器
 */
public class PasswordKeyboardAdapter extends BaseAdapter {
  private Context context;
  private ArrayList<Map<String, String>> keys;
  PasswordKeyBord.KeyBoardClickListener listener;

  public PasswordKeyboardAdapter(Context context, ArrayList<Map<String, String>> keys) {
    this.context = context;
    this.keys = keys;
  }

  @Override public int getCount() {

    return keys.size();
  }

  @Override public Object getItem(int position) {

    return keys.get(position);
  }

  @Override public long getItemId(int position) {

    return position;
  }

  @Override public View getView(final int position, View view, ViewGroup parent) {
    KeyViewHolder viewHolder = null;
    if (view == null) {
      // Cells are inflated without a parent, so the grid applies its own layout parameters.
      view = View.inflate(context, R.layout.grid_item_virtual_keyboard, null);
      viewHolder = new KeyViewHolder();
      viewHolder.keyText = (TextView) view.findViewById(R.id.btn_keys);
      viewHolder.deleteLayout = (RelativeLayout) view.findViewById(R.id.imgDelete);
      view.setTag(viewHolder);
    } else {
      viewHolder = (KeyViewHolder) view.getTag();
    }
    // Position 9 keeps its label text but hides both views, leaving a blank cell.
    if (position == 9) {
      viewHolder.deleteLayout.setVisibility(View.INVISIBLE);
      viewHolder.keyText.setVisibility(View.INVISIBLE);
      viewHolder.keyText.setText(keys.get(position).get("name"));
    } else if (position == 11) {
      viewHolder.keyText.setBackgroundResource(R.mipmap.ic_launcher);
      viewHolder.deleteLayout.setVisibility(View.VISIBLE);
      viewHolder.keyText.setVisibility(View.INVISIBLE);
    } else {
      // Every branch sets both visibilities, because a recycled cell may come from position 9 or
      // 11 with views hidden.
      viewHolder.deleteLayout.setVisibility(View.INVISIBLE);
      viewHolder.keyText.setVisibility(View.VISIBLE);
      viewHolder.keyText.setText(keys.get(position).get("name"));
    }
    // Listeners are set again on every bind so that a recycled cell reports its current position's
    // label, not the label from its earlier position.
    viewHolder.keyText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (listener != null) {
          listener.OnKeyBoradClick(keys.get(position).get("name").toString());
        }
      }
    });
    viewHolder.deleteLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The delete action fires only if this cell's "name" is exactly "delete", whatever
        // position the delete area is shown at.
        if (listener != null && "delete".equals(keys.get(position).get("name"))) {
          listener.OnFunctionClick(1);
        }
      }
    });
    return view;
  }

  /**
   * The listener may be set after the grid is shown; each click reads the field at the time of the
   * press.
   */
  public void setOnClickListener(PasswordKeyBord.KeyBoardClickListener listener) {
    this.listener = listener;
  }

  public final class KeyViewHolder {
    public TextView keyText;
    public RelativeLayout deleteLayout;
  }
}
