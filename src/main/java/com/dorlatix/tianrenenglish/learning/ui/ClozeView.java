/*
 * Shows a cloze passage: the shared article text at the top, then a ViewPager with one page per
 * sub-question of the list, opening at mCurrentPos. Each page's content comes from
 * QuestionViewFactory for that sub-question's type, with its type label removed. In practice mode
 * the built root views are cached by page and reused when the pager recreates a page, so each page
 * keeps its views and their state. In answer mode every page is rebuilt each time it is created.
 * getQuestionViews exposes the built sub-question views to callers.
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

/**
 * 完形填空题，用ViewPager展示文章里面的子题
 */
public class ClozeView extends QuestionView{
    public final static String TAG="ClozeView";
    private Context mContext;
    private QuestionsList mQuestionsList;
    private Questions mQuestions;
    /**
     * mPosition is this question's place; mCurrentPos is the page the pager opens on.
     */
    private int mPosition,mCurrentPos;
    private boolean mIsAnswerMode=false;
    /**
     * Cache of sub-question root views indexed by page, used only in practice mode.
     */
    private List<View> mLayoutViews=new ArrayList<>();
    private List<QuestionView> mQuestionViews=new ArrayList<>();

    /**
     * Always passes true as the reading-mode flag to the base view.
     */
    public ClozeView(Context context,QuestionsList questionsList, Questions questions, int position,int currentPos, boolean isAnswerMode) {
        super(context, questionsList,questions, isAnswerMode,true);
        mContext=context;
        mQuestionsList=questionsList;
        mPosition=position;
        mCurrentPos=currentPos;
        mQuestions=questions;
        mIsAnswerMode=isAnswerMode;
        init();
    }

    private  void init(){
        setTypeName("完");
        // The article sits above the pager in the top layout, followed by a SPACE_HEIGHT gap; with
        // no article text only the pager is shown.
        if(mQuestionsList.getArticleContent()!=null){
            final TextView  articleContent=new TextView(mContext);
            articleContent.setTextColor(mContext.getResources().getColor(R.color.gray_21));
            articleContent.setText(Html.fromHtml(mQuestionsList.getArticleContent()));
            Space space = new Space(mContext);
            space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SPACE_HEIGHT));
            addViewToTopLinearLayout(articleContent);
            addViewToTopLinearLayout(space);
        }
        //设置ViewPager的高度
        ViewPager viewPager=new ViewPager(mContext);
        // The usable height is the screen height minus the status bar minus ROOT_VIEW_MINUS_HEIGHT
        // (90dp). The pager gets half of that minus 40px. For example, 1920 − 72 − 270 (90dp at
        // density 3) = 1578, and 1578/2 − 40 = 749.
        int vpHeight = DpiUtils.getHeight() - getStatusHeight(mContext) - DpiUtils.dipTopx(ROOT_VIEW_MINUS_HEIGHT);
        LinearLayout.LayoutParams vpParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (vpHeight / 2) - 40);
        viewPager.setLayoutParams(vpParams);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The adapter is set before selecting mCurrentPos, since the pager needs a page count
        // before it can move to that page.
        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.setCurrentItem(mCurrentPos);
        addViewToBodyLinearLayout(viewPager);
    }

    /**
     * Holds every sub-question view built so far: in practice mode in the order they were built,
     * in answer mode the latest one of each page at its position.
     */
    public List<QuestionView> getQuestionViews() {
        return mQuestionViews;
    }

    /**
     * One page per sub-question in the list. instantiateItem returns the page view itself, so
     * isViewFromObject only needs an identity check.
     */
    public class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mQuestionsList.getQuestions().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a freshly inflated wrapper, and the sub-question's view goes into its
            // root container.
            View mPagerView = LayoutInflater.from(mContext).inflate(R.layout.fragment_question_viewpager, container, false);
            ViewGroup viewGroup = (ViewGroup) mPagerView.findViewById(R.id.ll_fragment_question_rootView);
            View rootView = null;
            // Answer mode builds a fresh view every time a page is instantiated and puts it in
            // mQuestionViews at the page's position, in place of the page's earlier view.
            if (mIsAnswerMode) {//解析模式
                QuestionView questionView = QuestionViewFactory.getQuestionView(mQuestionsList.getQuestions().get(position).getQuestionType(), mContext, mQuestionsList, mQuestionsList.getQuestions().get(position), position, mIsAnswerMode);
                questionView.removeTopTypeView();
                putAt(mQuestionViews, position, questionView);
                rootView = questionView.getRootView();
            } else {//做题模式
                // A cached view is reused only when a non-null entry exists at this position.
                if (position < mLayoutViews.size() && mLayoutViews.get(position) != null) {
                    rootView = mLayoutViews.get(position);
                } else {
                    QuestionView questionView = QuestionViewFactory.getQuestionView(mQuestionsList.getQuestions().get(position).getQuestionType(), mContext, mQuestionsList, mQuestionsList.getQuestions().get(position), position, mIsAnswerMode);
                    questionView.removeTopTypeView();
                    mQuestionViews.add(questionView);
                    rootView = questionView.getRootView();
                    //按页码位置缓存视图,页面可能不按顺序创建
                    putAt(mLayoutViews, position, rootView);
                }
            }
            if (rootView != null) {
                // A reused view is still attached to the wrapper it was first added to. It must be
                // detached first, because a view can have only one parent and addView throws
                // otherwise.
                if (rootView.getParent() != null) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
                viewGroup.addView(rootView);
            }
            container.addView(mPagerView);
            return mPagerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the page wrapper leaves the pager. The cached inner view keeps its state and is
            // detached from this wrapper when the page is next reused.
            container.removeView((View) object);
        }
    }
}
