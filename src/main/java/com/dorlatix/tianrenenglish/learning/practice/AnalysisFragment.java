/*
 * Shows a pageable review of answered questions with their analysis, taken from a serialized
 * QuestionsListPackage whose lists are laid end to end in one ViewPager. getCurrentIndex turns a
 * page position into a question index and stores the list index in mCurrentListIndex, so every
 * handler calls it before reading that field. In normal mode a favourite checkbox is placed in the
 * activity's action bar and kept in step with the page shown. In error-book mode a delete icon
 * replaces it and removes the page's question on the server and in the adapter. Changing page
 * resets the MediaPlayer and, for type 0 questions with a voice URL, prepares and plays that
 * audio.
 */
package com.dorlatix.tianrenenglish.learning.practice;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Questions;
import com.dorlatix.tianrenenglish.entity.QuestionsList;
import com.dorlatix.tianrenenglish.entity.QuestionsListPackage;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiMsg;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;
import com.dorlatix.tianrenenglish.learning.ui.ScrollViewPage;

import java.io.IOException;
import java.util.List;

public class AnalysisFragment extends BaseFragment implements View.OnClickListener {

    private static final String PARAM_QUESTION_PACKAGE = "questionsListPackage";
    private static final String PARAM_POSITION = "position";
    private static final String PARAM_INDEX = "readingModeIndex";
    private static final String PARAM_ERROR_BOOK = "errorBook";

    /**
     * Kept across view destruction so that onCreateView can hand back the same view tree instead
     * of inflating it again.
     */
    private View mRootView;
    private TextView mCurrentTV;
    private ScrollViewPage mScrollViewPage;
    private QuestionViewPageAdapter mQuestionViewPageAdapter;
    private MediaPlayer mMediaPlayer;
    private CheckBox mCheckBox;
    /**
     * Wrapper around mCheckBox that is added to the activity's action bar; it stays null in
     * error-book mode because initTopTestView is skipped there.
     */
    private LinearLayout mLinearLayout;
    /**
     * Flat pager position to open first, counted across all lists of the package.
     */
    private int mPosition;
    private int mTotalCount;
    private int mReadingModeIndex;
    private QuestionsListPackage questionsListPackage;
    private List<QuestionsList> mQuestionsLists;
    private boolean mIsErrorBookMode = false;
    /**
     * Written as a side effect by getCurrentIndex; it holds the list that the last mapped position
     * fell in.
     */
    private int mCurrentListIndex = 0;


