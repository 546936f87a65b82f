/*
 * Shows the language picker: a list of language display names whose tap switches the app's locale,
 * saves the choice and restarts on the main screen. The list is bound to LanguageAdapter, which
 * marks the current language with a check icon. A tap goes through
 * LocaleManager.changeUserLanguage, posts a LanguageChangeEvent on the default EventBus, opens
 * TTMainActivity and finishes this screen.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.language.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.language.adapter.LanguageAdapter;
import com.ralvanix.boost.clean.save.antivirus.monster.language.event.LanguageChangeEvent;
import com.ralvanix.boost.clean.save.antivirus.monster.language.util.LocaleManager;
import com.ralvanix.boost.clean.save.antivirus.monster.languages.LanguageList;
import com.ralvanix.boost.clean.save.antivirus.monster.main.TTMainActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TTLanguageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

  RelativeLayout backButton;
  TextView titleView;
  ListView listView;
  LanguageAdapter adapter;
  /**
   * Holds the same list object as LanguageList.languages, not a copy; each entry is a display name
   * that LocaleManager.changeUserLanguage maps back to a locale.
   */
  List<String> languages;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_language);

    backButton = (RelativeLayout) findViewById(R.id.btn_left);
    // Passing this compiles only because BaseActivity implements View.OnClickListener, so
    // back-button taps reach onClick below.
    backButton.setOnClickListener(this);

    titleView = (TextView) findViewById(R.id.tv_title);
    titleView.setText(R.string.txt_language);

    listView = (ListView) findViewById(R.id.list_language);
    languages = LanguageList.languages;

    adapter = new LanguageAdapter(this, languages);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_left:
        onBackPressed();
        break;
    }
  }

  /* Language Item is clicked */
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // A name with no match in changeUserLanguage falls back to Locale.getDefault(), which is then
    // saved as the user's choice.
    LocaleManager.changeUserLanguage(this, languages.get(position));
    if (null != adapter) {
      adapter.notifyDataSetChanged();
    }
    // The event is posted before this screen finishes, so subscribers receive it while the
    // language change is still in progress.
    EventBus.getDefault().post(new LanguageChangeEvent());
    startActivity(new Intent(this, TTMainActivity.class));
    finish();
  }
}
