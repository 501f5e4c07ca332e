/*
 * Shows a reading-comprehension item: the passage sits in the top pane, and a ViewPager in the
 * body pane holds one page per sub-question. The super constructor runs with reading mode on,
 * which splits the screen and adds the introduction, title and images before this class's own init
 * appends the article text. The adapter builds each sub-question through QuestionViewFactory
 * without the reading flag and clears that view's top area. Outside answer mode, built page views
 * are cached by position and reused. Sub-question views are collected in mQuestionViews for
 * callers to read answers from.
 */
package com.dorlatix.tianrenenglish.learning.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Questions;
import com.dorlatix.tianrenenglish.entity.QuestionsList;
import com.dorlatix.tianrenenglish.utils.DpiUtils;

import java.util.ArrayList;
import java.util.List;

public class ReadingView extends QuestionView {
	public final static String TAG = "ReadingView";
	private Context mContext;
	private QuestionsList mQuestionsList;
	private Questions mQuestions;
	private int mPosition;
	private int mCurrentPos;
	private boolean mIsAnswerMode = false;//是否解析模式
	private List<View> mLayoutViews = new ArrayList<>();
	private List<QuestionView> mQuestionViews = new ArrayList<>();
	/**
	 * The fields below shadow the parent's private fields because those are not visible here; they
	 * are set only after the super constructor has finished its own layout work.
	 */
	public ReadingView(Context context,
					   QuestionsList questionsList,
					   Questions questions,
					   int postiton,
					   int currentPos,
					   boolean isAnswerMode) {
		super(context,questionsList,questions,isAnswerMode,true);
		mContext = context;
		mQuestionsList = questionsList;
		mPosition = postiton;
		mCurrentPos = currentPos;
		mQuestions = questions;
		mIsAnswerMode = isAnswerMode;
		init();
	}

	private void init(){
		setTypeName("阅");//题型标识名称
		// The article text follows whatever the super constructor already placed in the top pane,
		// so it appears below the introduction, title and images.
		if (mQuestionsList.getArticleContent() != null){
			TextView textView = new TextView(mContext);
			textView.setTextSize(15);
			textView.setTextColor(mContext.getResources().getColor(R.color.gray_21));
			textView.setText(Html.fromHtml(mQuestionsList.getArticleContent()));

			Space space = new Space(mContext);
			space.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, SPACE_HEIGHT));
			addViewToTopLinearLayout(textView);
			addViewToTopLinearLayout(space);
		}

		int screenHeight = DpiUtils.getHeight() - getStatusHeight(mContext)-DpiUtils.dipTopx(ROOT_VIEW_MINUS_HEIGHT);
		ViewPager vp = new ViewPager(mContext);
		// The pager gets half of the usable height minus 40 px; with a usable height of 1590 px it
		// is 755 px tall.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (screenHeight/2-40));
		vp.setLayoutParams(params);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		/**
		 * 主体ViewPager内容
		 */
		vp.setAdapter(new MyPagerAdapter());
		// The starting page is chosen only after the adapter is set, because the pager needs the
		// page count to accept the index.
		vp.setCurrentItem(mCurrentPos);
		addViewToBodyLinearLayout(vp);
	}
	/**
	 * 返回阅读题型里面的子问题视图(每个子问题都创建视图)
	 */
	public List<QuestionView> getQuestionViews(){

		return mQuestionViews;
	}
	public class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {

			// There is one page per sub-question in the list.
			return mQuestionsList.getQuestions().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The page is inflated without attaching; it is added to the container once, at the
			// end of this method.
			View mPagerView = LayoutInflater.from(mContext).inflate(R.layout.fragment_question_viewpager,container,false);
			ViewGroup viewGroup = (ViewGroup) mPagerView.findViewById(R.id.ll_fragment_question_rootView);
			View rootView;
			// In answer mode a fresh sub-view is built every time a page is instantiated. It
			// replaces the page's earlier view in mQuestionViews, which keeps one view per page.
			if (mIsAnswerMode){//解析模式

				QuestionView questionView = QuestionViewFactory.getQuestionView(
						mQuestionsList.getQuestions().get(position).getQuestionType(),
						mContext,
						mQuestionsList,
						mQuestionsList.getQuestions().get(position),
						position,
						mIsAnswerMode);
				// This clears the sub-question's own top area, since the passage is already shown
				// by this reading view.
				questionView.removeTopTypeView();
				// Keyed by position, so rebuilding a page swaps out its earlier entry instead of
				// adding one.
				putAt(mQuestionViews, position, questionView);
				rootView = questionView.getRootView();
			}else{
				//防止重复添加
				boolean IsContain = position < mLayoutViews.size() && mLayoutViews.get(position) != null;
				if (!IsContain){
					QuestionView questionView = QuestionViewFactory.getQuestionView(
							mQuestionsList.getQuestions().get(position).getQuestionType(),
							mContext,
							mQuestionsList,
							mQuestionsList.getQuestions().get(position),
							position,
							mIsAnswerMode);
					questionView.removeTopTypeView();
					// This appends each newly built sub-question view in the order its page is
					// first created.
					mQuestionViews.add(questionView);
					rootView = questionView.getRootView();
					//按页码位置缓存视图,页面可能不按顺序创建
					putAt(mLayoutViews, position, rootView);
				}else{
					rootView = mLayoutViews.get(position);
				}
			}
			if (rootView != null){
				// A cached view can still belong to an earlier page's layout, and a view with a
				// parent cannot be added again, so it is detached first.
				if (rootView.getParent() != null){
					((ViewGroup) rootView.getParent()).removeView(rootView);
				}
				viewGroup.addView(rootView);
			}
			container.addView(mPagerView);
			return mPagerView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the page wrapper is removed; the sub-question's root view stays in mLayoutViews
			// for reuse when the page returns.
			container.removeView((View) object);
		}
	}
}
