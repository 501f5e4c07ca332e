/*
 * Builds a translation question: an introduction line, the numbered question text, any question
 * images, and an EditText for the learner's answer, all in the body pane. The parent constructor
 * runs first and has already set up the header, voice label, optional reading-mode top pane and
 * answer-mode panel. This class's init then appends its widgets below those. Every edit copies the
 * field's full text into the inherited mMyAnswer, which getMyAnswer returns.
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

public class TranslationView extends QuestionView {
    public final static String TAG = "TranslationView";
    /**
     * These fields shadow the parent's private fields, which this class cannot read, and are set
     * after the super call returns.
     */
    private Context mContext;
    private QuestionsList mQuestionsList;
    private Questions mQuestions;
    private int mPosition;
    private boolean mIsAnswerMode = false;//是否解析模式
    private boolean mIsReadingMode = false;//问题界面是否阅读题型

    public TranslationView(Context context,
                           QuestionsList questionsList,
                           Questions questions,
                           int postiton,
                           boolean isAnswerMode) {
        // The parent's init runs inside this call, so its answer panel is placed in the root
        // before this class adds anything to the body.
        super(context, questionsList, questions, isAnswerMode);
        mContext = context;
        mQuestionsList = questionsList;
        mPosition = postiton;
        mQuestions = questions;
        mIsAnswerMode = isAnswerMode;
        init();
    }

    public TranslationView(Context context,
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

    private void init() {
        TextView introductionView =new TextView(mContext);
        introductionView.setTextSize(15);
        // A null introduction becomes an empty line, so the question text still sits in the same
        // place.
        introductionView.setText(mQuestions.getIntroduction() != null ? mQuestions.getIntroduction(): "");
        addViewToBodyLinearLayout(introductionView);
        TextView questionView =new TextView(mContext);
        questionView.setTextSize(15);
        // The number is the zero-based position plus one, so position 0 shows "1." before the
        // HTML-rendered question.
        questionView.setText(Html.fromHtml((mPosition + 1)+"." + mQuestions.getQuestion()));
        addViewToBodyLinearLayout(questionView);

        //导入题目里面的图片
        if (mQuestions.getQuestionImgUrls() != null){
            // Images are split on ";" and each is followed by a 10 px spacer (8+2).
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
        // This sets the single-character header label for this question type.
        setTypeName("译");

        EditText answerText = new EditText(mContext);
        answerText.setTextSize(15);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        answerText.setLayoutParams(params);
        // This later call replaces the 15 set above, so the field's text ends up at 14sp.
        answerText.setTextSize(14);
        answerText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is stored on each change, so clearing the field sets the
                // answer back to "".
                mMyAnswer = s.toString();
                Log.e(TAG, "我的答案-->"+mMyAnswer);
            }
        });
        addViewToBodyLinearLayout(answerText);
    }
}
