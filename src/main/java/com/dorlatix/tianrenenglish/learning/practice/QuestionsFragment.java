/*
 * Runs a practice session over groups of questions, shown one page at a time in a swipeable pager;
 * the groups come either from a server URL or from a package passed in with location mode set.
 * Each page change goes through getCurrentIndex, which maps the flat pager position to a group and
 * a position inside it and stores the group in mCurrentListIndex. The page listener, the collect
 * checkbox and the favorite requests all read that shared field after it has been set. Selecting a
 * page plays the question's audio for type 0 groups and syncs the collect checkbox with the star
 * flag. Next on the last page copies each view's answer into the question objects and hands them
 * to FinishFragment, and onDestroyView releases the player and takes the checkbox back out of the
 * action bar.
 */
package com.dorlatix.tianrenenglish.learning.practice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Questions;
import com.dorlatix.tianrenenglish.entity.QuestionsList;
import com.dorlatix.tianrenenglish.entity.QuestionsListPackage;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiMsg;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;
import com.dorlatix.tianrenenglish.learning.ui.QuestionView;
import com.dorlatix.tianrenenglish.learning.ui.ReadingView;
import com.dorlatix.tianrenenglish.learning.ui.ScrollViewPage;
import com.dorlatix.tianrenenglish.utils.DpiUtils;
import com.dorlatix.tianrenenglish.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 题目列表Fragment
 */
