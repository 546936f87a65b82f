/*
 * Fills the language list with one row per display name and shows a check icon on the row that
 * matches the saved language. For each row it asks LocaleManager for the saved locale and converts
 * it to a display name. It then compares that name with the row's text, so the list and
 * LocaleManager must use identical spellings.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.language.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.language.util.LocaleManager;

import java.util.List;

public class LanguageAdapter extends BaseAdapter {

  private Context context;
  private List<String> languages;
  private LayoutInflater inflater;
  /**
   * One holder field is shared by all rows; it is overwritten on each getView call and only used
   * inside that call.
   */
  LanguageViewHolder holder;

  public LanguageAdapter(Context context, List<String> languages) {
    this.context = context;
    this.languages = languages;
    this.inflater = LayoutInflater.from(context);
  }

  @Override public int getCount() {
    return languages.size();
  }

  @Override public String getItem(int position) {
    return languages.get(position);
  }

  @Override public long getItemId(int position) {
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    // Reads the saved choice on every row bind, so notifyDataSetChanged after a change moves the
    // check mark. With nothing saved yet the result is "English".
    String currLanguage = LocaleManager.getUserLanguage(LocaleManager.getUserLocale());
    if (convertView == null) {

      convertView = inflater.inflate(R.layout.item_language, parent, false);

      holder = new LanguageViewHolder();
      holder.languageText = (TextView) convertView.findViewById(R.id.tv_language);
      holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_checked);

      convertView.setTag(holder);
    } else {
      holder = (LanguageViewHolder) convertView.getTag();
    }

    // Recycled rows arrive with the text and icon state of another position, so both are reset
    // below.
    holder.languageText.setText(getItem(position));

    // A row is checked only when its text equals the display name exactly; for example, a saved
    // "de" gives "Deutsch", which checks the "Deutsch" row.
    if (getItem(position).equals(currLanguage)) {
      holder.checkIcon.setVisibility(View.VISIBLE);
    } else {
      holder.checkIcon.setVisibility(View.GONE);
    }

    return convertView;
  }

  class LanguageViewHolder {

    TextView languageText;
    ImageView checkIcon;
  }
}
