/*
 * Shows the user's wrong-answer book: a paged list of questions fetched from /user/errorBook/list
 * for the question type picked in a radio group, with swipe-to-refresh and pull-to-load-more.
 * Every load goes through loadErrorBookList, which grades the returned questions with
 * calculateAnswerInfo, merges them into mQuestionsLists and appends them to ListAdapter. A
 * refresh, a type switch and a return from the analysis screen each reset mPageNumber to 1 and
 * clear both lists before loading again. mQuestionsLists is the shared state handed to the
 * analysis screen on an item click and to the practice screen from an action-bar label. That label
 * is added in onActivityCreated and removed in onDestroyView.
 */
package com.dorlatix.tianrenenglish.personal;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Questions;
import com.dorlatix.tianrenenglish.entity.QuestionsList;
import com.dorlatix.tianrenenglish.entity.QuestionsListPackage;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;
import com.dorlatix.tianrenenglish.frame.ui.XListView;
import com.dorlatix.tianrenenglish.learning.practice.AnalysisFragment;
import com.dorlatix.tianrenenglish.learning.practice.QuestionsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题本
 */
public class ErrorBookFragment extends BaseFragment implements XListView.IXListViewListener{

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private XListView mListView;
    private ListAdapter mListAdapter;
    private RadioGroup mRadioGroup;
    private TextView mTestView;

    /**
     * Label and type pairs, in order, from which initRadioButton builds one radio button each; the
     * first entry is the button checked at start.
     */
    private List<QuestionsArray> mQuestionTypeName = new ArrayList<QuestionsArray>();
    /**
     * Filled from the first non-empty response with all of its lists; later pages only add their
     * first list's questions to element 0. The whole list is handed to the analysis and practice
     * screens.
     */
    private List<QuestionsList> mQuestionsLists = new ArrayList<QuestionsList>();
    /**
     * Five row icons, picked per row by position modulo 5 in ListAdapter.getView.
     */
    private int[] mIconId = new int[]{R.drawable.icon_error_book_purple,R.drawable.icon_error_book_green,
            R.drawable.icon_error_book_blue,R.drawable.icon_error_book_orange,R.drawable.icon_error_book_yellow};

    private View mRootView;
    /**
     * Sent as questionType with each load; set from the checked radio button's id, which is the
     * type value itself.
     */
    private int mQuestionType;  // 题目种类
    /**
     * Sent unchanged as contextType with every load.
     */
    private int mContextType = 0;  // 看服务器

    /**
     * A page with fewer questions than mPageSize ends paging.
     */
    private int mPageSize = 10;
    /**
     * One-based page that the next load asks for; it only advances after a full page arrives.
     */
    private int mPageNumber = 1;
    private boolean hasMore = true;

    // 从该界面切换到另一个界面再回来
    private boolean mIsSwitchFragment = false;


    /**
     * init runs only on the first call, so the type list, radio buttons and first load happen once
     * per instance. Later calls return the same view with its loaded rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView!=null) {
            return mRootView;
        } else {
            mRootView= inflater.inflate(R.layout.fragment_errorbook, container,false);
            init();
            return mRootView;
        }

    }

    /**
     * The action-bar label is added each time the view is set up, paired with its removal in
     * onDestroyView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("错题本");
        initTopTestView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set by an item click that opened the analysis screen, so on return the list is reloaded
        // from page 1. The flag is cleared first so later starts don't reload again.
        if (mIsSwitchFragment) {
            mIsSwitchFragment = false;
            mPageNumber = 1;
            mQuestionsLists.clear();
            mListAdapter.clear();
            loadErrorBookList();
        }
    }

    /**
     * Order matters: initDate fills the type list that initRadioButton reads. The first load uses
     * the mQuestionType set here, which matches the first, pre-checked button.
     */
    public void init() {
        mQuestionType = Questions.QUESTION_TYPE_OF_CHOICE;
        findView();
        initDate();
        initRadioButton();
        setAdapter();
        loadErrorBookList();
    }

