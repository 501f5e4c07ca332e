/*
 * Lets the learner pick grammar topics for special training and then opens a question set for
 * them. A two-page pager that cannot be swiped holds a grid of sentence patterns and a grid of
 * tenses. The action bar's left and right radio buttons switch between the pages and keep nowPage
 * in step. When the fragment starts with no data, loadList fetches both lists from the server and
 * rebuilds the pages. Checking a grid cell records its id, and the commit button turns the current
 * page's ids into a question request.
 */
package com.dorlatix.tianrenenglish.learning.specifictraining;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Grammar;
import com.dorlatix.tianrenenglish.entity.Pattern;
import com.dorlatix.tianrenenglish.entity.Tense;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;
import com.dorlatix.tianrenenglish.frame.ui.ScrollGridView;
import com.dorlatix.tianrenenglish.learning.practice.QuestionsFragment;
import com.dorlatix.tianrenenglish.learning.synchronoustraining.MyChoiceViewPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves only as the commit button's click listener; onClick reads the pager's current page to
 * decide which choices to submit.
 */
public class GrammarTrainingFragment extends BaseFragment implements View.OnClickListener{

    /**
     * The user's grade and textbook ids. Every question request built by switchToQuestionsFragment
     * carries both.
     */
    private int gradeId;
    private int textbookId;
    /**
     * These are action bar views owned by the host activity. This fragment shows the radio pair
     * while started and gives the title back in onStop.
     */
    private View mActionbar;
    private TextView mActionbarTittle;
    private RadioButton mActionbarLeft;
    private RadioButton mActionbarRight;

    private TextView mBtn;

    private MyChoiceViewPage mViewPage;
    private List<View> mViewList=new ArrayList<>();
    private ScrollGridView mPatternView;
    private ScrollGridView mTenseView;

    /**
     * Ids of the checked pattern and tense cells. Because the fragment instance keeps them, they
     * survive view recreation, and getView reads them to restore the check marks on recycled
     * cells.
     */
    private List<Integer> mPatterChoice=new ArrayList<>();
    private List<Integer> mTenseChoice=new ArrayList<>();

    
    /**
     * Backing lists shared with the grid adapters. loadList fills them in place, so the adapters
     * see the new data after notifyDataSetChanged.
     */
    private List<Pattern> pattern=new ArrayList<>();
    private List<Tense> tense=new ArrayList<>();

    private MyAdapter myAdapter;
    private PatternAdapter mPatterAdapter;
    private TenseAdapter mTenseAdapter;
    /**
     * Shown in place of the pager when loading fails or when both lists come back empty.
     */
    private View mEmpty;

    /**
     * Index of the selected page: 0 for patterns, 1 for tenses. onActivityCreated uses it to
     * re-check the matching action bar button when the view is rebuilt.
     */
    private int nowPage=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView=inflater.inflate(R.layout.fragment_grammar_training, container, false);

        mEmpty = mRootView.findViewById(R.id.fgt_empty);
        mEmpty.setVisibility(View.GONE);

        mBtn = (TextView) mRootView.findViewById(R.id.fgt_commit_tv);
        mBtn.setOnClickListener(this);

