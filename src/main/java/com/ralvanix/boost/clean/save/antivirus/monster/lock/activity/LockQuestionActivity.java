/*
 * Lets the user choose one of three security questions, type an answer, and either store the pair
 * or check it against the stored pair. The int extra under fromExtraKey picks the mode. With 0,
 * the pair is stored, FinishActivityEvent is posted and AppLockActivity opens. With 1 it is stored
 * and the screen closes, and with 3 it is stored and CreateLockAcitity opens with from_type 1.
 * With 2, the stored question is shown fixed, and a matching answer opens CreateLockAcitity,
 * resets AppLockView and posts PasswordResetEvent. selectedQuestion drives refreshQuestion, which
 * sets the shown text, and both the save and the check use key_question and key_answer in
 * MmkvPrefs.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.lock.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.clean.junk.cleaner.fast.master.R;
import com.ralvanix.boost.clean.save.antivirus.monster.base.BaseActivity;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.event.FinishActivityEvent;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.event.PasswordResetEvent;
import com.ralvanix.boost.clean.save.antivirus.monster.lock.overlay.AppLockView;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.MmkvPrefs;
import com.ralvanix.boost.clean.save.antivirus.monster.utils.ToastHelper;

import org.greenrobot.eventbus.EventBus;

//找回图案二次密码问题
public class LockQuestionActivity extends BaseActivity {
    TextView answerCount;
    TextView smallTitle;
    EditText answerInput;
    ImageView choseArrow;
    Button confirmButton;
    View choseLayout;
    View questionLayout;
    TextView choseText;

    /**
     * Read once in onCreate; values other than 0 to 3 skip every mode branch, so confirming a
     * non-empty answer only closes the screen.
     */
    int fromType;
    /**
     * Extra key callers use to pass the mode; LockSetActivity passes 1 to change the question.
     */
    public static String fromExtraKey = "from";
    /**
     * 1 to 3 once onCreate has run; 0 only until the fallback below replaces it.
     */
    int selectedQuestion;
    /**
     * Full text of the question last shown, set in refreshQuestion.
     */
    String selectedQuestionText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_question);
        findViewById(R.id.tv_title).setVisibility(View.GONE);

        confirmButton = (Button) findViewById(R.id.question_btn);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.btn_left).setOnClickListener(this);
        choseLayout = findViewById(R.id.question_chose_layout);
        choseLayout.setOnClickListener(this);
        findViewById(R.id.question_one).setOnClickListener(this);
        findViewById(R.id.question_two).setOnClickListener(this);
        findViewById(R.id.question_three).setOnClickListener(this);
        answerInput = (EditText) findViewById(R.id.question_answer);
        questionLayout = findViewById(R.id.question_layout);
        choseText = (TextView) findViewById(R.id.question_chose_tv);
        choseArrow = (ImageView) findViewById(R.id.question_chose_iv);
        answerCount = (TextView) findViewById(R.id.question_answer_number);
        smallTitle = (TextView) findViewById(R.id.question_small_title);

        // A missing extra gives 0, the first-setup mode.
        fromType = getIntent().getIntExtra(fromExtraKey, 0);
        switch (fromType) {
            case 0://设置密码
                selectedQuestion = 1;
                break;
            case 1://设置，修改密码
                confirmButton.setText(R.string.reset);
                break;
            case 2://找回密码
                choseArrow.setVisibility(View.GONE);
                // Recovery shows the stored question and hides the arrow, and clicks on the
                // chooser are ignored further down, so the question cannot change; 1 is used when
                // nothing is stored.
                selectedQuestion = MmkvPrefs.getInt("key_question", 1);
                smallTitle.setText(R.string.question_find_password);
                findViewById(R.id.question_chose_title).setVisibility(View.GONE);
                break;
            case 3://修改图案密码

                break;
        }
        // Modes 1 and 3 and unknown modes leave selectedQuestion at 0, so they start on question
        // one.
        if (selectedQuestion == 0) {
            selectedQuestion = 1;
        }
        // false so the arrow does not animate on first display.
        refreshQuestion(false);

        answerInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null) {
                    // Counts the untrimmed text, e.g. "abc " shows 4, while the confirm step trims
                    // before using the answer.
                    answerCount.setText("" + s.toString().length());
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                onBackPressed();
                break;
            case R.id.question_chose_layout:
                // Keeps the stored question fixed in recovery mode.
                if (fromType == 2) {
                    return;
                }
                // The same click opens or closes the list, and the arrow rotates to match.
                if (questionLayout.getVisibility() == View.VISIBLE) {
                    questionLayout.setVisibility(View.GONE);
                    rotateArrowClose();
                } else {
                    questionLayout.setVisibility(View.VISIBLE);
                    rotateArrowOpen();
                }
                break;
            case R.id.question_one:
                // refreshQuestion(true) also closes the list and turns the arrow back.
                selectedQuestion = 1;
                refreshQuestion(true);
                break;
            case R.id.question_two:
                selectedQuestion = 2;
                refreshQuestion(true);
                break;
            case R.id.question_three:
                selectedQuestion = 3;
                refreshQuestion(true);
                break;
            case R.id.question_btn:
                // Trimmed, so an answer of only spaces counts as empty and is rejected.
                String answer = answerInput.getText().toString().trim();
                if (TextUtils.isEmpty(answer)) {
                    ToastHelper.showShort(R.string.answer_error1);
                    return;
                }
                switch (fromType) {
                    case 0:
                        ToastHelper.showShort(R.string.question_success);
                        MmkvPrefs.setInt("key_question", selectedQuestion);
                        MmkvPrefs.setString("key_answer", answer);
                        // Posted before AppLockActivity starts; LockMainActivity finishes when it
                        // receives this.
                        EventBus.getDefault().post(new FinishActivityEvent());
                        startActivity(new Intent(this, AppLockActivity.class));
                        break;
                    case 1:
                        ToastHelper.showShort(R.string.question_success);
                        MmkvPrefs.setInt("key_question", selectedQuestion);
                        MmkvPrefs.setString("key_answer", answer);
                        finish();
                        break;
                    case 2:
                        // The defaults never match. answer is non-empty at this point, and
                        // selectedQuestion is always 1 to 3 after onCreate, never 0.
                        String savedAnswer = MmkvPrefs.getString("key_answer", "");
                        int savedQuestion = MmkvPrefs.getInt("key_question", 0);
                        // Both parts must match, and String.equals is case-sensitive, so a stored
                        // "Blue" fails against a typed "blue".
                        if (savedAnswer.equals(answer) && selectedQuestion == savedQuestion) {
                            ToastHelper.showShort(R.string.answer_correct);
                            Intent intent = new Intent(this, CreateLockAcitity.class);
                            intent.putExtra("from_type",1);
                            startActivity(intent);
                            // Only a correct answer reaches here; the overlay is reset and other
                            // subscribers learn the password is being reset.
                            AppLockView.start().resetStatus();
                            EventBus.getDefault().post(new PasswordResetEvent());
                        } else {
                            ToastHelper.showShort(R.string.wrong_answer);
                            // Returning skips the finish after the switch, so the user can try
                            // again.
                            return;
                        }
                        break;
                    case 3:
                        ToastHelper.showShort(R.string.question_success);
                        MmkvPrefs.setInt("key_question", selectedQuestion);
                        MmkvPrefs.setString("key_answer", answer);
                        Intent intent = new Intent(this, CreateLockAcitity.class);
                        intent.putExtra("from_type",1);
                        startActivity(intent);
                        finish();
                        break;
                }

                // Every mode that gets past its own checks closes the screen here; only an empty
                // answer or a wrong recovery answer returns earlier.
                finish();
                break;
        }
    }

    /**
     * Maps selectedQuestion to a string resource, with 0 treated as 1, stores it in
     * selectedQuestionText and hides the list. In recovery mode the first two characters are left
     * out of the shown text, e.g. question two shows question_two from index 2 on. Values above 3
     * change nothing.
     */
    void refreshQuestion(boolean isAnim) {
        if (isAnim) {
            rotateArrowClose();
        }
        questionLayout.setVisibility(View.GONE);
        switch (selectedQuestion) {
            case 1:
            case 0:
                selectedQuestionText = getString(R.string.question_one);
                if (fromType == 2) {
                    choseText.setText(selectedQuestionText.substring(2, selectedQuestionText.length()));
                } else {
                    choseText.setText(selectedQuestionText);
                }
                break;
            case 2:
                selectedQuestionText = getString(R.string.question_two);
                if (fromType == 2) {
                    choseText.setText(selectedQuestionText.substring(2, selectedQuestionText.length()));
                } else {
                    choseText.setText(selectedQuestionText);
                }
                break;
            case 3:
                selectedQuestionText = getString(R.string.question_three);
                if (fromType == 2) {
                    choseText.setText(selectedQuestionText.substring(2, selectedQuestionText.length()));
                } else {
                    choseText.setText(selectedQuestionText);
                }
                break;
        }
    }

    /**
     * Turns the arrow from 0 to 180 degrees over 400 ms.
     */
    void rotateArrowOpen() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(choseArrow, "rotation", 0f, 180f);
        objectAnimator.setDuration(400);
        objectAnimator.start();
    }

    /**
     * Turns from 180 to 360 degrees, which looks the same as the 0 start, so open then close
     * returns the arrow to its first position.
     */
    void rotateArrowClose() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(choseArrow, "rotation", 180f, 360f);
        objectAnimator.setDuration(400);
        objectAnimator.start();
    }

}
