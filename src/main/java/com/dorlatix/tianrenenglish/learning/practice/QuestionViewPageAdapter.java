/*
 * Pages of the question pager: an ordinary group gives one page per question, and a whole reading
 * group gives one page. init turns the groups into mCountList and a page total. instantiateItem
 * maps each flat page back to a group and a question through getCurrentIndex, which leaves the
 * group index in mCurrentListIndex for the caller to read right away. Outside answer mode each
 * built question view is cached by page and reused; in answer mode a new one is built each time.
 * deleteDate removes a question and its cached view, and getItemPosition makes every page be
 * rebuilt after a change.
 */
package com.dorlatix.tianrenenglish.learning.practice;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Questions;
import com.dorlatix.tianrenenglish.entity.QuestionsList;
import com.dorlatix.tianrenenglish.learning.ui.QuestionView;
import com.dorlatix.tianrenenglish.learning.ui.QuestionViewFactory;
import com.dorlatix.tianrenenglish.learning.ui.ReadingView;

import java.util.ArrayList;
import java.util.List;

public class QuestionViewPageAdapter extends PagerAdapter {

	private static final String TAG = "QuestionViewPageAdapter";
	private List<View> mLayoutViews = new ArrayList<View>();
	private List<QuestionsList> mQuestionsLists;
	private boolean mIsAnswerMode = false;
	private Context mContext;
	/**
	 * In answer mode stored by page; otherwise appended in the order pages are first built.
	 */
	private List<QuestionView> mQuestionViews = new ArrayList<QuestionView>();
	/**
	 * 当前阅读题型的项索引
	 */
	private int mReadingModeIndex = 0;
	/**
	 * 当前题型列表的索引
	 */
	private int mCurrentListIndex = 0;
	/**
	 * 每个大题的题目数量
	 * */
	private List<Integer> mCountList = new ArrayList<Integer>();
	/**
	 * Total number of pages.
	 */
	private int mQuestionCount;
	/**
	 * Question index last computed by instantiateItem.
	 */
	private int pos;

	public QuestionViewPageAdapter(Context context, List<QuestionsList> lists,
			boolean isAnswerMode) {
		mContext = context;
		mQuestionsLists = lists;
		mIsAnswerMode = isAnswerMode;
		init();
	}

	/**
	 * 解析阅读题型构造器
	 * 
	 * @param context
	 *            上下文
	 * @param lists
	 *            题目列表
	 * @param isAnswerMode
	 *            是否分析模式
	 * @param readingModeIndex
	 *            当前阅读项索引
	 */
	public QuestionViewPageAdapter(Context context, List<QuestionsList> lists,
			boolean isAnswerMode, int readingModeIndex) {
		mContext = context;
		mQuestionsLists = lists;
		mIsAnswerMode = isAnswerMode;
		mReadingModeIndex = readingModeIndex;
		init();
	}

	private void init() {
		// Example: a 5-question choice group, a 4-question reading and 3 fill-ins give mCountList
		// [5, 1, 3] and 9 pages.
		for (int i = 0; i < mQuestionsLists.size(); i++) {
			// 阅读题项算作一个问题
			if (mQuestionsLists.get(i).getType() == 2) {
				mQuestionCount++;
				mCountList.add(1);
			} else {
				mQuestionCount += mQuestionsLists.get(i).getQuestions().size();
				mCountList.add(mQuestionsLists.get(i).getQuestions().size());
			}

		}
		Log.e(TAG, "题目数量：" + mQuestionCount + "道题，一共有" + mCountList.size()
				+ "种大题型");
	}

	/**
	 * 获取总共项数量
	 * 
	 * @return 总共项数量
	 */
	@Override
	public int getCount() {
		return mQuestionCount;
	}

	/**
	 * 获取试题界面
	 * 
	 * @return 试题界面
	 */
	public List<QuestionView> getQuestionViews() {
		return mQuestionViews;
	}

	/**
	 * 类型数目列表
	 * 
	 * @return 数目列表
	 */
	public List<Integer> getCountList() {
		return mCountList;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view == o;
	}

