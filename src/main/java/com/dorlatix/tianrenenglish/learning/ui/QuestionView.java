/*
 * Builds the on-screen view for one exam question: it inflates a shared layout, fills the header,
 * top and body areas, and in answer mode appends the reference answer, the learner's answer and
 * the analysis. Subclasses call one of the two constructors, which run init before the subclass
 * constructor body. After that they add their own widgets through the add methods and set the type
 * label. In reading mode, splitScreen divides the root into a top pane for passage material and a
 * body pane for questions, each with its own scroll view. Subclasses store the learner's typed
 * answer in mMyAnswer.
 */
package com.dorlatix.tianrenenglish.learning.ui;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Questions;
import com.dorlatix.tianrenenglish.entity.QuestionsList;
import com.dorlatix.tianrenenglish.utils.DpiUtils;

import java.io.Serializable;
import java.util.List;

public class QuestionView implements Serializable {
	public final static String TAG = "QuestionView";
	/**
	 * This value is in dp and goes through dipTopx before being subtracted from the screen height;
	 * the padding and spacer constants below are passed straight to views as pixels.
	 */
	public final static int ROOT_VIEW_MINUS_HEIGHT = 90;
	public final static int LEFT_PADDING = 12;
	public final static int PADDING_RIGHT = 12;
	public final static int SPACE_HEIGHT = 8;

	private ViewHolder viewHolder;//整个问题界面的ViewHolder
	private boolean mIsAnswerMode = false;//是否解析模式
	private boolean mIsReadingMode = false;//问题界面是否阅读题型
	/**
	 * Subclass text watchers write this field on every edit, so it stays "" until the learner
	 * types.
	 */
	public String mMyAnswer = "";
	private View mRootView;
	private Context mContext;
	private QuestionsList mQuestionsList;
	private Questions mQuestions;

	/**
	 * No layout is inflated here, so getRootView returns null and viewHolder stays null; none of
	 * the add or set methods may be called on an instance built this way.
	 */
	public QuestionView() {

	}

	/**
	 * Leaves reading mode false, so no split screen or top-pane passage material is built.
	 */
	public QuestionView(Context context,
			QuestionsList questionsList,
			Questions questions,
			boolean isAnswerMode) {
		mContext = context;
		mQuestionsList = questionsList;
		mQuestions = questions;
		mIsAnswerMode = isAnswerMode;
		init();
	}

	public QuestionView(Context context,
			QuestionsList questionsList,
			Questions questions,
			boolean isAnswerMode,
			boolean isReadingMode){
		mContext = context;
		mQuestionsList = questionsList;
		mQuestions = questions;
		mIsAnswerMode = isAnswerMode;
		mIsReadingMode = isReadingMode;
		init();
	}
	public String getMyAnswer() {
		return mMyAnswer;
	}
	public void setMyAnswer(String answer) {
		this.mMyAnswer = answer;
	}

	public View getRootView(){
		if(mRootView == null){
			return null;
		}else{
			return mRootView;
		}
	}

