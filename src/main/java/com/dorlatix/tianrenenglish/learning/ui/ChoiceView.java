/*
 * Builds a choice question inside the base QuestionView body: an optional introduction, the
 * numbered question text, any question images, then one tappable row per option showing a letter,
 * text or image, and a hidden CheckBox. The length of the answer decides between single and
 * multiple choice. Each CheckBox listener rebuilds the inherited mMyAnswer as a sorted string of
 * option letters, and in single-choice mode it clears the other boxes first. In answer mode the
 * rows are disabled and styled from the stored own answer and correct answer instead. All building
 * happens once, in init() at the end of either constructor.
 */
package com.dorlatix.tianrenenglish.learning.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Options;
import com.dorlatix.tianrenenglish.entity.Questions;
import com.dorlatix.tianrenenglish.entity.QuestionsList;
import com.dorlatix.tianrenenglish.utils.DpiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择题，包括单选和多选，答案只有一个字母时为单选，否则为多选
 */
public class ChoiceView extends QuestionView {
    public static final String TAG = "ChoiceView";
    private Context mContext;
    private QuestionsList mQuestionsList;
    private Questions mQuestions;
    /**
     * Zero-based place of the question, shown as mPosition + 1 in the question number.
     */
    private int mPosition;
    private boolean mIsAnswerMode = false;
    private boolean mIsReadingMode = false;
    /**
     * Stays true when the question has no answer, so a missing answer is handled and labelled as
     * single choice.
     */
    private boolean isSingleChoice = true;
    /**
     * Holds each option's CheckBox in option order, so list index j matches the tag j that the
     * single-choice loop compares against.
     */
    private List<CheckBox> mCheckBoxViews = new ArrayList<>();

    /**
     * Fields are set before init() because init reads them. mCheckBoxViews already exists here
     * because field initializers run right after super returns.
     */
    public ChoiceView(Context context, QuestionsList questionsList, Questions questions, int position, boolean isAnswerMode) {
        super(context, questionsList, questions, isAnswerMode);
        mContext = context;
        mQuestionsList = questionsList;
        mPosition = position;
        mQuestions = questions;
        mIsAnswerMode = isAnswerMode;
        init();
    }

    /**
     * Same as the five-argument constructor, but also passes and stores the reading-mode flag.
     */
    public ChoiceView(Context context, QuestionsList questionsList, Questions questions, int position, boolean isAnswerMode,boolean isReadingMode) {
        super(context, questionsList, questions, isAnswerMode,isReadingMode);
        mContext = context;
        mQuestionsList = questionsList;
        mPosition = position;
        mQuestions = questions;
        mIsAnswerMode = isAnswerMode;
        mIsReadingMode = isReadingMode;
        init();
    }