	/**
	 * 根据position和大题集合得到当前题目的下标(针对阅读理解题)<br/>
	 * 该方法会把mCurrentListIndex作相应的修改
	 * 
	 * @param position
	 *            当前页
	 * @return 当前题目的下标
	 */
	private int getCurrentIndex(int position) {
		// Subtracts each group's page count from the 1-based position until the rest fits a group.
		// Example with [5, 1, 3]: page 6 becomes 7, then 2, then 1, which fits group 2 and gives
		// question 0; page 5 lands on the reading group with question 0. A page past the total
		// leaves group 0 and returns 0.
		mCurrentListIndex = 0;
		if (position >= mCountList.get(0)) {
			int tempPosition = position + 1;
			int result = 0;
			for (int i = 0; i < mCountList.size(); i++) {
					if (tempPosition <= mCountList.get(i)) {
						mCurrentListIndex = i;
						result = tempPosition - 1;
						break;
					} else {
						tempPosition -= mCountList.get(i);
					}
				}
			position = result;
		} else {
			mCurrentListIndex = 0;
		}
		return position;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View layoutView = null;
		// A fresh wrapper is inflated on every call; only the question view inside it is cached.
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_question_viewpager, null, false);
		ViewGroup rootViewGroup = (ViewGroup)view.findViewById(R.id.ll_fragment_question_rootView);
		// For a reading page this is the group's first question.
		pos = getCurrentIndex(position);
				Questions questions = mQuestionsLists.get(mCurrentListIndex)
						.getQuestions().get(pos);
				switch (mQuestionsLists.get(mCurrentListIndex).getType()) {
				case 0:
					if (mIsAnswerMode) {
						QuestionView questionView = QuestionViewFactory
								.getQuestionView(questions.getQuestionType(),
										mContext, mQuestionsLists
												.get(mCurrentListIndex),
										questions, position, mIsAnswerMode);
						// A page built again replaces its earlier view, one view per page.
						QuestionView.putAt(mQuestionViews, position, questionView);
						layoutView = questionView != null ? questionView
								.getRootView() : null;
					} else {
						// Reusing the cached view keeps whatever state it holds when the page is
						// destroyed and built again.
						if (position < mLayoutViews.size()
								&& mLayoutViews.get(position) != null) {
							layoutView = mLayoutViews.get(position);
						} else {
							QuestionView questionView = QuestionViewFactory
									.getQuestionView(questions
											.getQuestionType(), mContext,
											mQuestionsLists
													.get(mCurrentListIndex),
											questions, position,
											mIsAnswerMode);
							mQuestionViews.add(questionView);
							layoutView = questionView != null ? questionView
									.getRootView() : null;
							// 按页码位置缓存视图,页面可能不按顺序创建
							QuestionView.putAt(mLayoutViews, position, layoutView);
						}
					}
					break;
				case 2:// 阅读理解
					if (mIsAnswerMode) {
						ReadingView questionView = new ReadingView(mContext,
								mQuestionsLists.get(mCurrentListIndex),
								questions, position, mReadingModeIndex,
								mIsAnswerMode);
						QuestionView.putAt(mQuestionViews, position, questionView);
						layoutView = questionView.getRootView();
					} else {
						if (position < mLayoutViews.size()
								&& mLayoutViews.get(position) != null) {
							layoutView = mLayoutViews.get(position);
						} else {
							ReadingView questionView = new ReadingView(
									mContext,
									mQuestionsLists.get(mCurrentListIndex),
									questions, position, mReadingModeIndex,
									mIsAnswerMode);
							mQuestionViews.add(questionView);
							layoutView = questionView.getRootView();
							QuestionView.putAt(mLayoutViews, position, layoutView);
						}
					}
					break;
				default:
					break;
				}
				// A cached view can still sit in the wrapper of an earlier, destroyed page, and
				// Android refuses to add a view that already has a parent, so it is detached
				// first.
				if (layoutView != null) {
					if (layoutView.getParent() != null)
						((ViewGroup) layoutView.getParent())
								.removeView(layoutView);
					rootViewGroup.addView(layoutView);

				}
			
			container.addView(view);
		
		// The wrapper itself is the page key, which isViewFromObject compares by identity.
		return view;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the wrapper leaves the pager; the cached question view stays in mLayoutViews.
		container.removeView((View) object);
	}

	/**
	 * 从数据中删除
	 * 
	 * @param listIndex
	 *            大题索引
	 * @param questionIndex
	 *            小题索引
	 */
	public void deleteDate(int listIndex, int questionIndex) {
		// listIndex picks the group and questionIndex the question within it. The page count and the
		// group's count drop by one, and the page's cached view goes so later pages move up.
		mQuestionsLists.get(listIndex).getQuestions().remove(questionIndex);
		mQuestionCount--;
		// Example with counts [5, 1, 3]: deleting question 1 of group 2 drops cached page 5 + 1 +
		// 1 = 7.
		int position = questionIndex;
		for (int i = 0; i < listIndex; i++) {
			position += mCountList.get(i);
		}
		if (position < mLayoutViews.size()) {
			mLayoutViews.remove(position);
		}
		mCountList.set(listIndex, mCountList.get(listIndex) - 1);
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page counts as changed, so after notifyDataSetChanged the pager rebuilds all of
		// them against the updated counts.
		return POSITION_NONE;
	}

}
