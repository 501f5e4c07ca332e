/*
 * A fragment for the learning-course screen: a banner scaled to 3:1, a two-column grid of project
 * tiles, and a daily sentence loaded over the network. While building the view it also asks for
 * storage permission on Android M and above. Each grid tile uses the fragment as both touch and
 * click listener. A touch plays a short press-scale animation and returns false, so the click
 * still arrives. The click then branches on the Project stored in the tile's tag: two entries open
 * training fragments after a login check, and the other two only show a toast.
 */
package com.dorlatix.tianrenenglish.learning;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.DataSentence;
import com.dorlatix.tianrenenglish.entity.Project;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;
import com.dorlatix.tianrenenglish.learning.specifictraining.SpecificTrainingFragment;
import com.dorlatix.tianrenenglish.learning.synchronoustraining.SynchronousTrainingFragment;

/**
 * function：学习课程
 */
public class LearningCourseFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int CODE_PERMISSION = 103; 
    private View mRootView;
    /**
     * Kept as a field because the asynchronous sentence response writes into it after init
     * returns.
     */
    private TextView mDaySentenceTV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_learningcourse,container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("学习课程");
    }

    public void init(){
        ImageView mTopImageView = (ImageView) mRootView.findViewById(R.id.iv_learning_course_banner);
        GridView mGridView = (GridView) mRootView.findViewById(R.id.fragment_learningcourse_gridview);
        ScrollView mScrollView = (ScrollView) mRootView.findViewById(R.id.fragment_learningcourse_scrollview);
        mDaySentenceTV = (TextView) mRootView.findViewById(R.id.fragment_learningcourse_sentence);
        //为顶部图片设置图片高度，顶部图片按照3:1的大小比例展示图片
        ViewGroup.LayoutParams layoutParams  =  mTopImageView.getLayoutParams();
        // Banner width follows the display width; e.g. 1080 px wide gives a height of 360.
        layoutParams.width  =  mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.height  =  layoutParams.width /3;
        mTopImageView.setLayoutParams(layoutParams);

        GridViewAdapter mGridAdapter = new GridViewAdapter(getActivity());
        mGridView.setAdapter(mGridAdapter);
        // Moves the scroll view back to its top.
        mScrollView.smoothScrollTo(0,0);// 将scrollview滚到顶部
        loadDaySentence();
        //申请读写权限
        checkPermission();
    }
    
    private void checkPermission(){
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // Runtime permission requests exist only from Android M; below it nothing is
            // requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mLog.e("设置权限---> Manifest.permission.READ_EXTERNAL_STORAGE");
                // Requests read and write together under CODE_PERMISSION.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},CODE_PERMISSION);
            }
        }else {
            mLog.e("已有权限 - Manifest.permission.READ_EXTERNAL_STORAGE");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CODE_PERMISSION) {
            // 请求被中断时结果数组可能为空
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLog.e("设置权限 - ing");
            } else {
                showLongToast("没有授予开启读写系统文件权限将可能使部分功能失效!");
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX",1f,0.92f,1f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY",1f,0.92f,1f);
                // Shrinks the tile to 92% and back over 200 ms as press feedback.
                ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(200).start();
                break;
        }
        // Returning false leaves the event unconsumed, so the click listener still fires.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Tiles carry their Project in the tag, set in getView; views without a tag are ignored.
        Object tag = v.getTag();
        if (tag != null){
            Project item = (Project) tag;
            // Branches on the Project's position code; codes outside 1011 to 1014 do nothing.
            switch (item.getPosition()) {
                case 1011:
                    mLog.i("同步训练");
                    // checkLogin(true) gates navigation; the fragment is switched only when it
                    // returns true.
                    if (checkLogin(true)){ //登录后才能使用此功能
                        mActivity.switchFragment(new SynchronousTrainingFragment(),true);
                    }
                    break;
                case 1012:
                    mLog.i("专项训练");
                    if (checkLogin(true)){ //登录后才能使用此功能
                        mActivity.switchFragment(new SpecificTrainingFragment(),true);
                    }
                    break;
                case 1013:
                    mLog.i("综合训练");
                    showToast("该功能暂未推出，敬请期待！");
                    break;
                case 1014:
                    mLog.i("考前备战");
                    showToast("该功能暂未推出，敬请期待！");
                    break;
            }
        }
    }

    public void loadDaySentence(){
        // get() sends the request. On success the sentence content and note appear on two lines.
        new ApiRequest<DataSentence>("http://open.iciba.com/dsapi") {
            @Override
            protected void onSuccess(DataSentence dataSentence) {
                mDaySentenceTV.setText(dataSentence.getContent()+ "\n"+ dataSentence.getNote());
            }

            @Override
            protected void onError(VolleyError volleyError) {                
            }
        }.get();
    }


    //学习课程宫格适配器
    private class GridViewAdapter extends ArrayAdapter<Project> {
        public GridViewAdapter(Context context) {
            // Resource id 0 because getView inflates its own item layout; the items come from
            // Project.getLearningData().
            super(context, 0, Project.getLearningData());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder viewHolder;
            // Recycled views reuse the holder stored in their tag, so the lookup runs only on
            // first inflate.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.
                        learning_gridview_item, null);
                viewHolder = new GridViewHolder();
                viewHolder.image = (ImageView) convertView.findViewById(R.id.learningcourse_gridview_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }
            Project project = getItem(position);
            // 根据屏幕宽度动态调整图片的高和宽
            ViewGroup.LayoutParams layoutParams  =  viewHolder.image.getLayoutParams();
            // Each tile gets half the width that remains after 32 px; e.g. 1080 gives (1080-32)/2
            // = 524 wide and 524*3/4 = 393 high.
            layoutParams.width  =  ( mActivity.getWindow().getWindowManager().getDefaultDisplay().getWidth()-32 ) / 2;
            layoutParams.height  =  layoutParams.width*3 /4; //图片的宽： 高 = 4 ： 3
            viewHolder.image.setLayoutParams(layoutParams);
            viewHolder.image.setImageResource(project.getIamgeId());
            // onClick reads this Project back from the image's tag to choose the action.
            viewHolder.image.setTag(project);
            viewHolder.image.setOnTouchListener(LearningCourseFragment.this);
            viewHolder.image.setOnClickListener(LearningCourseFragment.this);
            return convertView;
        }

        class GridViewHolder {
            ImageView image;

        }
    }

}
