/*
 * Settings screen for the app lock. Two rows open other screens: CreateLockAcitity with from_type
 * 1 to change the pattern, and LockQuestionActivity in mode 1 to change the security question. Two
 * switches flip the MmkvPrefs booleans is_lock_visible and is_lock_screen_off. Both default to
 * true and have their icons drawn from the stored values in onCreate.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.MmkvPrefs;

public class LockSetActivity extends BaseActivity {
    ImageView visibleSwitch;
    ImageView offSwitch;
    
    boolean switchOn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_set);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.applock_setting);

        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.lock_set_password_layout).setOnClickListener(this);
        findViewById(R.id.lock_set_email_layout).setOnClickListener(this);
        findViewById(R.id.lock_set_visible_layout).setOnClickListener(this);
        findViewById(R.id.lock_set_off_layout).setOnClickListener(this);

        visibleSwitch = (ImageView) findViewById(R.id.lock_set_visible_switch);
        offSwitch = (ImageView) findViewById(R.id.lock_set_off_switch);
        // With nothing stored, both switches start shown as on.
        setSwitchImage(visibleSwitch, MmkvPrefs.getBoolean("is_lock_visible", true));
        setSwitchImage(offSwitch, MmkvPrefs.getBoolean("is_lock_screen_off", true));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                onBackPressed();
                break;
            case R.id.lock_set_password_layout:
                // from_type 1 is the same extra LockQuestionActivity sends after a question change
                // or a recovery.
                Intent intent=new Intent(this,CreateLockAcitity.class); intent.putExtra("from_type",1); startActivity(intent);
                break;
            case R.id.lock_set_email_layout:
                // Mode 1 makes the question screen store the new pair and close without opening
                // anything else.
                Intent intent2=new Intent(this, LockQuestionActivity.class); intent2.putExtra(LockQuestionActivity.fromExtraKey,1); startActivity(intent2);
                break;
            case R.id.lock_set_visible_layout:
                // Flips the stored value rather than the icon state. switchOn is shared by
                // both switches and only holds the value written last.
                switchOn = !MmkvPrefs.getBoolean("is_lock_visible", true);
                MmkvPrefs.setBoolean("is_lock_visible", switchOn);
                setSwitchImage(visibleSwitch, switchOn);
                break;
            case R.id.lock_set_off_layout:
                // Same read, flip and write as above, e.g. with nothing stored it reads the
                // default true, writes false and shows icon_off.
                switchOn = !MmkvPrefs.getBoolean("is_lock_screen_off", true);
                MmkvPrefs.setBoolean("is_lock_screen_off", switchOn);
                setSwitchImage(offSwitch, switchOn);
                break;
        }
    }

    /**
     * true shows icon_on and false shows icon_off; the icon is the only visible state of each
     * switch.
     */
    void setSwitchImage(ImageView imageView, boolean isOn) {
        if (isOn) {
            imageView.setImageResource(R.drawable.icon_on);
        } else {
            imageView.setImageResource(R.drawable.icon_off);
        }
    }
}