    public void findView() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.sw_fragment_error_book);
        mListView = (XListView) mRootView.findViewById(R.id.lv_fragment_error_book);
        mRadioGroup = (RadioGroup) mRootView.findViewById(R.id.rg_fragment_error_book);
    }

    private void initDate() {
        mQuestionTypeName.add(new QuestionsArray("选择题",Questions.QUESTION_TYPE_OF_CHOICE));
        mQuestionTypeName.add(new QuestionsArray("填空题",Questions.QUESTION_TYPE_OF_COMPLETION));
    }

    /**
     * Builds the white, right-aligned action-bar label. Tapping it opens the practice screen with
     * every question loaded so far, or shows a toast when nothing has been loaded.
     */
    private void initTopTestView() {
        mTestView = new TextView(getActivity());
        mTestView.setText("错题练习");
        mTestView.setPadding(0, 0, 8, 0);
        mTestView.setGravity(Gravity.CENTER);
        mTestView.setTextSize(16);
        mTestView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTestView.setLayoutParams(params);
        mTestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mQuestionsLists.isEmpty()){
                    showToast("无相关错题");
                } else {
                    QuestionsListPackage questionsListPackage = new QuestionsListPackage(mQuestionsLists);
                    mActivity.switchFragment(QuestionsFragment.newInstance(questionsListPackage,"错题集",true), true);
                }
            }
        });
        mActivity.getActionbarLayout().addView(mTestView, params);
    }

    /**
     * Each button's id is its question type, so onCheckedChanged can use checkedId directly as
     * mQuestionType. The first button is checked before the listener is attached, so that check
     * starts no load; init's own load covers it.
     */
    private void initRadioButton() {
        for (int i=0; i<mQuestionTypeName.size(); i++) {
            final RadioButton radioButton = (RadioButton) mActivity.getLayoutInflater().inflate(
                    R.layout.error_book_top_radiobutton,
                    null
            );
            radioButton.setText(mQuestionTypeName.get(i).getTypeName());
            radioButton.setId(mQuestionTypeName.get(i).getType());
            if (i==0) {
                radioButton.setChecked(true);
            }
            mRadioGroup.addView(radioButton);
        }
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mQuestionType = checkedId;
                // A type switch restarts paging and empties both lists so questions of the old
                // type are not mixed in.
                mPageNumber = 1;
                mQuestionsLists.clear();
                mListAdapter.clear();
                loadErrorBookList();
            }
        });
    }

    /**
     * Pull-to-load-more starts disabled and is turned on by loadErrorBookList only after a full
     * page; this fragment is the XListView listener, so a pull calls onLoadMore.
     */
    private void setAdapter() {
        mListView.setXListViewListener(this);
        mListAdapter = new ListAdapter(getActivity());
        mListView.setAdapter(mListAdapter);
        mListView.setPullLoadEnable(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLog.e("选择第"+position+"题进行跳转");
                mLog.e("当前一共有多少题"+mQuestionsLists.size());
                // The whole merged list and the clicked position go to the analysis screen; the
                // flag makes onStart reload when this screen comes back.
                mActivity.switchFragment(AnalysisFragment.newInstance(new QuestionsListPackage(mQuestionsLists),position,true), true);
                mIsSwitchFragment = true;

            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_color);
        // Pull-to-refresh does the same reset as a type switch: page 1 and both lists cleared
        // before loading.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPageNumber = 1;
                mQuestionsLists.clear();
                mListAdapter.clear();
                loadErrorBookList();
            }
        });
    }

    // 载入错题列表
    private void loadErrorBookList() {
        // Type and page are captured at send time so onSuccess can tell whether the response still
        // matches the current state; the same values go out as request parameters.
        final int questionType = mQuestionType, pageNumber = mPageNumber;
        new ApiRequest<List<QuestionsList>>("/user/errorBook/list"){
            @Override
            protected void onSuccess(List<QuestionsList> questionsLists) {
                // A page asked for before a type switch, refresh or other load of it is dropped.
                if (questionType != mQuestionType || pageNumber != mPageNumber) {
                    return;
                }
                // Grading runs before merging, so each question carries its status both when the
                // adapter shows it and when it is handed on.
                calculateAnswerInfo(questionsLists);
                // An empty response leaves the lists, the page number and the load-more state as
                // they are.
                if (questionsLists.size()==0) {
                } else {
                    // The first non-empty response is added whole; on later pages only the first
                    // list's questions are appended to element 0, and only those are shown.
                    if (!mQuestionsLists.isEmpty()) {
                        mQuestionsLists.get(0).getQuestions().addAll(questionsLists.get(0).getQuestions());
                    } else {
                        mQuestionsLists.addAll(questionsLists);
                    }
                    mListAdapter.addAll(questionsLists.get(0).getQuestions());
                    // Example with mPageSize 10: a page of 10 questions moves mPageNumber from 1
                    // to 2 and enables pull-to-load. A page of 4 is taken as the last page, so
                    // pull-to-load is switched off and mPageNumber stays.
                    if(questionsLists.get(0).getQuestions().size()<mPageSize) {
                        hasMore = false;
                        mListView.setPullLoadEnable(false);
                    } else {
                        mPageNumber++;
                        mListView.setPullLoadEnable(true);
                    }
                }
            }

            @Override
            protected void onFinish() {
                // Stops both the swipe-refresh spinner and the load-more footer, whichever of them
                // started this load.
                mSwipeRefreshLayout.setRefreshing(false);
                mListView.stopLoadMore();
            }
        }.showErrByToast(getActivity())
                .addParam("questionType", mQuestionType)
                .addParam("contextType", mContextType)
                .addParam("pageNumber", mPageNumber)
                .addParam("pageSize", mPageSize)
                .post();
    }

    @Override
    public void onLoadMore() {
        mLog.e("加载更多");
        loadErrorBookList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mTestView!=null) {
            mActivity.getActionbarLayout().removeView(mTestView);
            mTestView = null;
        }
    }


    /**
     * Label and type for one radio button; the type doubles as the button's view id.
     */
    private class QuestionsArray {
        private String typeName;
        private int type;
        public QuestionsArray(){
        }
        public QuestionsArray(String typeName, int type) {
            this.typeName = typeName;
            this.type = type;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    // 计算回答状态
    private void calculateAnswerInfo(List<QuestionsList> questionsLists) {
        // Sets each question's answer status. The list's type picks the outer case (0 choice, 2
        // completion), and its first question's questionType picks how all of its questions are
        // graded: 1 for a single answer, 2 for several comma-separated blanks. Lists matching
        // neither case are left ungraded.
        for (int i=0; i<questionsLists.size(); i++) {
            switch (questionsLists.get(i).getType()) {
                case 0: {    // 选择题
                    switch (questionsLists.get(i).getQuestions().get(0).getQuestionType()) {
                        case 1: {    // 选择单选
                            for (int j=0; j<questionsLists.get(i).getQuestions().size(); j++) {
                                // Single answer: right on a case-insensitive match with the key;
                                // wrong for any other non-null answer except 未作答; unanswered for
                                // null or 未作答.
                                if ((questionsLists.get(i).getQuestions().get(j).getMyAnswer()!=null)
                                        && questionsLists.get(i).getQuestions().get(j).getAnswer().equalsIgnoreCase(questionsLists.get(i).getQuestions().get(j).getMyAnswer())) {  // 回答正确
                                    questionsLists.get(i).getQuestions().get(j).setMyAnswerStatus(Questions.STATUS_OF_RIGHT);
                                } else if((questionsLists.get(i).getQuestions().get(j).getMyAnswer()!=null)
                                        && !questionsLists.get(i).getQuestions().get(j).getMyAnswer().equalsIgnoreCase("未作答")) {  // 回答错误
                                    questionsLists.get(i).getQuestions().get(j).setMyAnswerStatus(Questions.STATUS_OF_WRONG) ;
                                } else {   // 未作答
                                    questionsLists.get(i).getQuestions().get(j).setMyAnswerStatus(Questions.STATUS_OF_DEFAULT);
                                }
                            }
                            break;
                        }
                        case 2: {   // 选择多选
                            for (int j=0; j<questionsLists.get(i).getQuestions().size(); j++) {
                                // The regex splits on commas that have no backslash before them,
                                // so an escaped comma stays inside one blank.
                                String[] rightAnswerList = questionsLists.get(i).getQuestions().get(j).getAnswer().split("(?<!\\\\),");   // 逗号切分
                                // A null own answer counts as unanswered, as in the
                                // single-answer branch.
                                String[] myAnswerList = (questionsLists.get(i).getQuestions().get(j).getMyAnswer() == null ? "未作答" : questionsLists.get(i).getQuestions().get(j).getMyAnswer()).split("(?<!\\\\),");
                                // Only a single piece containing 未作答 counts as unanswered; an
                                // empty answer gives one empty piece and goes on to grading.
                                if(myAnswerList.length==1 && myAnswerList[0].contains("未作答")) {
                                    questionsLists.get(i).getQuestions().get(j).setMyAnswerStatus(Questions.STATUS_OF_DEFAULT);
                                } else {
                                    // Needs at least as many given answers as blanks, and extra
                                    // given answers are ignored. Example: key a/an,the and answer
                                    // An,the. Blank 0 splits into a and an, and An matches an
                                    // ignoring case; blank 1 matches the, so the status is right.
                                    // The answer An alone gives one piece for two blanks and is
                                    // wrong.
                                    boolean bingo = rightAnswerList.length > 0 && myAnswerList.length >= rightAnswerList.length;  // 对不对：每个空都要命中
                                    // The loop stops at the first blank with no matching
                                    // alternative, leaving bingo false.
                                    for (int index=0; bingo && index<rightAnswerList.length; index++) {
                                        rightAnswerList[index] = rightAnswerList[index].replace("\\,", ",");
                                        // 去掉转义逗号
                                        myAnswerList[index] = myAnswerList[index].replace("\\,", ",");
                                        // Slashes without a backslash before them separate the
                                        // accepted alternatives for one blank; both sides are
                                        // trimmed before comparing.
                                        String[] rightAnswers =  rightAnswerList[index].split("(?<!\\\\)/");     // 斜杠切分
                                        bingo = false;  // 这个空命中任一备选答案即可
                                        for (int temp=0; temp<rightAnswers.length; temp++) {
                                            rightAnswers[temp] = rightAnswers[temp].replace("\\/","/").trim();   //  去掉转义斜杠
                                            myAnswerList[index] = myAnswerList[index].replace("\\/","/").trim();
                                            bingo = bingo || myAnswerList[index].equalsIgnoreCase(rightAnswers[temp]);
                                        }
                                    }

                                    if (bingo) {  // 回答正确
                                        questionsLists.get(i).getQuestions().get(j).setMyAnswerStatus(Questions.STATUS_OF_RIGHT);
                                    } else {  // 回答错误
                                        questionsLists.get(i).getQuestions().get(j).setMyAnswerStatus(Questions.STATUS_OF_WRONG);
                                    }
                                }

                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                // Completion lists are graded by the same rules as choice lists, chosen by the
                // first question's questionType.
                case 2: {   // 填空题
                    switch (questionsLists.get(i).getQuestions().get(0).getQuestionType()) {
                        case 1:  {   // 单选
                            for (int j=0; j<questionsLists.get(i).getQuestions().size(); j++) {
                                if ((questionsLists.get(i).getQuestions().get(j).getMyAnswer()!=null)
                                        && questionsLists.get(i).getQuestions().get(j).getAnswer().equalsIgnoreCase(questionsLists.get(i).getQuestions().get(j).getMyAnswer())) {  // 回答正确
                                    questionsLists.get(i).getQuestions().get(j).setMyAnswerStatus(Questions.STATUS_OF_RIGHT);
                                } else if((questionsLists.get(i).getQuestions().get(j).getMyAnswer()!=null)
                                        && !questionsLists.get(i).getQuestions().get(j).getMyAnswer().equalsIgnoreCase("未作答")) {  // 回答错误
                                    questionsLists.get(i).getQuestions().get(j).setMyAnswerStatus(Questions.STATUS_OF_WRONG);
                                } else {   // 未作答
                                    questionsLists.get(i).getQuestions().get(j).setMyAnswerStatus(Questions.STATUS_OF_DEFAULT);
                                }
                            }
                            break;
                        }
                        case 2: {   // 多选
                            for (int j=0; j<questionsLists.get(i).getQuestions().size(); j++) {
                                String[] rightAnswerList = questionsLists.get(i).getQuestions().get(j).getAnswer().split("(?<!\\\\),");
                                String[] myAnswerList = (questionsLists.get(i).getQuestions().get(j).getMyAnswer() == null ? "未作答" : questionsLists.get(i).getQuestions().get(j).getMyAnswer()).split("(?<!\\\\),");

                                if(myAnswerList.length==1 && myAnswerList[0].contains("未作答")) {
                                    questionsLists.get(i).getQuestions().get(j).setMyAnswerStatus(Questions.STATUS_OF_DEFAULT);
                                } else {
                                    boolean bingo = rightAnswerList.length > 0 && myAnswerList.length >= rightAnswerList.length;  // 对不对：每个空都要命中
                                    for (int index=0; bingo && index<rightAnswerList.length; index++) {
                                        // 去掉转义逗号
                                        rightAnswerList[index] = rightAnswerList[index].replace("\\,", ",");
                                        myAnswerList[index] = myAnswerList[index].replace("\\,", ",");
                                        String[] rightAnswers =  rightAnswerList[index].split("(?<!\\\\)/");
                                        bingo = false;  // 这个空命中任一备选答案即可
                                        for (int temp=0; temp<rightAnswers.length; temp++) {
                                            rightAnswers[temp] = rightAnswers[temp].replace("\\/","/").trim();   //  去掉转义斜杠
                                            myAnswerList[index] = myAnswerList[index].replace("\\/","/").trim();
                                            bingo = bingo || myAnswerList[index].equalsIgnoreCase(rightAnswers[temp]);
                                        }
                                    }

                                    if (bingo) {  // 回答正确
                                        questionsLists.get(i).getQuestions().get(j).setMyAnswerStatus(Questions.STATUS_OF_RIGHT);
                                    } else {  // 回答错误
                                        questionsLists.get(i).getQuestions().get(j).setMyAnswerStatus(Questions.STATUS_OF_WRONG);
                                    }
                                }

                            }
                            break;
                        }

                    }
                    break;
                }

            }
        }
    }


    /**
     * Shows one row per question. The resource id 0 passed to the base class is not used, because
     * getView inflates its own row layout.
     */
    private class ListAdapter extends ArrayAdapter<Questions> {

        private Context context;
        public ListAdapter(Context context) {
            super(context, 0);
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row stores its views in a ViewHolder tag so reused rows
            // skip findViewById.
            if (convertView==null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_error_book_list, null);
                viewHolder = new ViewHolder();
                viewHolder.mIconIV = (ImageView) convertView.findViewById(R.id.iv_item_error_book_icon);
                viewHolder.mTitleTV = (TextView) convertView.findViewById(R.id.tv_item_error_book_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Questions questions = getItem(position);

            // Icons cycle through the five in mIconId; for example, position 7 gets index 2.
            viewHolder.mIconIV.setImageDrawable(context.getResources().getDrawable(mIconId[position%5]));
            // Each underscore in the question HTML is widened to four to show a blank; a non-empty
            // introduction is shown above the question on its own line.
            viewHolder.mTitleTV.setText(questions.getIntroduction().isEmpty()?
                    Html.fromHtml(questions.getQuestion().replace("_", "____")):
                    TextUtils.concat(Html.fromHtml(questions.getIntroduction()), "\n", Html.fromHtml(questions.getQuestion().replace("_", "____"))));
            return convertView;
        }

        class ViewHolder {
            ImageView mIconIV;
            TextView mTitleTV;
        }

    }


}
