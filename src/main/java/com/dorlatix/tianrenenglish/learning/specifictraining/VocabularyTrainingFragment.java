/*
 * Lets the learner pick one or more word categories for vocabulary practice and then opens a
 * question screen for them. When the fragment starts with no categories held, it fetches them for
 * the user's grade and textbook and shows each one as a check box in a grid. An empty reply or an
 * error swaps the grid and the commit button for an empty view. Ticking and unticking boxes keeps
 * a list of chosen category ids current, and the commit button joins those ids into the query of
 * the question request handed to QuestionsFragment.
 */
package com.dorlatix.tianrenenglish.learning.specifictraining;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.WordType;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;
import com.dorlatix.tianrenenglish.frame.ui.ScrollGridView;
import com.dorlatix.tianrenenglish.learning.practice.QuestionsFragment;

import java.util.ArrayList;
import java.util.List;

public class VocabularyTrainingFragment extends BaseFragment implements
        View.OnClickListener {

    private GridViewAdapter myGridViewAdapter;
    private TextView mTextView;
    /**
     * Ids of the ticked categories, in the order they were ticked. The check box listeners in the
     * adapter write it, and onClick reads it to build the request.
     */
    private List<Integer> mChoice = new ArrayList<Integer>();
    /**
     * Backing list of the grid adapter. loadList refills it in place, so the adapter shows the new
     * items after notifyDataSetChanged.
     */
    private List<WordType> mWordTypeList = new ArrayList<WordType>();
    private View mEmpty;
    private View mScrollView;

    /**
     * Both are read from the current user's info in onActivityCreated. That runs before onStart,
     * so they are set by the time loadList sends them.
     */
    private int gradeId;
    private int textbookId;// 存储年级和课本Id

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle(getString(R.string.grammar_string_16));
        gradeId = MainApplication.getApp().getUserInfo().getGradeId();
        textbookId = MainApplication.getApp().getUserInfo().getTextbookId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mRootView = inflater.inflate(R.layout.vocabularytrainingfragment,
                container, false);
        mEmpty = mRootView.findViewById(R.id.vf_empty);
        mScrollView = mRootView.findViewById(R.id.vf_scrollview);
        // The empty view starts hidden. Only loadList shows it, for an empty reply or a failed
        // request.
        mEmpty.setVisibility(View.GONE);
        ScrollGridView mScrollGridView = (ScrollGridView) mRootView
                .findViewById(R.id.vtf_choice_list);
        mTextView = (TextView) mRootView.findViewById(R.id.vtf_commit_tv);
        mTextView.setOnClickListener(this);
        myGridViewAdapter = new GridViewAdapter(getActivity(),
                R.layout.gridview_item_text, mWordTypeList);
        mScrollGridView.setAdapter(myGridViewAdapter);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only when nothing is held yet. A later onStart on the same instance therefore
        // keeps the loaded categories and the ticks in mChoice instead of fetching again.
        if (mWordTypeList.isEmpty()) {
            loadList();
        }
    }

    private void loadList() {
        // Commit stays disabled until a non-empty list arrives, so it cannot be pressed while the
        // request is pending.
        mTextView.setEnabled(false);
        showLDialog(getString(R.string.grammar_string_26));
        new ApiRequest<List<WordType>>("/study/specialTrain/wordTypeList") {
            @Override
            public void onSuccess(List<WordType> data) {
                // A non-empty reply replaces the categories and brings back the grid and commit
                // button, which an earlier empty or failed load may have hidden.
                if (!data.isEmpty()) {
                    mWordTypeList.clear();
                    mWordTypeList.addAll(data);
                    myGridViewAdapter.notifyDataSetChanged();
                    mTextView.setEnabled(true);
                    mEmpty.setVisibility(View.GONE);
                    mScrollView.setVisibility(View.VISIBLE);
                    mTextView.setVisibility(View.VISIBLE);
                } else {
                    mEmpty.setVisibility(View.VISIBLE);
                    TextView emptyTv = (TextView) mEmpty.findViewById(R.id.empty_tv);
                    emptyTv.setText(getString(R.string.grammar_string_27));
                    mScrollView.setVisibility(View.GONE);
                    VocabularyTrainingFragment.this.mTextView
                            .setVisibility(View.GONE);
                }
            }

            // On failure the grid and commit button are hidden and the empty view is shown. Its
            // text view is also passed to showErrByTextView below.
            @Override
            protected void onError(VolleyError error, ErrorType type, String msg) {
                super.onError(error, type, msg);
                mEmpty.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
                mTextView.setVisibility(View.GONE);
            }

            // Closes the loading dialog opened at the start of loadList.
            @Override
            protected void onFinish() {
                hideLDialog();
            }
        }.showErrByTextView((TextView) mEmpty.findViewById(R.id.empty_tv))
                .addParam("gradeId", gradeId)
                .addParam("textbookId", textbookId).get();
    }

    @Override
    public void onClick(View v) {
        // With nothing ticked, only a toast is shown and the screen does not change.
        if (mChoice.isEmpty()) {
            showToast(getString(R.string.grammar_string_25));
        } else {
            // Joins the ids with commas, then drops the trailing comma: ticks on ids 3 then 7 make
            // the builder hold "3,7," and then "3,7". mChoice is non-empty in this branch, so
            // there is always a comma to delete.
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < mChoice.size(); i++) {
                stringBuilder.append(mChoice.get(i) + ",");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            // All ids go into a single wordTypeId parameter. With grade 5 and textbook 2, the path
            // ends in "?gradeId=5&textbookId=2&wordTypeId=3,7".
            String url = "/study/specialTrain/wordQuestion" + "?gradeId="
                    + gradeId + "&textbookId=" + textbookId + "&wordTypeId="
                    + stringBuilder.toString();
            mActivity.switchFragment(QuestionsFragment.newInstance(url, "词汇"),
                    true);
        }
    }

    /**
     * Grid adapter over mWordTypeList that draws each category as a check box and mirrors its
     * ticked state into mChoice.
     */
    private class GridViewAdapter extends ArrayAdapter<WordType> {
        private int layoutId;

        public GridViewAdapter(Context context, int resource, List<WordType> item) {
            super(context, resource, item);
            layoutId = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(this.getContext()).inflate(layoutId, null);
                viewHolder.title = (CheckBox) convertView.findViewById(R.id.text_git);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final WordType wordType = getItem(position);
            viewHolder.title.setText(wordType.getName());
            // The listener is removed before the box is reset because a recycled view still
            // carries the listener of the category it showed before. Without this, setChecked
            // would add or remove that earlier category's id in mChoice.
            viewHolder.title.setOnCheckedChangeListener(null);
            viewHolder.title.setChecked(false);
            // The ticked state is rebuilt from mChoice rather than kept in the view, so ticks
            // survive scrolling and view reuse.
            for (int i = 0; i < mChoice.size(); i++) {
                if (mChoice.get(i) == wordType.getId()) {
                    viewHolder.title.setChecked(true);
                }
            }
            viewHolder.title
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Ticking appends this category's id to mChoice. Unticking scans
                            // mChoice and removes the entry equal to this category's id.
                            if (buttonView.isChecked()) {
                                mChoice.add(wordType.getId());
                            } else {
                                for (int i = 0; i < mChoice.size(); i++) {
                                    if (mChoice.get(i) == wordType.getId()) {
                                        mChoice.remove(i);
                                    }
                                }
                            }
                        }
                    });

            return convertView;
        }

    }

    /**
     * Caches the row's check box on the row view via setTag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        CheckBox title;
    }

}