public class QuestionsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Server path for the questions; onCreate sets it to null when the fragment was built from a
     * package, because that factory stores no URL.
     */
    private String mQuestionUrl = "";
    private String mTitle = "";
    /**
     * Argument keys shared by the two factories and onCreate; a key the chosen factory did not
     * store reads back as null or false.
     */
    private static final String PARAM_QUESTION_URL = "questionsUrl";
    private static final String PARAM_FRAGMENT_TITLE = "fragment_title";
    private static final String PARAM_QUESTIONS_LIST_PACKAGE = "questionsListPackage";
    private static final String PARAM_LOCATION_MODE = "isLocationMode";
    private ScrollViewPage mScrollViewPage;
    private QuestionViewPageAdapter mQuestionViewPageAdapter;
    private TextView mCurrentTV;
    private TextView mBackTV;
    private TextView mNextTV;
    private View mRootView;
    /**
     * Groups of questions in pager order. The loaded or passed-in list replaces it, and the star
     * updates and settingAnswer change its items in place.
     */
    private List<QuestionsList> mQuestionsLists = new ArrayList<>();
    private QuestionsListPackage mQuestionsListPackage;
    private boolean mIsLocationMode = false;
    private MediaPlayer mMediaPlayer;
    private CheckBox mCheckBox;
    private PopupWindow popupWindow;
    private LinearLayout mLinearLayout;
    /**
     * Starts true, so the back button asks for confirmation even while the first request is
     * pending. It turns false when loading fails or returns nothing, which lets back leave
     * directly.
     */
    private boolean mIsLoadDateSucceed = true;
    private LinearLayout mRootLinearLayout;
    /**
     * Group index of the current page. Only getCurrentIndex writes it, as a side effect, so code
     * that reads it must call getCurrentIndex first for it to match the page.
     */
    private int mCurrentListIndex=0;

    /**
     * Factory for network mode; location mode stays false because the Bundle holds no boolean
     * under that key.
     */
    public static QuestionsFragment newInstance(String questionsUrl, String title) {
        QuestionsFragment fragment = new QuestionsFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_QUESTION_URL, questionsUrl);
        args.putString(PARAM_FRAGMENT_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factory for location mode; the package is stored as a Serializable, which onCreate reads
     * back through getSerializable.
     */
    public static QuestionsFragment newInstance(QuestionsListPackage questionsListPackage, String title, boolean isLocationMode) {
        QuestionsFragment fragment = new QuestionsFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_QUESTIONS_LIST_PACKAGE, questionsListPackage);
        args.putString(PARAM_FRAGMENT_TITLE, title);
        args.putBoolean(PARAM_LOCATION_MODE, isLocationMode);
        fragment.setArguments(args);
        return fragment;
    }

    public QuestionsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mQuestionUrl = getArguments().getString(PARAM_QUESTION_URL);
            mTitle = getArguments().getString(PARAM_FRAGMENT_TITLE);
            mQuestionsListPackage = (QuestionsListPackage) getArguments().getSerializable(PARAM_QUESTIONS_LIST_PACKAGE);
            mIsLocationMode = getArguments().getBoolean(PARAM_LOCATION_MODE);
            mLog.e("[标题:" + mTitle + ",题目地址:" + mQuestionUrl + "]");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again, so init runs and the questions load only
        // once per fragment instance. onDestroyView took the collect checkbox out of the action
        // bar, so it is put back here.
        if (mRootView != null) {
            // The layout params set in initTopTestView stay on mLinearLayout, so it goes back to
            // the right edge without passing them again.
            mActivity.getActionbarLayout().addView(mLinearLayout);
            return mRootView;
        } else {
            mRootView = inflater.inflate(R.layout.fragment_questions, container, false);
            init();
            return mRootView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreate leaves mTitle null when no title argument was given, and this fallback covers
        // that case.
        mActivity.setTitle(mTitle == null ? "做题" : mTitle);
        mActivity.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a loaded session asks for confirmation; an empty or failed load goes
                // straight back.
                if (mIsLoadDateSucceed) {
                        requestToExit();
                } else {
                    mActivity.goBack();
                }

            }
        });
    }

    private void init() {
        // Views must be found before the checkbox and listeners use them, and setAdapter registers
        // the page listener before any data arrives, so every later page change is caught.
        findView();
        initTopTestView();
        setOnClickListener();
        setAdapter();
        if (mIsLocationMode) {
            loadLocationQuestion();
        } else {
            loadQuestion();
        }

    }

    /**
     * 右上角按钮
     */
    private void initTopTestView() {
        // Inflated without a parent, so its layout params are built by hand to place it at the
        // right edge at the full action bar height.
        mLinearLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.check_box_question_collect, null);
        mCheckBox = (CheckBox) mLinearLayout.findViewById(R.id.check_box_collection);
        mLinearLayout.setPadding(0, 0, 8, 0);
        mLinearLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mLinearLayout.setLayoutParams(params);
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox has already toggled when onClick runs, so checked means add and
                // unchecked means remove. Type 0 favorites one question by its id, type 2
                // favorites the whole group by the group id, and type 1 sends nothing.
                if (mCheckBox.isChecked()) {
                    switch (mQuestionsLists.get(mCurrentListIndex).getType()) {
                        case 0:
                            //对话,听力
                            addCollectQuestion(mQuestionsLists.get(mCurrentListIndex).getQuestions().get(getCurrentIndex(mScrollViewPage.getCurrentItem())).getId());
                            break;
                        case 1:
                            //课文
                            break;
                        case 2:
                            //阅读
                            addCollectQuestion(mQuestionsLists.get(mCurrentListIndex).getId());
                            break;
                    }
                } else {
                    switch (mQuestionsLists.get(mCurrentListIndex).getType()) {
                        case 0:
                            //对话,听力
                            deleteCollectQuestion(mQuestionsLists.get(mCurrentListIndex).getQuestions().get(getCurrentIndex(mScrollViewPage.getCurrentItem())).getId());
                            break;
                        case 1:
                            //课文
                            break;
                        case 2:
                            //阅读
                            deleteCollectQuestion(mQuestionsLists.get(mCurrentListIndex).getId());
                            break;
                    }

                }
            }
        });
        mActivity.getActionbarLayout().addView(mLinearLayout, params);
    }

    private void findView() {
        mRootLinearLayout = (LinearLayout) mRootView.findViewById(R.id.ll_fragment_question_rootView);
        mScrollViewPage = (ScrollViewPage) mRootView.findViewById(R.id.fragment_question_scrollViewPage);
        mCurrentTV = (TextView) mRootView.findViewById(R.id.tv_fragment_question_position);
        mBackTV = (TextView) mRootView.findViewById(R.id.tv_fragment_question_back);
        mNextTV = (TextView) mRootView.findViewById(R.id.tv_fragment_question_next);
    }

    private void setOnClickListener() {
        mBackTV.setOnClickListener(this);
        mNextTV.setOnClickListener(this);
        // The player starts itself once the asynchronous prepare requested in onPageSelected
        // completes.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer.start();
            }
        });
    }

    /**
     * Rebuilds the player with the same start-on-prepared listener after onDestroyView has
     * released it and set it to null.
     */
    private void requestMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
        }
    }

    /**
     * reset stops any audio from the previous page and returns the player to the idle state, which
     * setDataSource requires before a new URL can be loaded.
     */
    private void reSetMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
        }
    }

    private void setAdapter() {
        mScrollViewPage.setNoScroll(false);
        mScrollViewPage.setCurrentItem(0);
        mScrollViewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On the third of five pages the counter reads 3/5; on the last page the next
                // button is relabeled to submit.
                mCurrentTV.setText((position + 1) + "/" + mQuestionViewPageAdapter.getCount());
                if (position == mQuestionViewPageAdapter.getCount() - 1) {
                    mNextTV.setText("提交");
                } else {
                    mNextTV.setText("下一题");
                }
                reSetMediaPlayer();
                // getCurrentIndex must run before the next line reads mCurrentListIndex, because
                // it updates that field for this position.
                int pos = getCurrentIndex(position);
                int type = mQuestionsLists.get(mCurrentListIndex).getType();
                switch (type) {
                    case 0:
                        //对话,听力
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
                        //判断收藏
                        if (mQuestionsLists.get(mCurrentListIndex).getQuestions().get(pos).isStar()) {
                            mCheckBox.setChecked(true);
                        } else {
                            mCheckBox.setChecked(false);
                        }
                        break;
                    case 1:
                        //课文
                        break;
                    case 2:
                        //阅读
                        //判断收藏
                        if (mQuestionsLists.get(mCurrentListIndex).isStar()) {
                            mCheckBox.setChecked(true);
                        } else {
                            mCheckBox.setChecked(false);
                        }
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Maps a flat pager position to an index inside its group, using the adapter's per-group page
     * counts, and stores the group in mCurrentListIndex. With counts [3, 1, 2] and position 4: pos
     * becomes 5, which is over 3, so pos drops to 2; 2 is over 1, so pos drops to 1; 1 fits in 2,
     * giving group 2 and index 0. A position past the total leaves group 0 and index 0.
     */
    private int getCurrentIndex(int position) {
        int pos = position;
        int index=0 ;
        mCurrentListIndex=0;
        if (position >= mQuestionViewPageAdapter.getCountList().get(0)) {
            // Adding one turns pos into a 1-based count, so each group size is compared with <=
            // and the index inside the group is pos - 1.
            pos += 1;
            for (int i = 0; i < mQuestionViewPageAdapter.getCountList().size(); i++) {
                if (pos <= mQuestionViewPageAdapter.getCountList().get(i)) {
                    //在当前列表中的位置
                    index = pos - 1;
                    //当前列表的index
                    mCurrentListIndex = i;
                    break;
                }
                pos -= mQuestionViewPageAdapter.getCountList().get(i);
            }
        } else {
            // Positions inside the first group map to themselves.
            index = position;
            mCurrentListIndex = 0;
        }
        return index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fragment_question_back:
                // Back does nothing on the first page. setCurrentItem also fires onPageSelected,
                // which sets the same counter and label and handles audio and the checkbox.
                if (mScrollViewPage.getCurrentItem() != 0) {
                    mScrollViewPage.setCurrentItem(mScrollViewPage.getCurrentItem() - 1);
                    mCurrentTV.setText((mScrollViewPage.getCurrentItem() + 1) + "/" + mQuestionViewPageAdapter.getCount());
                    if (mScrollViewPage.getCurrentItem() != mQuestionViewPageAdapter.getCount() - 1) {
                        mNextTV.setText("下一题");
                    }
                }
                break;
            case R.id.tv_fragment_question_next:
                // Next moves one page on any page but the last; on the last page it submits.
                if (mScrollViewPage.getCurrentItem() != mQuestionViewPageAdapter.getCount() - 1) {
                    mScrollViewPage.setCurrentItem(mScrollViewPage.getCurrentItem() + 1);
                    mCurrentTV.setText((mScrollViewPage.getCurrentItem() + 1) + "/" + mQuestionViewPageAdapter.getCount());
                    if (mScrollViewPage.getCurrentItem() == mQuestionViewPageAdapter.getCount() - 1) {
                        mNextTV.setText("提交");
                    }
                } else {
                    showToast("完成做题");
                    settingAnswer();
                }
                break;
        }
    }

    /**
     * Walks the groups while pos counts through the adapter's question views. Each type 0 question
     * takes one view, each type 2 group takes one ReadingView that holds its question views, and
     * type 1 groups take none. An empty answer is stored as 未作答.
     */
    private void settingAnswer() {
        int pos = 0;
        for (int i = 0; i < mQuestionsLists.size(); i++) {
            switch (mQuestionsLists.get(i).getType()) {
                case 0:
                    //对话
                    for (int j = 0; j < mQuestionsLists.get(i).getQuestions().size(); j++) {
                        mQuestionsLists.get(i).getQuestions().get(j)
                                .setMyAnswer(mQuestionViewPageAdapter.getQuestionViews().get(pos).getMyAnswer().isEmpty() ? "未作答" : mQuestionViewPageAdapter.getQuestionViews().get(pos).getMyAnswer());
                        pos++;
                    }
                    break;
                case 1:
                    //课文
                    break;
                case 2:
                    //阅读
                    ReadingView readingView = (ReadingView) mQuestionViewPageAdapter.getQuestionViews().get(pos);
                    for (int k = 0; k < mQuestionsLists.get(i).getQuestions().size(); k++) {
                        // A reading group can have more questions than question views; a question
                        // with no view, a null view or an empty answer is marked 未作答.
                        if (k<readingView.getQuestionViews().size()){
                            if (readingView.getQuestionViews().get(k) != null && !readingView.getQuestionViews().get(k).getMyAnswer().isEmpty()) {
                                mQuestionsLists.get(i).getQuestions().get(k)
                                        .setMyAnswer(readingView.getQuestionViews().get(k).getMyAnswer());
                            } else {
                                mQuestionsLists.get(i).getQuestions().get(k)
                                        .setMyAnswer("未作答");
                            }
                        }else {
                            mQuestionsLists.get(i).getQuestions().get(k)
                                    .setMyAnswer("未作答");
                        }
                    }
                    pos++;
                    break;
            }
        }
        // The lists changed in place above go to the result screen wrapped in a new package.
        mActivity.switchFragment(FinishFragment.newInstance(new QuestionsListPackage(mQuestionsLists)));
    }

    /**
     * Sends a GET request to mQuestionUrl behind a loading dialog; onFinish closes the dialog
     * after either success or error.
     */
    private void loadQuestion() {
        showLDialog();
        new ApiRequest<List<QuestionsList>>(mQuestionUrl) {
            @Override
            protected void onSuccess(List<QuestionsList> questionsLists) {
                // An empty result is treated as a failed load: back leaves without asking, the
                // checkbox is hidden and the pager is replaced by the empty image.
                if (questionsLists.isEmpty()) {
                    showToast("暂无习题");
                    mIsLoadDateSucceed = false;
                    mCheckBox.setVisibility(View.INVISIBLE);
                    showDateIsEmpty();
                } else {
                    mQuestionsLists = questionsLists;
                    mQuestionViewPageAdapter = new QuestionViewPageAdapter(getActivity(), mQuestionsLists, false);
                    mScrollViewPage.setAdapter(mQuestionViewPageAdapter);
                    mQuestionViewPageAdapter.notifyDataSetChanged();
                    mCurrentTV.setText("1/" + mQuestionViewPageAdapter.getCount());
                    mIsLoadDateSucceed = true;
                    // Page 0 is shown without passing through onPageSelected, so its checkbox
                    // state is set here, from the first group's first question for type 0 or from
                    // the group itself for type 2.
                    switch (mQuestionsLists.get(0).getType()) {
                        case 0:
                            //对话
                            if (mQuestionsLists.get(0).getQuestions().get(0).isStar()) {
                                mCheckBox.setChecked(true);
                            } else {
                                mCheckBox.setChecked(false);
                            }
                            break;
                        case 1:
                            //课文
                            break;
                        case 2:
                            //阅读
                            if (mQuestionsLists.get(0).isStar()) {
                                mCheckBox.setChecked(true);
                            } else {
                                mCheckBox.setChecked(false);
                            }
                            break;
                    }
                    // The usage tip shows once, because the pref stays empty only until it is
                    // saved here.
                    if (FileUtils.getPref("question_uses_tip").isEmpty()) {
                        showTipPopupWindow();
                        FileUtils.savePref("question_uses_tip", "QuestionsFragment");
                    }
                }
            }

            @Override
            protected void onError(VolleyError volleyError, ErrorType errorType, String errMsg) {
                // After the base handler runs, the same empty state as an empty result is applied.
                super.onError(volleyError, errorType, errMsg);
                mIsLoadDateSucceed = false;
                mCheckBox.setVisibility(View.INVISIBLE);
                showDateIsEmpty();

            }


            @Override
            protected void onFinish() {
                hideLDialog();
            }
        }.showErrByToast(getActivity()).get();
    }

    /**
     * Uses the passed package directly, with no request, so mQuestionsListPackage must be set, and
     * only the location factory stores it. The checkbox state for page 0 is not set here.
     */
    private void loadLocationQuestion() {
        mQuestionsLists = mQuestionsListPackage.getQuestionsLists();
        mQuestionViewPageAdapter = new QuestionViewPageAdapter(getActivity(), mQuestionsLists, false);
        mScrollViewPage.setAdapter(mQuestionViewPageAdapter);
        mQuestionViewPageAdapter.notifyDataSetChanged();
        mCurrentTV.setText("1/" + mQuestionViewPageAdapter.getCount());
        mIsLoadDateSucceed = true;
    }

    /**
     * 无数据提示界面
     */
    private void showDateIsEmpty() {
        // Removes the pager and navigation from the root layout and shows a centered image, 150 by
        // 150 pixels, in their place; nothing in this class brings the pager back.
        mRootLinearLayout.removeAllViews();
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(paramsLayout);
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageDrawable(mActivity.getResources().getDrawable(R.mipmap.image_empty));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        relativeLayout.addView(imageView);
        mRootLinearLayout.addView(relativeLayout);
    }


    /**
     * Posts the question or group id to the favorites add endpoint; only errcode 0 checks the box
     * and sets the star.
     */
    private void addCollectQuestion(final String questionId) {
        // The page tapped, which may no longer be shown when the answer comes.
        final int index = getCurrentIndex(mScrollViewPage.getCurrentItem());
        // The list reference is captured with the index, so a later page change that moves
        // mCurrentListIndex cannot redirect the update.
        final QuestionsList list = mQuestionsLists.get(mCurrentListIndex);
        new ApiRequest<ApiMsg>("/user/favorites/add") {
            @Override
            protected void onSuccess(ApiMsg apiMsg) {
                if (apiMsg.getErrcode() == 0) {
                    mCheckBox.setChecked(true);
                    switch (list.getType()) {
                        case 0:
                            //对话,听力
                            list.getQuestions().get(index).setStar(true);
                            break;
                        case 1:
                            //课文
                            break;
                        case 2:
                            //阅读
                            list.setStar(true);
                            break;
                    }
                }
            }
        }.showErrByToast(getActivity())
                .addParam("questionId", questionId)
                .post();

    }

    /**
     * Works like addCollectQuestion against the delete endpoint, unchecking the box and clearing
     * the star on errcode 0.
     */
    private void deleteCollectQuestion(final String questionId) {
        // The page tapped, which may no longer be shown when the answer comes.
        final int index = getCurrentIndex(mScrollViewPage.getCurrentItem());
        final QuestionsList list = mQuestionsLists.get(mCurrentListIndex);
        new ApiRequest<ApiMsg>("/user/favorites/delete") {
            @Override
            protected void onSuccess(ApiMsg apiMsg) {
                if (apiMsg.getErrcode() == 0) {
                    mCheckBox.setChecked(false);
                    switch (list.getType()) {
                        case 0:
                            //对话,听力
                            list.getQuestions().get(index).setStar(false);
                            break;
                        case 1:
                            //课文
                            break;
                        case 2:
                            //阅读
                            list.setStar(false);
                            break;
                    }
                }
            }
        }.showErrByToast(getActivity())
                .addParam("questionId", questionId)
                .post();

    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press and shows the exit dialog; false lets the host
        // handle back as usual.
        if (mIsLoadDateSucceed) {
                requestToExit();
            return  true;
        }else {
            return false;
        }
    }

    /**
     * 退出做题提示
     */
    private void requestToExit() {
        // The negative button carries the confirm label and leaves the session; the positive
        // button only closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle("退出做题");
        dialog.setMessage("您正在做题中，确定退出？");
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                mActivity.goBack();
            }
        });
        dialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * 显示使用提示
     */
    public void showTipPopupWindow() {
        View customView = mActivity.getLayoutInflater().inflate(
                R.layout.tip_popupwindow_content, null, false);
        // The tip spans the full screen width and the parent height, anchored just below the
        // action bar.
        popupWindow = new PopupWindow(customView, DpiUtils.getWidth(),
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        // Any touch on the tip dismisses it and clears the field; returning false leaves the touch
        // unconsumed.
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        popupWindow.showAsDropDown(mActivity.getActionbarLayout());
    }

    @Override
    public void onDestroyView() {
        // Releases the player and nulls it so requestMediaPlayer builds a new one if the kept view
        // returns. It also removes the checkbox layout that onCreateView adds back, and restores a
        // back button that leaves without asking.
        super.onDestroyView();
        if (mMediaPlayer!=null){
            mMediaPlayer.release();
            mMediaPlayer=null;
        }
        mActivity.getActionbarLayout().removeView(mLinearLayout);
        mActivity.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.goBack();
            }
        });
    }
}