    /**
     * Views are appended to the body in the order they are added, so introduction, question,
     * images and option rows appear top to bottom in that order.
     */
    private void init() {
        // The introduction and its 10px gap are added only when the text is non-null and
        // non-empty.
        if(mQuestions.getIntroduction()!=null&&!mQuestions.getIntroduction().isEmpty()){
            final TextView introduction = new TextView(mContext);
            introduction.setTextSize(15);
            introduction.setText(mQuestions.getIntroduction());
            Space space = new Space(mContext);
            space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
            addViewToBodyLinearLayout(introduction);
            addViewToBodyLinearLayout(space);
        }
        //题目
        final TextView question = new TextView(mContext);
        question.setTextSize(15);
        // Each underscore becomes four so blanks look wider, and the number is one-based: at
        // mPosition 0, "Go _ home" shows as "1.Go ____ home" after HTML parsing.
        question.setText(Html.fromHtml((mPosition + 1) + "." + mQuestions.getQuestion().replaceAll("_","____")));
        Space space = new Space(mContext);
        space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
        addViewToBodyLinearLayout(question);//添加题目
        addViewToBodyLinearLayout(space);
        //如果有题目配图则显示
        if (mQuestions.getQuestionImgUrls() != null&&!mQuestions.getQuestionImgUrls().isEmpty()) {
            // Several image URLs arrive in one string separated by semicolons; each gets its own
            // image view sized to the screen width minus 40dp, plus a 10px gap.
            String[] imgUrls = mQuestions.getQuestionImgUrls().split(";");
            for (String imgUrl : imgUrls) {
                Log.e(TAG,"题目图片："+imgUrl);
                QuestionImageView imageView = new QuestionImageView(mContext, DpiUtils.getWidth()-DpiUtils.dipTopx(40));
                imageView.setImageUri(Uri.parse(imgUrl));
                Space space2 = new Space(mContext);
                space2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
                addViewToBodyLinearLayout(imageView);//添加题目配图
                addViewToBodyLinearLayout(space2);
            }
        }
        //判断是否为多选题
        if (mQuestions.getAnswer() != null)
            isSingleChoice = mQuestions.getAnswer().length() == 1 ? true : false;
        if (isSingleChoice)
            setTypeName("单");
        else
            setTypeName("多");
        // One row is built per option; with zero options no rows are added.
        int optionsSize = mQuestions.getOptions().size();
        for (int i = 0; i < optionsSize; i++) {
            //选项布局
            final LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_fragment_question_choice_item_normal));
            linearLayout.setPadding(10, 10, 10, 15);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(params);
            //选项的索引字母
            TextView textView = new TextView(mContext);
            textView.setTextSize(15);
            // Adding 65 turns the index into its uppercase letter: index 0 gives "A.", index 2
            // gives "C.".
            textView.setText((char) (i + 65) + ".");
            textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            linearLayout.addView(textView);
            //选项内容文字或者图片
            if (mQuestions.getOptions().get(0).getTxt() != null&&!mQuestions.getOptions().get(0).getTxt().isEmpty()) {
                TextView optionTxt = new TextView(mContext);
                optionTxt.setTextSize(15);
                optionTxt.setText(mQuestions.getOptions().get(i).getTxt());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                optionTxt.setLayoutParams(layoutParams);
                linearLayout.addView(optionTxt);
            } else {
                // Option images are 40dp narrower than question images, leaving room in the row
                // for the letter and the check column.
                QuestionImageView optionImg = new QuestionImageView(mContext, DpiUtils.getWidth() - DpiUtils.dipTopx(80));
                optionImg.setImageUri(Uri.parse(mQuestions.getOptions().get(i).getImg()));
                linearLayout.addView(optionImg);
            }
            //选中标志
            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            // A 30px-wide column holds the checkbox, centered in the row's height.
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(30, LinearLayout.LayoutParams.MATCH_PARENT));
            //使用CheckBox，图片改为透明
            final CheckBox checkBox = new CheckBox(mContext);
            // The tag stores the option index, which the listener turns back into the option
            // letter and compares against in single-choice mode.
            checkBox.setTag(i);
            // A transparent button drawable hides the standard check mark, so selection shows only
            // through the row background and, in answer mode, the box background.
            checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(30, 30);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            checkBox.setLayoutParams(layoutParams);
            checkBox.setGravity(Gravity.CENTER);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {//选中时加入答案并改为选中背景
                        // Unchecking every other box fires their listeners, which remove their
                        // letters. mMyAnswer is then emptied anyway, so only this letter remains:
                        // with B checked, tapping D leaves "D".
                        if (isSingleChoice) {
                            for (int j = 0; j < mCheckBoxViews.size(); j++) {
                                if (j != Integer.parseInt(compoundButton.getTag().toString())) {
                                    mCheckBoxViews.get(j).setChecked(false);
                                }
                            }
                            mMyAnswer = "";
                        }
                        // The letter is appended and the string re-sorted, so ticking C and then A
                        // yields "AC" rather than "CA".
                        mMyAnswer = mMyAnswer.concat((char) ((int) compoundButton.getTag() + 65) + "");
                        mMyAnswer = reOrderLetter(mMyAnswer);
                        Log.e(TAG, "我的答案：" + mMyAnswer);
                        linearLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_fragment_question_choice_item_select));
                    } else {//取消选中时移出答案并恢复普通背景
                        // Unchecking removes this option's letter; re-sorting keeps the remaining
                        // letters in order.
                        mMyAnswer = mMyAnswer.replace((char) ((int) compoundButton.getTag() + 65) + "", "");
                        mMyAnswer = reOrderLetter(mMyAnswer);
                        Log.e(TAG, "我的答案：" + mMyAnswer);
                        linearLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_fragment_question_choice_item_normal));
                    }
                }
            });
            //整条选项栏的点击事件
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else checkBox.setChecked(true);
                }
            });
            // Disabling both the box and the row stops taps from changing the answer while results
            // are shown.
            if (mIsAnswerMode) {//解析模式下
                checkBox.setEnabled(false);
                linearLayout.setEnabled(false);
                mQuestions.getAnswer().equalsIgnoreCase(mQuestions.getMyAnswer());
                //根据答案改变选项样式
                if (mQuestions.getMyAnswer().contains((char) (i + 65) + "")) {//我的答案选项背景改为错误
                    checkBox.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_wrong_item));
                    linearLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_fragment_analysis_choice_item_wrong));
                }
                if (mQuestions.getAnswer().contains((char) (i + 65) + "")) {//正确答案选项背景改为正确
                    checkBox.setBackgroundDrawable(mContext.getResources().getDrawable(R.mipmap.icon_right_item));
                    linearLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_fragment_analysis_choice_item_right));
                }
            }
            // Boxes are added in loop order so that list index and tag stay equal.
            mCheckBoxViews.add(checkBox);
            relativeLayout.addView(checkBox);
            linearLayout.addView(relativeLayout);
            Space space2 = new Space(mContext);
            space2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
            addViewToBodyLinearLayout(linearLayout);
            addViewToBodyLinearLayout(space2);
        }
    }

    /**
     * Uppercases the letters and sorts them ascending by char code, comparing each position with
     * every later one and swapping pairs that are out of order. Duplicates are kept and an empty
     * string returns empty; for example "ca" becomes "AC".
     */
    private String reOrderLetter(String srcStr) {
        char[] chars = srcStr.toUpperCase().toCharArray();
        int[] letter = new int[chars.length];
        for (int i = 0; i < chars.length; i++) {
            letter[i] = (int) chars[i];
        }
        // 冒泡排序的实现
        for (int i = 0; i < letter.length; i++) {
            for (int j = i + 1; j < letter.length; j++) {
                if (letter[i] > letter[j]) { // 交换两数的位置
                    int tmp = letter[i];
                    letter[i] = letter[j];
                    letter[j] = tmp;
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        for(int c : letter){
            sb.append((char)c);
        }
        return sb.toString();
    }
}
