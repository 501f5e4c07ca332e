/*
 * Shows the special-training menu: a banner scaled to the screen width and two grids of Project
 * entries, with each tile image tagged with its Project. Touching a tile plays a short press
 * animation. Clicking it routes on the project's position code to a question list, to the
 * vocabulary or grammar pickers, or to a toast. Every route except the toast goes through
 * checkLogin(true) first, and the question URLs carry the grade and textbook ids read in init.
 */
package com.dorlatix.tianrenenglish.learning.specifictraining;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Project;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.learning.practice.QuestionsFragment;

public class SpecificTrainingFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener {
    private View mRootView;
    private ImageView mImageView;


    /**
     * Read in init when the view is built and placed into each question URL at click time.
     */
    private int gradeId;
    private int textbookId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_specific_training, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("专项训练");
    }

    /**
     * Must run after mRootView is inflated, since every lookup here goes through it.
     */
    public void init() {
        mImageView = (ImageView) mRootView.findViewById(R.id.iv_specific_training_banner);
        ViewGroup.LayoutParams para;
        // The banner keeps a 3:1 ratio, so a 1080-pixel-wide display gives a 1080 × 360 banner.
        para = mImageView.getLayoutParams();
        para.width = mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        para.height = para.width / 3;
        mImageView.setLayoutParams(para);
        GridView mGridView1 = (GridView) mRootView.findViewById(R.id.fragment_specific_gridview1);
        GridView mGridView2 = (GridView) mRootView.findViewById(R.id.fragment_specific_gridview2);

        GridView1Adapter mGridAdapter1 = new GridView1Adapter(getActivity());
        mGridView1.setAdapter(mGridAdapter1);
        GridView2Adapter mGridAdapter2 = new GridView2Adapter(getActivity());
        mGridView2.setAdapter(mGridAdapter2);
        gradeId = MainApplication.getApp().getUserInfo().getGradeId();
        textbookId = MainApplication.getApp().getUserInfo().getTextbookId();
    }

    /**
     * Both adapters share one cell layout and one wiring and differ only in the Project list they
     * show. The image carries the tag and listeners, not the whole cell, so only taps on the image
     * navigate.
     */
    private class GridView2Adapter extends ArrayAdapter<Project> {
        public GridView2Adapter(Context context) {
            super(context, 0, Project.getSpecificTraining2Data());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder viewHolder;
            if (convertView == null) {
                // Inflated with no parent, so the inflater does not apply the cell layout's root
                // layout params.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.specifictrraning_gridview_item, null);
                viewHolder = new GridViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.specifictranning_gridview_image);
                viewHolder.title = (TextView) convertView.findViewById(R.id.specifictranning_gridview_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }
            Project project=getItem(position);
            viewHolder.image.setImageResource(project.getIamgeId());
            viewHolder.title.setText(""+project.getTitle());
            // The tag is how onClick learns which Project was tapped; recycled cells receive the
            // new item's tag here.
            viewHolder.image.setTag(project);
            viewHolder.image.setOnTouchListener(SpecificTrainingFragment.this);
            viewHolder.image.setOnClickListener(SpecificTrainingFragment.this);
            return convertView;
        }

        class GridViewHolder {
            ImageView image;
            TextView title;
        }
    }
    /**
     * Works like GridView2Adapter, but over the first data set.
     */
    private class GridView1Adapter extends ArrayAdapter<Project> {
        public GridView1Adapter(Context context) {
            super(context, 0, Project.getSpecificTraining1Data());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.specifictrraning_gridview_item, null);
                viewHolder = new GridViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.specifictranning_gridview_image);
                viewHolder.title = (TextView) convertView.findViewById(R.id.specifictranning_gridview_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }
            Project project=getItem(position);
            viewHolder.title.setText(""+project.getTitle());
            viewHolder.image.setImageResource(project.getIamgeId());
            viewHolder.image.setTag(project);
            viewHolder.image.setOnTouchListener(SpecificTrainingFragment.this);
            viewHolder.image.setOnClickListener(SpecificTrainingFragment.this);
            return convertView;
        }

        class GridViewHolder {
            ImageView image;
            TextView title;
        }
    }

    /**
     * On press, scales the view down to 92% and back over 200 ms. Returning false leaves the event
     * unconsumed, so the click listener still fires.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PropertyValuesHolder pvhX=PropertyValuesHolder.ofFloat("scaleX",1f,0.92f,1f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.92f, 1f);
                ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(200).start();
                break;

        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored; tagged views are the grid images, whose tag is their
        // Project.
        Object tag = v.getTag();
        if (tag==null)
            return;
            Project item= (Project) tag;
        // Routes on the Project's position code rather than its grid index, so the same code works
        // from either grid. A code with no case does nothing.
        switch (item.getPosition()) {
            case 10121:// 语音
               mLog.i("语音");
                switchToQuestionsFragment("/study/specialTrain/voiceQuestion" + "?gradeId=" + gradeId + "&textbookId=" + textbookId, "语音");
                break;
            case 10122://词汇
                mLog.i("词汇");
                // The vocabulary and grammar pickers are pushed onto the back stack only when
                // checkLogin(true) passes.
                if (checkLogin(true)) {
                    mActivity.switchFragment(new VocabularyTrainingFragment(), true);
                }
                break;
            case 10123://语法
               mLog.i("语法");
                if (checkLogin(true)) {
                    mActivity.switchFragment(new GrammarTrainingFragment(), true);
                }
                break;
            case 10124://听
               mLog.i("听");
                switchToQuestionsFragment("/study/specialTrain/listenQuestion" + "?gradeId=" + gradeId + "&textbookId=" + textbookId, "听");
                break;
            case 10125://说
                mLog.i("说");
                // Speaking has no screen here; only a toast is shown, with no login check.
                showToast(getString(R.string.grammar_string_39));
                break;
            case 10126://读
                mLog.i("读");
                switchToQuestionsFragment("/study/specialTrain/readingQuestion?" + "gradeId=" + gradeId + "&textbookId=" + textbookId, "阅读理解");
                break;
            case 10127://写作
               mLog.i("写");
                switchToQuestionsFragment("/study/specialTrain/writingQuestion?" + "gradeId=" + gradeId + "&textbookId=" + textbookId, "写作");
                break;
            case 10128://译
                mLog.i("译");
                switchToQuestionsFragment("/study/specialTrain/translationQuestion?" + "gradeId=" + gradeId + "&textbookId=" + textbookId, "句子翻译");
                break;

        }
    }

    /**
     * Every caller in this class uses this overload, so question screens are always added to the
     * back stack.
     */
    private void switchToQuestionsFragment(String url, String fragmentTitle) {
        switchToQuestionsFragment(url, fragmentTitle, true);
    }

    /**
     * Opens the question list only when checkLogin(true) passes. The URL already holds its full
     * query string.
     */
    private void switchToQuestionsFragment(String url, String fragmentTitle, boolean addToBackStack) {
        if (checkLogin(true)) {
            mActivity.switchFragment(QuestionsFragment.newInstance(url, fragmentTitle), addToBackStack);
        }

    }
}