        mViewPage = (MyChoiceViewPage) mRootView.findViewById(R.id.fgt_viewpage);
        // Both pages inflate the same layout, and each finds its own grid through fs_gridview. The
        // pager is passed only to supply layout params and is not attached.
        View mPatternLayout= LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sentence,mViewPage,false);
        View mTenseLayout=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_sentence,mViewPage,false);
        mPatternView = (ScrollGridView) mPatternLayout.findViewById(R.id.fs_gridview);
        mTenseView = (ScrollGridView) mTenseLayout.findViewById(R.id.fs_gridview);

        mPatterAdapter=new PatternAdapter(getActivity(),pattern);//句型
        mTenseAdapter=new TenseAdapter(getActivity(),tense);//时态

        mPatternView.setAdapter(mPatterAdapter);
        mTenseView.setAdapter(mTenseAdapter);


        //设置不可滑动
        mViewPage.setNoScroll(true);

        // The list is filled only on the first view creation; later recreations reuse whatever
        // views it already holds. Swiping is disabled above, so pages change only through the
        // action bar buttons.
        if (mViewList.isEmpty()) {
            mViewList.add(mPatternView);
            mViewList.add(mTenseLayout);
        }

        myAdapter=new MyAdapter(mViewList);
        mViewPage.setAdapter(myAdapter);
        mViewPage.setCurrentItem(0);
        return mRootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActionbar = mActivity.getActionbarRadio();
        mActionbar.setVisibility(View.VISIBLE);

        mActionbarTittle = mActivity.getmTitleView();
        mActionbarTittle.setVisibility(View.GONE);

        mActionbarLeft=mActivity.getmLeftBtn();
        mActionbarRight=mActivity.getmRightBtn();
        // Restores which button is checked from nowPage before this fragment attaches its
        // listeners below.
        if(nowPage==0){
            mActionbarLeft.setChecked(true);
        }else{
            mActionbarRight.setChecked(true);
        }
        mActionbarLeft.setText(getString(R.string.grammar_string_14));
        mActionbarRight.setText(getString(R.string.grammar_string_15));


        // Each listener unchecks the other button by hand, so exactly one stays checked and the
        // pager and nowPage follow it. The resulting false callback on the other button does
        // nothing.
        mActionbarLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mActionbarRight.setChecked(false);
                    mViewPage.setCurrentItem(0);
                    nowPage=0;
                }
            }
        });
        mActionbarRight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mActionbarLeft.setChecked(false);
                    mViewPage.setCurrentItem(1);
                    nowPage=1;
                }
            }
        });


        // Read here rather than at submit time, so requests use the values current when the view
        // was created.
        gradeId = MainApplication.getApp().getUserInfo().getGradeId();
        textbookId = MainApplication.getApp().getUserInfo().getTextbookId();

    }

    @Override
    public void onStart() {
        super.onStart();
        mActionbar.setVisibility(View.VISIBLE);
        mActionbarTittle.setVisibility(View.GONE);
        // Loads only when both lists are empty, so returning from the question screen reuses the
        // data already held. A failed load, or a reply with both lists empty, leaves the lists
        // empty, so the next start tries again.
        if(pattern.isEmpty()&&tense.isEmpty())
        loadList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mActionbar.setVisibility(View.GONE);
        mActionbarTittle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Pager adapter over a fixed pair of views. getCount always reports two pages, and
     * instantiateItem and destroyItem both map position 0 to the first list entry and any other
     * position to the second.
     */
    class MyAdapter extends PagerAdapter {

        private List<View> views;

        public MyAdapter(List<View> views) {
            this.views = views;
        }

        public int getCount() {
            return 2;
        }

        /**
         * 这个方法必须实现  如果不实现 可以尝试控制台打印的提示信息
         * */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * 此方法的作用大概是做销毁对应的view的工作
         * */
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 显示的是哪个 被销毁的就是哪个
            if (position == 0) {
                container.removeView(views.get(0));
            } else {
                container.removeView(views.get(1));
            }
        }

        /**
         * 此方法的作用大概是实例化  对应的view的工作
         * */
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == 0) {
                view = views.get(0);
                container.addView(view);
            } else {
                view = views.get(1);
                container.addView(view);
            }
            return view;
        }
    }

    /**
     * Fetches both grammar lists and disables submit until a reply arrives. On success, each
     * non-empty list replaces its adapter's data and its grid becomes that page, while an empty
     * list puts mEmpty on that page. If both are empty, the pager and button are hidden and a
     * no-data message is shown. On error, the empty view replaces the pager and showErrByTextView
     * sends the error text to empty_tv. onFinish hides the loading dialog.
     */
    private void loadList() {
        mBtn.setEnabled(false);
        showLDialog(getString(R.string.grammar_string_23));
        new ApiRequest<Grammar>("/study/specialTrain/grammarTypeList") {
            @Override
            public void onSuccess(Grammar grammar) {
                mBtn.setEnabled(true);
                mEmpty.setVisibility(View.GONE);
                mViewPage.setVisibility(View.VISIBLE);
                mBtn.setVisibility(View.VISIBLE);
                // The page list is rebuilt so its two entries match the reply; myAdapter holds
                // this same list object.
                mViewList.clear();

                if(!grammar.getPattern().isEmpty()) {
                    pattern.clear();
                    pattern.addAll(grammar.getPattern());
                    mPatterAdapter.notifyDataSetChanged();
                    mViewList.add(mPatternView);
                }else {
                    mViewList.add(mEmpty);
                }

                if (!grammar.getTense().isEmpty()) {
                    tense.clear();
                    tense.addAll(grammar.getTense());
                    mTenseAdapter.notifyDataSetChanged();
                    mViewList.add(mTenseView);
                }else {
                    mViewList.add(mEmpty);
                }

                myAdapter.notifyDataSetChanged();

                if (grammar.getPattern().isEmpty() && grammar.getTense().isEmpty()) {
                    mEmpty.setVisibility(View.VISIBLE);
                    mViewPage.setVisibility(View.GONE);
                    mBtn.setVisibility(View.GONE);

                    TextView emptyTv = (TextView) mEmpty.findViewById(R.id.empty_tv);
                    emptyTv.setText(getString(R.string.grammar_string_24));
                    hideLDialog();
                }

            }

            @Override
            protected void onError(VolleyError volleyError, ErrorType errorType, String errMsg) {
                super.onError(volleyError, errorType, errMsg);
                mEmpty.setVisibility(View.VISIBLE);
                mViewPage.setVisibility(View.GONE);
                mBtn.setVisibility(View.GONE);
            }

            @Override
            protected void onFinish() {
                hideLDialog();
            }
        }.showErrByTextView((TextView) mEmpty.findViewById(R.id.empty_tv)).get();
    }

    /**
     * Submits the visible page's choices. An empty choice list shows a toast and returns, which
     * keeps switchToQuestionsFragment from ever receiving an empty list.
     */
    @Override
    public void onClick(View v) {
        if (mViewPage.getCurrentItem()==0) {
            if (mPatterChoice.isEmpty()) {
                showToast(getString(R.string.grammar_string_25));
                return;
            }
            switchToQuestionsFragment("/study/specialTrain/patternQuestion", mPatterChoice, "patternId", "句型", true);
        } else {
            if (mTenseChoice.isEmpty()) {
                showToast(getString(R.string.grammar_string_25));
                return;
            }
            switchToQuestionsFragment("/study/specialTrain/tenseQuestion", mTenseChoice, "tenseId", "时态", true);
        }
    }

    /**
     * Joins the ids with commas and appends them as a query parameter next to grade and textbook.
     * For example, ids [3, 7] build "3,7," and the last comma is dropped, giving
     * url?gradeId=G&textbookId=T&patternId=3,7. The list must not be empty, because
     * deleteCharAt(-1) would throw.
     */
    private void switchToQuestionsFragment(String url, List<Integer> ids, String paramName, String fragmentTitle, boolean addToBackStack) {
        StringBuilder paramId = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            paramId.append(String.valueOf(ids.get(i)) + ",");
        }
        paramId.deleteCharAt(paramId.length()-1);

        mActivity.switchFragment(QuestionsFragment.newInstance(url + "?gradeId=" + gradeId + "&textbookId=" + textbookId + "&" + paramName + "=" + paramId.toString(), fragmentTitle), addToBackStack);
    }



    /**
     * Grid adapter whose cells are checkboxes bound to mPatterChoice over the shared pattern list.
     */
    private class PatternAdapter extends ArrayAdapter<Pattern> {//GridView适配器

        public PatternAdapter(Context context, List<Pattern> patternList) {
            super(context, 0, patternList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder viewHolder;
            if (convertView == null) {

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.gridview_item_text,parent, false);
                viewHolder = new GridViewHolder();
                viewHolder.title = (CheckBox) convertView.findViewById(R.id.text_git);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }
            final Pattern item = getItem(position);
            viewHolder.title.setText(item.getName());
            // A recycled checkbox still carries the listener for its previous item. That listener
            // is removed before setChecked; otherwise restoring the check mark would add or remove
            // the old item's id.
            viewHolder.title.setOnCheckedChangeListener(null);
            viewHolder.title.setChecked(mPatterChoice.contains(item.getId()));
            viewHolder.title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(buttonView.isChecked()) {
                        mPatterChoice.add(item.getId());
                    }else{
                        for(int i=0;i<mPatterChoice.size();i++) {
                            if (mPatterChoice.get(i) == item.getId()) {
                                mPatterChoice.remove(i);
                            }
                        }
                    }
                }
            });

            return convertView;
        }
        class GridViewHolder {
            CheckBox title;
        }
    }
    /**
     * Works like PatternAdapter, but over the tense list and mTenseChoice.
     */
    private class TenseAdapter extends ArrayAdapter<Tense> {//GridView适配器

        public TenseAdapter(Context context, List<Tense> tenseList) {
            super(context, 0, tenseList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder viewHolder;
            if (convertView == null) {

                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.gridview_item_text,parent, false);
                viewHolder = new GridViewHolder();
                viewHolder.title = (CheckBox) convertView.findViewById(R.id.text_git);

                convertView.setTag(viewHolder);
            }else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }
            final Tense item = getItem(position);
            viewHolder.title.setText(item.getName());
            viewHolder.title.setOnCheckedChangeListener(null);
            // The check state comes from mTenseChoice. The old listener is cleared first for the
            // same reason as in PatternAdapter.
            viewHolder.title.setChecked(mTenseChoice.contains(item.getId()));
            viewHolder.title.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(buttonView.isChecked()) {
                        mTenseChoice.add(item.getId());
                    }else{
                        for(int i=0;i<mTenseChoice.size();i++) {
                            if (mTenseChoice.get(i) == item.getId()) {
                                mTenseChoice.remove(i);
                            }
                        }
                    }
                }
            });
            return convertView;
        }
        class GridViewHolder {
            CheckBox title;
        }
    }


}