	/**
	 * initView must run first because every later step writes through viewHolder.
	 */
	private void init(){
		initView();
		// The split has to happen before content is added so the top and body panes already have
		// their final weights.
		if (mIsReadingMode){
			splitScreen();//阅读模式视图切割
		}

		//文章的导读,阅读类型可使用
		if (mQuestionsList.getIntroduction() != null && mIsReadingMode){
			addViewToTopLinearLayout(mQuestionsList.getIntroduction());
		}
		//标题
		if (mQuestionsList.getArticleTitle() != null && mIsReadingMode){
			addViewToTopLinearLayout(mQuestionsList.getArticleTitle());
		}
		//题库图片(不包含解析图片)
		if (mQuestionsList.getImageUrls() != null && mIsReadingMode){
			// A value such as "a.png;b.png" yields two images, each followed by an 8 px spacer, in
			// the order given.
			String[] topImgUrls = mQuestionsList.getImageUrls().split(";");
			for (String url : topImgUrls){
				Log.e(TAG, "介绍图片："+url);
				// Images are sized to the screen width less 40dp.
				QuestionImageView image = new QuestionImageView(mContext,DpiUtils.getWidth() - DpiUtils.dipTopx(40));
				image.setImageUri(Uri.parse(url));
				Space space = new Space(mContext);
				space.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, SPACE_HEIGHT));
				addViewToTopLinearLayout(image);
				addViewToTopLinearLayout(space);
			}
		}
		//题目朗读标识,仅在有语音地址时显示
		if (mQuestions.getVoiceUrl() != null && !mQuestions.getVoiceUrl()
				.isEmpty() && mQuestions.getVoiceUrl().startsWith("http")){
			// The label is shown only for a non-null, non-empty URL starting with "http"; a blank
			// or relative value hides it.
			viewHolder.mVoiceTv.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the label's space, so the header does not shift
			// between questions.
			viewHolder.mVoiceTv.setVisibility(View.INVISIBLE);
		}

		//解析模式
		if (mIsAnswerMode && !mIsReadingMode){
			TextView answerView = new TextView(mContext);
			answerView.setTextSize(15);
			// The reference answer is parsed as HTML, while the "my answer" caption is appended as
			// plain text after it.
			answerView.setText(Html.fromHtml("参考答案："+ mQuestions.getAnswer()));
			answerView.append("\n我的答案：");
			answerView.setPadding(LEFT_PADDING,SPACE_HEIGHT,PADDING_RIGHT,SPACE_HEIGHT);

			String colorString = "";
			// Grey marks unanswered, green correct and red wrong; any other status leaves
			// colorString empty, giving the font tag an empty color.
			switch (mQuestions.getMyAnswerStatus()){
				case Questions.STATUS_OF_DEFAULT://未作答
					colorString = "#707070";
					break;
				case Questions.STATUS_OF_RIGHT://回答正确
					colorString = "#7eb63d";
					break;
				case Questions.STATUS_OF_WRONG://回答错误
					colorString = "#ff5555";
					break;
			}
			// This undoes escaped commas, so a stored "A\,B" is displayed as "A,B".
			String myanwser =mQuestions.getMyAnswer().replace("\\,", ",");
			answerView.append(Html.fromHtml("<font color=\""+colorString+"\">"+myanwser+"</font>"));

			addViewToRootView(answerView);

			TextView analysisView = new TextView(mContext);
			analysisView.setTextSize(15);
			// A null analysis shows a fixed "no analysis" text instead of the word "null".
			analysisView.setText(Html.fromHtml(mQuestions.getAnalysis() == null ? "解析：暂无解析" : "解析："+mQuestions.getAnalysis()));
			analysisView.setPadding(LEFT_PADDING,SPACE_HEIGHT/2,PADDING_RIGHT,SPACE_HEIGHT/2);
			addViewToRootView(analysisView);
		}

		//导入解析图片
		if (mIsAnswerMode && !mIsReadingMode && mQuestions.getAnalysisImgUrls() != null){
			// Analysis images go into the root layout below the answer panel, each followed by a
			// 20 px spacer (8*2+4).
			String[] analysisImgUrls =mQuestions.getAnalysisImgUrls().split(";");
			for(String url : analysisImgUrls){
				Log.e(TAG, "解析图片："+url);
				QuestionImageView image = new QuestionImageView(mContext,DpiUtils.getWidth() - DpiUtils.dipTopx(40));
				image.setImageUri(Uri.parse(url));
				image.setPadding(LEFT_PADDING,0,PADDING_RIGHT,0);
				Space space = new Space(mContext);
				space.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, SPACE_HEIGHT*2+4));
				addViewToRootView(image);
				addViewToRootView(space);
			}
		}
	}
	private void initView(){
		// The constructors reach this with mRootView null, so a fresh layout and holder are built;
		// the else branch recovers the holder from the view's tag.
		if (mRootView == null){
		// Inflating with a null parent leaves the view unattached, so the caller decides where the
		// root view is placed.
		mRootView = LayoutInflater.from(mContext).inflate(R.layout.fragment_questions_view,null);
			viewHolder = new ViewHolder();
			viewHolder.mRootLayout = (LinearLayout) mRootView.findViewById(R.id.ll_fragment_questions_root);
			viewHolder.mTypeNameTv = (TextView) mRootView.findViewById(R.id.tv_fragment_questions_type_name);
			viewHolder.mVoiceTv = (TextView) mRootView.findViewById(R.id.tv_fragment_questions_voice);
			viewHolder.mTopScrollView = (ScrollView) mRootView.findViewById(R.id.sl_fragment_questions_top);
			viewHolder.mTopLinearLayout = (LinearLayout) mRootView.findViewById(R.id.ll_fragment_questions_top);
			viewHolder.mBodyScrollView = (ScrollView) mRootView.findViewById(R.id.sl_fragment_questions_body);
			viewHolder.mBodyLinearLayout = (LinearLayout) mRootView.findViewById(R.id.ll_fragment_questions_body);
			mRootView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) mRootView.getTag();
		}
	}
	private void splitScreen(){
		// The usable height is the screen height minus the status bar minus 90dp; for example 1920
		// − 60 − 270 = 1590 px on a screen where 90dp is 270 px.
		int screenHeight = DpiUtils.getHeight() - getStatusHeight(mContext)-DpiUtils.dipTopx(ROOT_VIEW_MINUS_HEIGHT);
		viewHolder.mRootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,screenHeight));
		// Both scroll views share one params object with weight 1, so they split the root's fixed
		// height evenly.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		viewHolder.mTopScrollView.setLayoutParams(params);
		viewHolder.mBodyScrollView.setLayoutParams(params);
		//在上下两部分之间插入分隔视图
		View view = new View(mContext);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,30));
		view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_readview_body_layout));
		// The 30 px divider is inserted as the root layout's third child, which needs at least two
		// existing children in the inflated layout.
		viewHolder.mRootLayout.addView(view,2);
	}

	public void setTypeName(String typeName){
		viewHolder.mTypeNameTv.setText(typeName);
	}

	public void addViewToTopLinearLayout(View view){

		viewHolder.mTopLinearLayout.addView(view);
	}

	/**
	 * Each string is rendered as grey HTML text followed by an 8 px spacer, so successive calls
	 * stack the items with gaps.
	 */
	private void addViewToTopLinearLayout(String viewString){
		TextView textView = new TextView(mContext);
		textView.setTextSize(15);
		textView.setTextColor(mContext.getResources().getColor(R.color.gray_21));
		textView.setText(Html.fromHtml(viewString));
		Space space = new Space(mContext);
		space.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, SPACE_HEIGHT));
		viewHolder.mTopLinearLayout.addView(textView);
		viewHolder.mTopLinearLayout.addView(space);
	}
	public void addViewToBodyLinearLayout(View view){

		viewHolder.mBodyLinearLayout.addView(view);
	}

	/**
	 * Puts a page's view at its position in a page cache, padding with null up to it, so pages
	 * built out of order or built again each keep one place.
	 */
	public static <T> void putAt(List<T> list, int position, T item) {
		// Padding keeps set valid; with size 1 and position 3, nulls fill indexes 1 to 3 and then
		// index 3 receives the item.
		while (list.size() <= position) {
			list.add(null);
		}
		list.set(position, item);
	}

	public void addViewToRootView(View view){
		viewHolder.mRootLayout.addView(view);
	}
	/**
	 * Reads the status bar height through reflection on the platform's internal dimen class; if
	 * any step throws, it returns -1, which makes callers that subtract it gain one pixel.
	 */
	public static int getStatusHeight(Context context) {

		int statusHeight = -1;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height")
					.get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;

	}
	/**
	 * The holder is stored as the root view's tag, so initView can recover it without repeating
	 * the findViewById lookups.
	 */
	private class ViewHolder{
		LinearLayout mRootLayout;//主体布局
		TextView mTypeNameTv;//题型标识,读，听等
		TextView mVoiceTv;//题目文字朗读的标识
		ScrollView mTopScrollView;//顶部滚动的ScrollView
		LinearLayout mTopLinearLayout;//题目上面的顶部LinearLayout,标题等
		ScrollView mBodyScrollView;//主体ScrollView
		LinearLayout mBodyLinearLayout;//主体LineaLayout,题目等
	}

	/**
	 * 移除顶部区域的全部视图(复合题型问题界面使用)
	 */
    public void removeTopTypeView(){
	 	// ReadingView calls this on each sub-question view before placing it in a pager page.
	 	viewHolder.mTopLinearLayout.removeAllViews();
    }

}
