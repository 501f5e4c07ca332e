/*
 * Builds a writing (composition) question: an introduction line, the numbered prompt, any prompt
 * images, and a multi-line EditText prefilled with the question's hint, all in the body pane. The
 * parent constructor runs first and handles the header, voice label, reading-mode split and
 * answer-mode panel. This class's init then appends its widgets. Edits to the field are copied
 * into the inherited mMyAnswer for getMyAnswer.
 */
package com.dorlatix.tianrenenglish.learning.ui;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.entity.Questions;
import com.dorlatix.tianrenenglish.entity.QuestionsList;
import com.dorlatix.tianrenenglish.utils.DpiUtils;

public class WritingView extends QuestionView {
    public final static String TAG = "WritingView";
    /**
     * These shadow the parent's private fields, which are not visible here, and are set after the
     * super call returns.
     */
    private Context mContext;
    private QuestionsList mQuestionsList;
    private Questions mQuestions;
    private int mPosition;
    private boolean mIsAnswerMode = false;//是否解析模式
    private boolean mIsReadingMode = false;//问题界面是否阅读题型

    public WritingView(Context context,
                       QuestionsList questionsList,
                       Questions questions,
                       int postiton,
                       boolean isAnswerMode) {
        // The parent's init has already run by the time the fields below are set, so its answer
        // panel comes before this class's body widgets.
        super(context, questionsList, questions, isAnswerMode);
        mContext = context;
        mQuestionsList = questionsList;
        mPosition = postiton;
        mQuestions = questions;
        mIsAnswerMode = isAnswerMode;
        init();
    }

    public WritingView(Context context,
                       QuestionsList questionsList,
                       Questions questions,
                       int postiton,
                       boolean isAnswerMode,
                       boolean isReadingMode) {
        super(context, questionsList, questions, isAnswerMode, isReadingMode);
        mContext = context;
        mQuestionsList = questionsList;
        mPosition = postiton;
        mQuestions = questions;
        mIsAnswerMode = isAnswerMode;
        mIsReadingMode = isReadingMode;
        init();

    }
    private void init(){
        TextView introductionView =new TextView(mContext);
        introductionView.setTextSize(15);
        // A null introduction renders as an empty line.
        introductionView.setText(mQuestions.getIntroduction() != null ? mQuestions.getIntroduction(): "");
        addViewToBodyLinearLayout(introductionView);
        TextView questionView =new TextView(mContext);
        questionView.setTextSize(15);
        // Numbering is position plus one, so the third sub-question (position 2) shows "3.".
        questionView.setText(Html.fromHtml((mPosition + 1)+"." + mQuestions.getQuestion()));
        addViewToBodyLinearLayout(questionView);
        //导入题目里面的图片
        if (mQuestions.getQuestionImgUrls() != null){
            // For each ";"-separated image URL, an image is added followed by a 10 px spacer.
            String[] questionImgUrls = mQuestions.getQuestionImgUrls().split(";");
            for (String url : questionImgUrls){
                Log.e(TAG, "题目图片："+url);
                QuestionImageView image = new QuestionImageView(mContext,DpiUtils.getWidth() - DpiUtils.dipTopx(40));
                image.setImageUri(Uri.parse(url));
                Space space = new Space(mContext);
                space.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, SPACE_HEIGHT+2));
                addViewToBodyLinearLayout(image);
                addViewToBodyLinearLayout(space);
            }
        }
        setTypeName("作");
        EditText answerText = new EditText(mContext);
        answerText.setTextSize(15);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        answerText.setLayoutParams(params);
        // The hint is placed as real editable text rather than as a placeholder, so it becomes
        // part of the answer once the learner edits around it.
        answerText.setText(mQuestions.getHint() == null ? "" : mQuestions.getHint());
        // At least eight lines are reserved, so the box stays tall even when empty.
        answerText.setMinLines(8);
        // This overrides the earlier size of 15, leaving 14sp.
        answerText.setTextSize(14);

        // The listener is attached after the hint text is set, so mMyAnswer stays "" until the
        // first edit even though the field already shows text.
        answerText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit replaces the stored answer with the field's whole current text, hint
                // included.
                mMyAnswer = s.toString();
                Log.e(TAG, "我的答案-->"+mMyAnswer);
            }
        });
        addViewToBodyLinearLayout(answerText);

    }
}
