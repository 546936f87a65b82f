/*
 * Feedback screen that reveals as many star icons as the caller passes in and needs some non-blank
 * text before its submit button closes it. The back button and an accepted submit both end by
 * finishing the activity.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.main;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.ToastHelper;

public class TTRateActivity extends BaseActivity {

    RelativeLayout backButton;
    TextView titleView;
    AppCompatButton submitButton;
    EditText contentEdit;
    ImageView starOne, starTwo, starThree, starFour, starFive;
    ImageView[] stars;
    /**
     * Number of stars to reveal; it stays 1 when the launching intent carries no "size" extra.
     */
    int starCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        stars = new ImageView[4];
        backButton = (RelativeLayout) findViewById(R.id.btn_left);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.feedback);
        contentEdit = (EditText) findViewById(R.id.et_content);
        submitButton = (AppCompatButton) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        starOne = (ImageView) findViewById(R.id.iv_star_one);
        starTwo = (ImageView) findViewById(R.id.iv_star_two);
        starThree = (ImageView) findViewById(R.id.iv_star_three);
        starFour = (ImageView) findViewById(R.id.iv_star_four);
        starFive = (ImageView) findViewById(R.id.iv_star_five);
        stars[0] = starOne;
        stars[1] = starTwo;
        stars[2] = starThree;
        stars[3] = starFour;
        if (getIntent() != null) {
            starCount = getIntent().getIntExtra("size", 1);
        }

        // Reveals stars in order until the count is passed. With size 3, indices 0 to 2 become
        // visible and the loop breaks at index 3. A count above the array length shows every
        // entry, and a count of 0 or less shows none.
        for (int i = 0; i < stars.length; i++) {
            if (i + 1 <= starCount) {
                stars[i].setVisibility(View.VISIBLE);
            } else {
                break;
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_submit:
                // Text made only of spaces counts as empty, so it shows a short toast and keeps
                // the screen open.
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    ToastHelper.showShort(R.string.rate_empty_feedback);
                } else {
                    finish();
                }
                break;
            case R.id.tv_title:
                finish();
                break;
        }
    }

}