    /**
     * Leaves the reading mode index and the error-book flag unset, so onCreate reads them as 0 and
     * false, the Bundle defaults for missing keys.
     */
    public static AnalysisFragment newInstance(QuestionsListPackage questionsListPackage, int position) {
        AnalysisFragment fragment = new AnalysisFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_QUESTION_PACKAGE, questionsListPackage);
        args.putInt(PARAM_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public static AnalysisFragment newInstance(QuestionsListPackage questionsListPackage, int position, int readingModeIndex) {
        AnalysisFragment fragment = new AnalysisFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_QUESTION_PACKAGE, questionsListPackage);
        args.putInt(PARAM_POSITION, position);
        args.putInt(PARAM_INDEX, readingModeIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public static AnalysisFragment newInstance(QuestionsListPackage questionsListPackage, int position, boolean isErrorBookMode) {
        AnalysisFragment fragment = new AnalysisFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_QUESTION_PACKAGE, questionsListPackage);
        args.putInt(PARAM_POSITION, position);
        args.putBoolean(PARAM_ERROR_BOOK, isErrorBookMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // When arguments exist the package must be stored under this key; its lists are what
            // the pager and the checkbox handlers index into.
            questionsListPackage = (QuestionsListPackage) getArguments().getSerializable(PARAM_QUESTION_PACKAGE);
            mQuestionsLists = questionsListPackage.getQuestionsLists();
            mPosition = getArguments().getInt(PARAM_POSITION);
            mReadingModeIndex = getArguments().getInt(PARAM_INDEX);
            mIsErrorBookMode = getArguments().getBoolean(PARAM_ERROR_BOOK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned on later calls, so init() runs once per fragment
        // instance and the pager keeps its adapter and position. onDestroyView took the favourite
        // checkbox out of the action bar, so it is put back here.
        if (mRootView != null) {
            if (!mIsErrorBookMode) {
                mActivity.getActionbarLayout().addView(mLinearLayout);
            }
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_analysis, container, false);
        init();

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("答案与解析");
        mLog.e("mPosition=" + mPosition);
        mActivity.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.goBack();
            }
        });
        // In error-book mode the right image becomes a delete button that acts on the question
        // currently shown.
        if (mIsErrorBookMode) {
            mActivity.setTitle("错题本");
            mActivity.getRightImage().setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.icon_error_book_delete));
            mActivity.setOnRightImageClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getCurrentIndex(mScrollViewPage.getCurrentItem());// 先更新mCurrentListIndex
                    // Only the question id is sent; deleteErrorBook maps the current page again
                    // itself to know which entry to drop from the adapter.
                    deleteErrorBook(mQuestionsLists.get(mCurrentListIndex).getQuestions().get(pos).getId());
                }
            });
        }
    }

    /**
     * Order matters: findView sets mScrollViewPage, and the checkbox must exist before setAdapter
     * gives it its starting state. setOnClickListener finds mCurrentTV, which setAdapter then
     * writes.
     */
    private void init() {
        findView();

        if (!mIsErrorBookMode) {
            initTopTestView();
        }

        setOnClickListener();
        setAdapter();
    }

    private void initTopTestView() {
        // Inflated with no parent, so the layout params are built by hand below and passed again
        // when the view is added to the action bar.
        mLinearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.check_box_question_collect, null);

        mCheckBox = (CheckBox) mLinearLayout.findViewById(R.id.check_box_collection);

        mLinearLayout.setPadding(0, 0, 8, 0);
        mLinearLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mLinearLayout.setLayoutParams(params);

        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = getCurrentIndex(mScrollViewPage.getCurrentItem());// 先更新mCurrentListIndex
                // A CheckBox toggles itself before its click listener runs, so isChecked is the
                // state the user just asked for: checked adds to favourites, unchecked removes.
                if (mCheckBox.isChecked()) {
                    // Type 0 lists are favourited per question by question id; type 2 lists are
                    // favourited as a whole by the list id. Other types send no request.
                    switch (mQuestionsLists.get(mCurrentListIndex).getType()) {
                        case 0:
                            // 收藏操作
                            addCollectQuestion(mQuestionsLists.get(mCurrentListIndex).getQuestions().get(pos).getId());
                            break;
                        case 2:
                            // 收藏操作
                            addCollectQuestion(mQuestionsLists.get(mCurrentListIndex).getId());
                            break;
                    }
                } else {
                    switch (mQuestionsLists.get(mCurrentListIndex).getType()) {
                        case 0:
                            // 取消收藏操作
                            deleteCollectQuestion(mQuestionsLists.get(mCurrentListIndex).getQuestions().get(pos).getId());
                            break;
                        case 2:
                            // 取消收藏操作
                            deleteCollectQuestion(mQuestionsLists.get(mCurrentListIndex).getId());
                            break;
                    }
                }
            }
        });

        // Added here once, and again by onCreateView after onDestroyView took it out, so the
        // action bar holds it only while this fragment has a view.
        mActivity.getActionbarLayout().addView(mLinearLayout, params);
    }

    private void findView() {
        mScrollViewPage = (ScrollViewPage) mRootView.findViewById(R.id.fragment_analysis_scrollViewPage);
    }

    private void setOnClickListener() {
        mCurrentTV = (TextView) mRootView.findViewById(R.id.tv_fragment_analysis_position);
        mRootView.findViewById(R.id.tv_fragment_analysis_back).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_fragment_analysis_next).setOnClickListener(this);

        // The prepared listener starts playback as soon as the asynchronous prepare started in
        // onPageSelected completes.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mMediaPlayer.start();
            }
        });
    }

    private void requestMediaPlayer() {
        // onDestroyView releases and clears the player, and a reused root view skips
        // setOnClickListener, so the player is rebuilt here when it is needed.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
        }
    }

    private void reSetMediaPlayer() {
        if (mMediaPlayer != null) {
            // reset puts the player back in the idle state, the only state in which setDataSource
            // may be called again for the next page's audio.
            mMediaPlayer.reset();
        }
    }

    private void setAdapter() {
        mLog.e("当前选择的item为-->" + mPosition);
        mScrollViewPage.setNoScroll(false);//初始化状态下可以滑动
        mQuestionViewPageAdapter = new QuestionViewPageAdapter(getActivity(), mQuestionsLists, true, mReadingModeIndex);
        mScrollViewPage.setAdapter(mQuestionViewPageAdapter);
        // The page listener is added only after this call, so it is not told about this first
        // page; the checkbox and counter are set by hand below, and no audio is started for it.
        mScrollViewPage.setCurrentItem(mPosition);

        if (!mIsErrorBookMode) {
            // The starting checkbox state is taken from the question at mPosition, or from its
            // list itself for type 2.
            int pos = getCurrentIndex(mPosition);
            switch (mQuestionsLists.get(mCurrentListIndex).getType()) {
                case 0:
                    if (mQuestionsLists.get(mCurrentListIndex).getQuestions().get(pos).isStar()) {
                        mCheckBox.setChecked(true);
                    } else {
                        mCheckBox.setChecked(false);
                    }
                    break;

                case 2:
                    if (mQuestionsLists.get(mCurrentListIndex).isStar()) {
                        mCheckBox.setChecked(true);
                    } else {
                        mCheckBox.setChecked(false);
                    }
                    break;
            }
        }

        // The counter is 1-based: position 0 out of 12 pages shows "1/12".
        mCurrentTV.setText((mPosition + 1) + "/" + mQuestionViewPageAdapter.getCount());
        mScrollViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentTV.setText((position + 1) + "/" + mQuestionViewPageAdapter.getCount());

                //切换item时先重置播放器
                reSetMediaPlayer();
                // Maps the new page and updates mCurrentListIndex before any list is read below.
                int pos = getCurrentIndex(position);
                mLog.e("listIndex=" + mCurrentListIndex + ", pos=" + pos);
                int type = mQuestionsLists.get(mCurrentListIndex).getType();
                switch (type) {
                    case 0:
                        // Only type 0 questions with a voice URL play audio; an IOException from
                        // setDataSource is only printed and leaves the page silent.
                        if (mQuestionsLists.get(mCurrentListIndex).getQuestions().get(pos).getVoiceUrl() != null) {
                            String voiceUrl = mQuestionsLists.get(mCurrentListIndex).getQuestions().get(pos).getVoiceUrl();
                            mLog.e("播放地址:" + voiceUrl);
                            requestMediaPlayer();
                            try {
                                mMediaPlayer.setDataSource(voiceUrl);
                                mMediaPlayer.prepareAsync();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!mIsErrorBookMode) {
                            mLog.e("当前题目是否收藏:" + mQuestionsLists.get(mCurrentListIndex).getQuestions().get(pos).isStar());
                            if (mQuestionsLists.get(mCurrentListIndex).getQuestions().get(pos).isStar()) {
                                mCheckBox.setChecked(true);
                            } else {
                                mCheckBox.setChecked(false);
                            }
                        }
                        break;
                    case 2:
                        if (!mIsErrorBookMode) {
                            mLog.e("当前题目是否收藏:" + mQuestionsLists.get(mCurrentListIndex).isStar());
                            if (mQuestionsLists.get(mCurrentListIndex).isStar()) {
                                mCheckBox.setChecked(true);
                            } else {
                                mCheckBox.setChecked(false);
                            }
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * 返回当前项在list中的位置
     */
    private int getCurrentIndex(int position) {
        // Reduces a flat position by each list's count from getCountList in turn. With counts [3,
        // 4, 2] and position 5: 5 is not below 3, so pos becomes 6; 6 is more than 3, so pos drops
        // to 3; 3 is at most 4, so the list index becomes 1 and 2 is returned. Positions below the
        // first count are already indexes into list 0.
        int pos = 0;
        mCurrentListIndex = 0;
        if (position >= mQuestionViewPageAdapter.getCountList().get(0)) {
            // The shift by one lets the loop compare with <= against each count. It is taken off
            // again when the list is found.
            pos = position + 1;
        } else {
            mCurrentListIndex = 0;
            return position;
        }
        for (int i = 0; i < mQuestionViewPageAdapter.getCountList().size(); i++) {
            if (pos <= mQuestionViewPageAdapter.getCountList().get(i)) {
                mCurrentListIndex = i;
                pos = pos - 1;
                return pos;
            } else {
                pos = pos - mQuestionViewPageAdapter.getCountList().get(i);
            }
        }
        // A position past the end of the last list returns 0 and leaves mCurrentListIndex at 0.
        return 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_fragment_analysis_back:
                if (mScrollViewPage.getCurrentItem() != 0) {
                    mScrollViewPage.setCurrentItem(mScrollViewPage.getCurrentItem() - 1);
                    mCurrentTV.setText((mScrollViewPage.getCurrentItem() + 1) + "/" + mQuestionViewPageAdapter.getCount());
                }
                break;

            case R.id.tv_fragment_analysis_next:
                // On the last page the next button shows a toast instead of moving.
                if (mScrollViewPage.getCurrentItem() != mQuestionViewPageAdapter.getCount() - 1) {
                    mScrollViewPage.setCurrentItem(mScrollViewPage.getCurrentItem() + 1);
                    mCurrentTV.setText((mScrollViewPage.getCurrentItem() + 1) + "/" + mQuestionViewPageAdapter.getCount());
                } else {
                    showToast("没有更多了");
                }
                break;
        }
    }

    /**
     * 删除错题本方法
     */
    private void deleteErrorBook(String questionId) {
        // The question of the page tapped, which may no longer be shown when the answer comes.
        final int index = getCurrentIndex(mScrollViewPage.getCurrentItem());
        // Copied, because later getCurrentIndex calls from page changes or other taps overwrite
        // mCurrentListIndex before the answer arrives.
        final int listIndex = mCurrentListIndex;
        new ApiRequest<ApiMsg>("/user/errorBook/delete") {
            @Override
            protected void onSuccess(ApiMsg apiMsg) {
                // Only an errcode of 0 removes the question; any other result leaves the adapter
                // as it was.
                if (apiMsg.getErrcode() == 0) {
                    mLog.e("准备删除 ----- [" + listIndex + "," + index + "]");
                    mQuestionViewPageAdapter.deleteDate(listIndex, index);
                    mQuestionViewPageAdapter.notifyDataSetChanged();

                    // When the last question has been deleted the fragment leaves the screen;
                    // otherwise the counter is redrawn with the new total.
                    if (mQuestionViewPageAdapter.getCount() == 0) {
                        mActivity.goBack();
                    } else {
                        mCurrentTV.setText((mScrollViewPage.getCurrentItem() + 1) + "/" + mQuestionViewPageAdapter.getCount());
                    }
                }
            }
        }.
                showErrByToast(getActivity()).
                addParam("questionId", questionId).
                post();
    }

    private void addCollectQuestion(String questionId) {
        // The page tapped, which may no longer be shown when the answer comes.
        final int index = getCurrentIndex(mScrollViewPage.getCurrentItem());
        // The list object itself is kept rather than its index, so the success handler updates the
        // list that was tapped even if the page has changed.
        final QuestionsList list = mQuestionsLists.get(mCurrentListIndex);
        new ApiRequest<ApiMsg>("/user/favorites/add") {
            @Override
            protected void onSuccess(ApiMsg apiMsg) {
                if (apiMsg.getErrcode() == 0) {

                    mCheckBox.setChecked(true);

                    // Writing the star into the model is what makes onPageSelected and setAdapter
                    // show this question as a favourite when its page is shown again.
                    switch (list.getType()) {
                        case 0:
                            // 收藏操作
                            list.getQuestions().get(index).setStar(true);
                            break;
                        case 2:
                            // 收藏操作
                            list.setStar(true);
                            break;
                    }

                }
            }
        }.
                showErrByToast(getActivity()).
                addParam("questionId", questionId).
                post();

    }

    private void deleteCollectQuestion(String questionId) {
        // The page tapped, which may no longer be shown when the answer comes.
        final int index = getCurrentIndex(mScrollViewPage.getCurrentItem());
        // As in addCollectQuestion, the list and the question index are fixed when the request is
        // sent.
        final QuestionsList list = mQuestionsLists.get(mCurrentListIndex);
        new ApiRequest<ApiMsg>("/user/favorites/delete") {

            @Override
            protected void onSuccess(ApiMsg apiMsg) {
                if (apiMsg.getErrcode() == 0) {

                    mCheckBox.setChecked(false);

                    switch (list.getType()) {
                        case 0:
                            // 取消收藏操作
                            list.getQuestions().get(index).setStar(false);
                            break;
                        case 2:
                            // 取消收藏操作
                            list.setStar(false);
                            break;
                    }

                }
            }
        }.
                showErrByToast(getActivity()).
                addParam("questionId", questionId).
                post();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released and cleared so that requestMediaPlayer builds a fresh player if this fragment's
        // view is shown again.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Taken out so the activity's action bar does not keep the checkbox once this view is
        // gone; onCreateView puts it back when the cached view returns.
        mActivity.getActionbarLayout().removeView(mLinearLayout);
    }
}
