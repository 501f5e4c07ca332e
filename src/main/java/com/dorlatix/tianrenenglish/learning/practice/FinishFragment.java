/*
 * Shows the result of a finished practice set: it grades every answer in the question package,
 * draws one clickable grid per question group, and posts missed ordinary questions to the server's
 * error book. Each onStart grades and rebuilds from scratch, and onStop clears the views and
 * counters, so the numbers stay right after returning from AnalysisFragment. Grading writes a
 * status into each Questions object, fills mErrorBookList and sets the counters, which the
 * statistics pass then turns into the summary text. The error book is posted on every onStart that
 * has missed questions until one post succeeds, which mIsSubmitErrorBook records.
 */
package com.dorlatix.tianrenenglish.learning.practice;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.google.gson.Gson;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.ErrorBook;
import com.dorlatix.tianrenenglish.entity.Questions;
import com.dorlatix.tianrenenglish.entity.QuestionsList;
import com.dorlatix.tianrenenglish.entity.QuestionsListPackage;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiMsg;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;
import com.dorlatix.tianrenenglish.frame.ui.ScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class FinishFragment extends BaseFragment {
	private static final String PARAM_QUESTION_PACKAGE = "questionsListPackage";
	/**
	 * The same object whose questions calculateAnswerInfo marks is handed to AnalysisFragment on
	 * every grid click.
	 */
	private QuestionsListPackage questionsListPackage;
	private View mRootView;
	/**
	 * Groups of the package; null when no arguments were given, while the grading and statistics
	 * loops expect it to be set.
	 */
	private List<QuestionsList> mQuestionsList;
	/**
	 * Id and given answer of each missed ordinary question, rebuilt on every onStart and
	 * serialized as the request body.
	 */
	private List<ErrorBook> mErrorBookList = new ArrayList<>();
	/**
	 * Set only after the server replies with errcode 0, so a failed post is tried again on the
	 * next onStart.
	 */
	private boolean mIsSubmitErrorBook = false;
	/**** UI ****/
	private TextView mTotalCountTV;
	private TextView mRightCountTV;
	private LinearLayout mInfoLinearLayout;
	private PopupWindow mPopupWindow;
	/**** 选项计算 ****/
	private int mRightChoiceCount = 0;
	private int mWrongChoiceCount = 0;
	private int mNoChoiceCount = 0;
	/**
	 * Counts every question, each reading sub-question included.
	 */
	private int mTotalCount = 0;
	/**
	 * Flat page index where the current group starts, numbered as the pager numbers them, with a
	 * whole reading group as one page.
	 */
	private int mCurrentCount = 0;

	/**
	 * Stores the package as a Serializable argument, so it comes back with the fragment's
	 * arguments.
	 */
	public static FinishFragment newInstance(
			QuestionsListPackage questionsListPackage) {
		FinishFragment fragment = new FinishFragment();
		Bundle args = new Bundle();
		args.putSerializable(PARAM_QUESTION_PACKAGE, questionsListPackage);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			questionsListPackage = (QuestionsListPackage) getArguments()
					.getSerializable(PARAM_QUESTION_PACKAGE);
		}
		mQuestionsList = questionsListPackage != null ? questionsListPackage
				.getQuestionsLists() : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so init runs once and onStop must
		// empty mInfoLinearLayout before onStart fills it again.
		if (mRootView != null) {
			return mRootView;
		} else {
			mRootView = inflater.inflate(R.layout.fragment_finish, container,
					false);
			init();
			return mRootView;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.setTitle("完成做题");
		// The back view closes this fragment; onDestroyView puts back the activity's default
		// action.
		mActivity.getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDestroyFragment();
			}
		});
	}

	private void init() {
		findView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs each time the fragment starts. onStop clears the counters and the views, and the
		// error book list is cleared here, so coming back from AnalysisFragment does not double them.
		mErrorBookList.clear();
		// Grading must run first: it sets the counters and fills mErrorBookList, which the summary
		// text and the error book check below read.
		calculateAnswerInfo();
		initStatisticsInfo();
		// 自动加入错题本
		if (!mIsSubmitErrorBook)
			if (!mErrorBookList.isEmpty())
				addToErrorBook();
	}

	private void findView() {
		mTotalCountTV = (TextView) mRootView
				.findViewById(R.id.tv_fragment_practice_finish_total_count);
		mRightCountTV = (TextView) mRootView
				.findViewById(R.id.tv_fragment_practice_finish_right_count);
		mInfoLinearLayout = (LinearLayout) mRootView
				.findViewById(R.id.ll_fragment_practice_finish_info);
	}

	/**
	 * Only groups of type 0 and type 2 are graded, each by the type of its first question, so a
	 * group is treated as holding one kind of question; other kinds are counted nowhere. Wrong and
	 * unanswered ordinary questions go into mErrorBookList, while reading questions are only
	 * counted.
	 */
	private void calculateAnswerInfo() {
		for (int i = 0; i < mQuestionsList.size(); i++) {
			switch (mQuestionsList.get(i).getType()) {
			case 0:// 普通题型
				switch (mQuestionsList.get(i).getQuestions().get(0)
						.getQuestionType()) {
				case Questions.QUESTION_TYPE_OF_CHOICE:// 选择题
					for (int j = 0; j < mQuestionsList.get(i).getQuestions()
							.size(); j++) {
						Questions temp = mQuestionsList.get(i).getQuestions()
								.get(j);// 取得当前题目
						// 判断正确与否
						if ((temp.getMyAnswer() != null)
								&& temp.getAnswer().equalsIgnoreCase(
										temp.getMyAnswer())) {
							temp.setMyAnswerStatus(Questions.STATUS_OF_RIGHT);
							mRightChoiceCount++;
						} else if ((temp.getMyAnswer() != null)
								&& (!temp.getMyAnswer().equalsIgnoreCase("未作答"))) {
							temp.setMyAnswerStatus(Questions.STATUS_OF_WRONG);
							mErrorBookList.add(new ErrorBook(temp.getId(), temp
									.getMyAnswer()));
							mWrongChoiceCount++;
						} else {
							temp.setMyAnswerStatus(Questions.STATUS_OF_DEFAULT);
							mErrorBookList.add(new ErrorBook(temp.getId(), temp
									.getMyAnswer()));
							mNoChoiceCount++;
						}
					}
					break;
				case Questions.QUESTION_TYPE_OF_COMPLETION:// 填空题
					for (int j = 0; j < mQuestionsList.get(i).getQuestions()
							.size(); j++) {
						Questions temp = mQuestionsList.get(i).getQuestions()
								.get(j);// 取得当前题目
						// Blanks are split on commas not preceded by a backslash, so an escaped
						// comma stays inside one blank.
						String[] rightAnswerList = temp.getAnswer().split(
								"(?<!\\\\),");// 取得正确答案
						String[] myAnswerList = temp.getMyAnswer().split(
								"(?<!\\\\),");// 取得我填的答案
						// 未作答
						if ((myAnswerList.length == 1)
								&& (temp.getMyAnswer().contains("未作答"))) {
							// 填空题的未作答判断，这里需要考虑
							temp.setMyAnswerStatus(Questions.STATUS_OF_DEFAULT);
							mErrorBookList.add(new ErrorBook(temp.getId(), temp
									.getMyAnswer()));
							mNoChoiceCount++;
						} else {
							// 判断正确与否：每个空都要命中其中一个备选答案
							boolean bingo = rightAnswerList.length > 0
									&& myAnswerList.length >= rightAnswerList.length;
							for (int index = 0; bingo && index < rightAnswerList.length; index++) {
								rightAnswerList[index] = rightAnswerList[index]
										.replace("\\,", ",");
								myAnswerList[index] = myAnswerList[index]
										.replace("\\,", ",");
								// 正确答案列表分解，看以这里有没有中
								String[] answerSlices = rightAnswerList[index]
										.split("(?<!\\\\)/");
								boolean sliceMatched = false;
								for (int count = 0; count < answerSlices.length; count++) {
									answerSlices[count] = answerSlices[count]
											.replace("\\/", "/").trim();
									myAnswerList[index] = myAnswerList[index]
											.replace("\\/", "/").trim();
									// 判断是否正确
									if (myAnswerList[index]
											.equalsIgnoreCase(answerSlices[count]))
										sliceMatched = true;

								}
								bingo = sliceMatched;
							}
							if (bingo) {                                                      // 回答正确
								temp.setMyAnswerStatus(Questions.STATUS_OF_RIGHT);
								mRightChoiceCount++;
							} else {                                                          // 回答错误
								temp.setMyAnswerStatus(Questions.STATUS_OF_WRONG);
								mErrorBookList.add(new ErrorBook(temp.getId(),
										temp.getMyAnswer()));
								mWrongChoiceCount++;
							}
						}
					}
					break;
				default:
					break;
				}
				break;
			case 2:// 阅读题型
				switch (mQuestionsList.get(i).getQuestions().get(0)
						.getQuestionType()) {
				case Questions.QUESTION_TYPE_OF_CHOICE:// 阅读选择题
					for (int j = 0; j < mQuestionsList.get(i).getQuestions()
							.size(); j++) {
						Questions temp = mQuestionsList.get(i).getQuestions()
								.get(j);// 取得当前题目
						// 判断正确与否
						if ((temp.getMyAnswer() != null)
								&& temp.getAnswer().equalsIgnoreCase(
										temp.getMyAnswer())) {
							temp.setMyAnswerStatus(Questions.STATUS_OF_RIGHT);
							mRightChoiceCount++;
						} else if ((temp.getMyAnswer() != null)
								&& (!temp.getMyAnswer().equalsIgnoreCase("未作答"))) {
							temp.setMyAnswerStatus(Questions.STATUS_OF_WRONG);
							mWrongChoiceCount++;
						} else {
							temp.setMyAnswerStatus(Questions.STATUS_OF_DEFAULT);
							mNoChoiceCount++;
						}
					}
					break;
				case Questions.QUESTION_TYPE_OF_COMPLETION:// 阅读填空题
					for (int j = 0; j < mQuestionsList.get(i).getQuestions()
							.size(); j++) {
						Questions temp = mQuestionsList.get(i).getQuestions()
								.get(j);// 取得当前题目
						// Same blank rules as the ordinary fill-in case, but reading questions are
						// only counted, never added to mErrorBookList.
						String[] rightAnswerList = temp.getAnswer().split("(?<!\\\\),");// 取得正确答案
						String[] myAnswerList = temp.getMyAnswer().split("(?<!\\\\),");// 取得我填的答案
						// 未作答
						if ((myAnswerList.length == 1)
								&& (temp.getMyAnswer().contains("未作答"))) {
							// 填空题的未作答判断，这里需要考虑
							temp.setMyAnswerStatus(Questions.STATUS_OF_DEFAULT);
							mNoChoiceCount++;
						} else {
							// 判断正确与否：每个空都要命中其中一个备选答案
							boolean bingo = rightAnswerList.length > 0
									&& myAnswerList.length >= rightAnswerList.length;
							for (int index = 0; bingo && index < rightAnswerList.length; index++) {
								rightAnswerList[index] = rightAnswerList[index]
										.replace("\\,", ",");
								myAnswerList[index] = myAnswerList[index]
										.replace("\\,", ",");
								String[] answerSlices = rightAnswerList[index]
										.split("(?<!\\\\)/");
								boolean sliceMatched = false;
								for (int count = 0; count < answerSlices.length; count++) {
									answerSlices[count] = answerSlices[count]
											.replace("\\/", "/").trim();
									myAnswerList[index] = myAnswerList[index]
											.replace("\\/", "/").trim();
									if (myAnswerList[index]
											.equalsIgnoreCase(answerSlices[count]))
										sliceMatched = true;
								}
								bingo = sliceMatched;
							}
							if (bingo) {
								temp.setMyAnswerStatus(Questions.STATUS_OF_RIGHT);
								mRightChoiceCount++;
							} else {
								temp.setMyAnswerStatus(Questions.STATUS_OF_WRONG);
								mWrongChoiceCount++;
							}
						}
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 初始化答题信息
	 * */
	private void initStatisticsInfo() {
		for (int i = 0; i < mQuestionsList.size(); i++) {
			// mCurrentCount advances by the previous group's page count: one for a reading group,
			// its question count otherwise. Example: a 5-question choice group, a 4-question
			// reading and 3 fill-ins start at pages 0, 5 and 6, while mTotalCount reaches 12.
			if (i > 0) {
				if (mQuestionsList.get(i - 1).getType() == 2)// 阅读
					mCurrentCount++;
				else
					mCurrentCount += mQuestionsList.get(i - 1).getQuestions()
							.size();
			}
			switch (mQuestionsList.get(i).getType()) {
			case 0:// 普通
				mTotalCount += mQuestionsList.get(i).getQuestions().size();
				String name = null;
				// An untitled group is named after its first question's type; for any other type
				// the title stays null.
				if (mQuestionsList.get(i).getName() == null) {
					// 未标题
					int questionType = mQuestionsList.get(i).getQuestions()
							.get(0).getQuestionType();
					if (questionType == Questions.QUESTION_TYPE_OF_CHOICE) {
						name = "选择题";
					} else if (questionType == Questions.QUESTION_TYPE_OF_COMPLETION) {
						name = "填空题";
					} else if (questionType == Questions.QUESTION_TYPE_OF_TRANSLATION) {
						name = "翻译题";
					} else if (questionType == Questions.QUESTION_TYPE_OF_WRITING) {
						name = "写作题";
					}
				} else {
					name = mQuestionsList.get(i).getName();
				}
				initQuestionView(name, mQuestionsList.get(i).getQuestions(),
						mCurrentCount, false);
				break;
			case 2:// 阅读
				mTotalCount += mQuestionsList.get(i).getQuestions().size();
				initQuestionView(
						mQuestionsList.get(i).getName() == null ? "阅读理解"
								: mQuestionsList.get(i).getName(),
						mQuestionsList.get(i).getQuestions(), mCurrentCount,
						true);
				break;
			default:
				break;
			}
		}
		// Answered counts right plus wrong, so unanswered questions show only as the gap to the
		// total.
		mTotalCountTV.setText(Html.fromHtml("已答题<font color=\"#56abe4\">"
				+ (mWrongChoiceCount + mRightChoiceCount) + "</font>/"
				+ mTotalCount));
		mRightCountTV.setText(Html.fromHtml("答对<font color=\"#56abe4\">"
				+ mRightChoiceCount + "</font>道题"));
	}

	/**
	 * 初始化答题情况部分
	 * */
	private void initQuestionView(String title,
			List<Questions> questionsList, final int index,
			final boolean isReadingMode) {
		// Adds a title, a one-pixel divider and a six-column grid of the group's questions to
		// mInfoLinearLayout, in that order. index is the group's first flat page: a reading group
		// opens that page with the tapped cell as its sub-question, while an ordinary group opens
		// page index + position.
		TextView choiceTv = new TextView(getActivity());
		choiceTv.setText(title);
		choiceTv.setPadding(20, 8, 20, 8);
		choiceTv.setGravity(Gravity.START);
		View spaceView = new View(getActivity());
		spaceView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		spaceView.setPadding(20, 5, 20, 5);
		spaceView.setBackgroundColor(getActivity().getResources().getColor(
				R.color.divider_line_color));
		ScrollGridView choiceView = new ScrollGridView(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		choiceView.setLayoutParams(params);
		choiceView.setPadding(20, 10, 20, 10);
		choiceView.setHorizontalSpacing(20);
		choiceView.setVerticalSpacing(14);
		choiceView.setGravity(Gravity.CENTER);
		choiceView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		choiceView.setNumColumns(6);
		AnswerInfoAdapter infoAdapter = new AnswerInfoAdapter(getActivity(),
				index, isReadingMode);
		choiceView.setAdapter(infoAdapter);
		choiceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isReadingMode) {
					mLog.e("选择了" + (index + position));
					switchAnalysisFragment(index, position);
				} else {
					mLog.e("选择了" + (index + position));
					switchAnalysisFragment(index + position);
				}
			}

		});
		infoAdapter.addAll(questionsList);
		// When the layout was not found, the views are built but never shown.
		if (mInfoLinearLayout != null) {
			mInfoLinearLayout.addView(choiceTv);
			mInfoLinearLayout.addView(spaceView);
			mInfoLinearLayout.addView(choiceView);
		}
	}

	/**
	 * 切换解析fragment
	 * */
	private void switchAnalysisFragment(int index) {
		// Ordinary pages hold a single question, so the sub-question is always 0.
		switchAnalysisFragment(index, 0);
	}

	/**
	 * 切换解析fragment
	 * */
	private void switchAnalysisFragment(int index, int subindex) {
		// index is the flat page and subindex the question inside a reading page.
		mActivity.switchFragment(AnalysisFragment.newInstance(
				questionsListPackage, index, subindex), true);
	}

	/**
	 * 添加到错题本
	 * */
	private void addToErrorBook() {
		mLog.e("*****自动加入错题本*****");
		for (int i = 0; i < mErrorBookList.size(); i++) {
			mLog.e("ID=" + mErrorBookList.get(i).getQuestionId());
		}
		// The body is the Gson JSON array of mErrorBookList, read from the field when Volley asks
		// for the body.
		new ApiRequest<ApiMsg>("/user/errorBook/add") {

			@Override
			public String getBodyContentType() {
				return "application/json;charset=utf-8";
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				return new Gson().toJson(mErrorBookList).getBytes();
			}

			@Override
			protected void onSuccess(ApiMsg apiMsg) {
				// Only errcode 0 counts as saved; any other code leaves the flag false, so the
				// next onStart posts again.
				if (apiMsg.getErrcode() == 0) {
					// No popup once the user has left the screen and the fragment is detached.
					if (getActivity() != null)
						showAddErrorBookSuccess();
					mIsSubmitErrorBook = true;
				}
			}
		}.post();
	}

	/**
	 * 加入错题本成功提示
	 * */
	private void showAddErrorBookSuccess() {
		// The popup spans the screen width under the action bar and closes itself after 2000 ms.
		int windowsWidth = mActivity.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		TextView textView = new TextView(getActivity());
		textView.setBackgroundColor(getActivity().getResources().getColor(
				R.color.item_false_bg));
		textView.setPadding(12, 10, 12, 10);
		textView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(getActivity().getResources().getColor(R.color.white));
		textView.setText("错题已自动加入错题本");
		/** 显示出去 **/
		mPopupWindow = new PopupWindow(textView, windowsWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setAnimationStyle(R.style.AnimationFade);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAsDropDown(mActivity.getActionbarLayout());

		// 2s后消失
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Checks that the popup is still showing and drops the field, so a later popup
				// starts fresh.
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
			}

		}, 2000);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removes the grids and zeroes the counters, so the next onStart rebuilds the same numbers
		// instead of adding to them.
		mInfoLinearLayout.removeAllViews();
		mRightChoiceCount = 0;
		mWrongChoiceCount = 0;
		mNoChoiceCount = 0;
		mCurrentCount = 0;
		mTotalCount = 0;
	}

	@Override
	public boolean onBackPressed() {
		// Back is handled here by closing this fragment, and true is returned.
		onDestroyFragment();
		return true;
	}

	private void onDestroyFragment() {
		// Pops the top back stack entry and also removes this fragment in its own transaction.
		mActivity.getSupportFragmentManager().popBackStack();
		FragmentTransaction fragmentTransaction = mActivity
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.remove(this);
		fragmentTransaction.commit();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The listener set in onActivityCreated closes this fragment, so the activity's default
		// back action is put back.
		mActivity.getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.goBack();
			}
		});
	}
}
