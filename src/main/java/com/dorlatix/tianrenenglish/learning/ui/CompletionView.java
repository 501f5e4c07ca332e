/*
 * Builds a fill-in-the-blank question in the base QuestionView body. In answer mode the question
 * is shown as one text line with widened blanks. In practice mode it is split on underscores into
 * text pieces laid out in a FlowLayout, with an input box standing for each blank. Each input's
 * watcher stores its text in mMyAnswerArray by blank index and calls updateMyAnswer, which joins
 * all blanks into the inherited mMyAnswer. Any question images follow in both modes.
 */
package com.dorlatix.tianrenenglish.learning.ui;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.entity.Questions;
import com.dorlatix.tianrenenglish.entity.QuestionsList;
import com.dorlatix.tianrenenglish.frame.ui.FlowLayout;
import com.dorlatix.tianrenenglish.utils.DpiUtils;

public class CompletionView extends QuestionView {

    public static final String TAG="CompletionView";
    /**
     * One slot per blank, filled by the input watchers; it is created only in practice mode.
     */
    private String[] mMyAnswerArray;
    private Context mContext;
    private QuestionsList mQuestionsList;
    private Questions mQuestions;
    private int mPosition;
    private boolean mIsAnswerMode =false;
    private boolean  mIsReadingMode=false;

    /**
     * Fields are set before init() because init reads them.
     */
    public CompletionView(Context context, QuestionsList questionsList, Questions questions, int position, boolean isAnswerMode) {
        super(context, questionsList,questions, isAnswerMode);
        mContext=context;
        mQuestionsList=questionsList;
        mPosition=position;
        mQuestions=questions;
        mIsAnswerMode=isAnswerMode;
        init();
    }
    /**
     * Also passes and stores the reading-mode flag.
     */
    public CompletionView(Context context, QuestionsList questionsList, Questions questions, int position, boolean isAnswerMode,boolean isReadingMode) {
        super(context, questionsList,questions, isAnswerMode,isReadingMode);
        mContext=context;
        mQuestionsList=questionsList;
        mPosition=position;
        mQuestions=questions;
        mIsAnswerMode=isAnswerMode;
        mIsReadingMode=isReadingMode;
        init();
    }

    private void init(){
        // The introduction is added only for non-null, non-empty text, followed by a 10px gap.
        if(mQuestions.getIntroduction()!=null&&!mQuestions.getIntroduction().isEmpty()){
            final TextView introduction = new TextView(mContext);
            introduction.setTextSize(15);
            introduction.setText(mQuestions.getIntroduction());
            Space space = new Space(mContext);
            space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
            addViewToBodyLinearLayout(introduction);
            addViewToBodyLinearLayout(space);
        }
        setTypeName("填");
        if (mIsAnswerMode){//解析模式
            TextView questionTv = new TextView(mContext);
            questionTv.setTextSize(15);
            // Every underscore is widened to four, and the question is numbered from one.
            questionTv.setText(Html.fromHtml((mPosition + 1) + "." + mQuestions.getQuestion().replace("_", "____")));
            addViewToBodyLinearLayout(questionTv);
        }else{//做题模式
            FlowLayout questionFlowLayout=new FlowLayout(mContext);
            LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity= Gravity.CENTER_HORIZONTAL;
            questionFlowLayout.setLayoutParams(layoutParams);
            boolean isEndWith_=mQuestions.getQuestion().endsWith("_");
            String[] strArray=mQuestions.getQuestion().split("_");
            mMyAnswerArray=new String[isEndWith_?strArray.length:(strArray.length-1)];
            for(int i=0;i<strArray.length;i++){
                TextView tempTv=new TextView(mContext);
                tempTv.setTextSize(15);
                tempTv.setGravity(Gravity.CENTER_VERTICAL);
                tempTv.setPadding(0,4,0,4);
                if(i==0)
                    strArray[i]=(mPosition + 1) + ".".concat(strArray[i]);
                tempTv.setText(Html.fromHtml(strArray[i]));
                questionFlowLayout.addView(tempTv);
                final CompletionEditText editText;
                // Every piece except the last is followed by a blank whose tag is its index i,
                // which is also its slot in mMyAnswerArray.
                if(i!=strArray.length-1) {
                    editText = new CompletionEditText(mContext);
                    editText.setTextSize(15);
                    editText.setBackgroundDrawable(null);
                    editText.setMinWidth(100);
                    editText.setTag(i);
                    editText.setGravity(Gravity.CENTER_VERTICAL);
                    editText.setCursorVisible(true);
                    editText.setPadding(8, 0, 8, 8);
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }
                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }
                        @Override
                        public void afterTextChanged(Editable editable) {
                            Log.e(TAG,"afterTextChanged---"+editable.toString());
                            // A blank holding only a comma is stored as backslash-comma, so
                            // updateMyAnswer does not write it as a bare comma that would read
                            // like a separator.
                            mMyAnswerArray[(int)editText.getTag()]=editable.toString().equalsIgnoreCase(",")?"\\,":editable.toString();
                            updateMyAnswer();
                        }
                    });
                    questionFlowLayout.addView(editText);
                }else if (i==strArray.length-1&&isEndWith_){//如果以下划线结尾
                    editText = new CompletionEditText(mContext);
                    editText.setTextSize(15);
                    editText.setBackgroundDrawable(null);
                    editText.setMinWidth(100);
                    editText.setTag(i);
                    editText.setGravity(Gravity.CENTER_VERTICAL);
                    editText.setCursorVisible(true);
                    editText.setPadding(8, 0, 8, 8);
                    editText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }
                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }
                        @Override
                        public void afterTextChanged(Editable editable) {
                            Log.e(TAG,"afterTextChanged---"+editable.toString());
                            mMyAnswerArray[(int)editText.getTag()]=editable.toString().equalsIgnoreCase(",")?"\\,":editable.toString();
                            updateMyAnswer();
                        }
                    });
                    questionFlowLayout.addView(editText);
                }
            }
            addViewToBodyLinearLayout(questionFlowLayout);
        }
        // Images are added after the question in both modes, each sized to the screen width minus
        // 40dp and followed by a 10px gap.
        if (mQuestions.getQuestionImgUrls()!=null){
            String[] imgUrls = mQuestions.getQuestionImgUrls().split(";");
            for (String imgUrl:imgUrls){
                Log.e(TAG,"题目图片："+imgUrl);
                QuestionImageView imageView=new QuestionImageView(mContext, DpiUtils.getWidth()-DpiUtils.dipTopx(40));
                imageView.setImageUri(Uri.parse(imgUrl));
                Space space2=new Space(mContext);
                space2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,10));
                addViewToBodyLinearLayout(imageView);//添加题目配图
                addViewToBodyLinearLayout(space2);
            }
        }
    }
    /**
     * Joins the slots in blank order with commas, writing 未作答 for any slot that is null, empty or
     * a lone comma, then drops the trailing comma: slots ["go", null] give "go,未作答". It is reached
     * only from blank watchers, so the array has at least one slot and the delete always has a
     * character to remove.
     */
    private void updateMyAnswer(){
        StringBuilder sb=new StringBuilder();
        for(String str:mMyAnswerArray){
            if(str!=null&&!str.equals("")&&!str.equals(","))
                sb.append(str).append(",");
            else
                sb.append("未作答").append(",");
        }
        sb.deleteCharAt(sb.length()-1);
        mMyAnswer=sb.toString();
        Log.e(TAG,"我的答案---"+mMyAnswer);
    }
}
