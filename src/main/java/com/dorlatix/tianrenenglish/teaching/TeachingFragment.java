/*
 * Builds the teaching home screen from a banner image, one text list and two image grids, each
 * backed by an adapter over one of the list fields below. onCreateView finds the views and calls
 * initView to create and attach the adapters. Each onStart then clears the backing lists, refills
 * them from the resource id arrays in initData and notifies the adapters. onItemClick picks the
 * next fragment from the parent view id and the item position and opens it through
 * mActivity.switchFragment. Grid images also get a short shrink-and-restore animation on touch.
 */
package com.dorlatix.tianrenenglish.teaching;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.ui.ScrollGridView;
import com.dorlatix.tianrenenglish.utils.DpiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 教学主界面
 */
public class TeachingFragment extends BaseFragment implements View.OnTouchListener, AdapterView.OnItemClickListener{

    private ScrollGridView mGridView1;
    private ScrollGridView mGridView2;
    private ImageView mImageView;
    private ListView mListView;
    /**
     * The adapters are built over these same list objects, so clearing or adding to them here
     * changes what the list and grids show once notifyDataSetChanged is called.
     */
    private List<String> mListString = new ArrayList<String>();
    private List<Integer> mGridList1 = new ArrayList<Integer>();
    /**
     * Runs parallel to mGridList1: the text at index i is the caption for the image at index i,
     * read by MyGridAdapter1 with mText.get(position).
     */
    private List<String> mGridListText1 = new ArrayList<>();
    private List<Integer> mGridList2 = new ArrayList<Integer>();
    private MyGridAdapter1 myGridAdapter1;
    private MyGridAdapter2 myGridAdapter2;
    private MyListAdapter myListAdapter;

    /**
     * Order matters: index i becomes list position i, and onItemClick maps positions 0 to 4 to
     * SecondaryFragment.newInstance(1) to newInstance(5).
     */
    private int[] listString = {
            R.string.teaching_string_2,
            R.string.teaching_string_3,
            R.string.teaching_string_4,
            R.string.teaching_string_5,
            R.string.teaching_string_6};
    /**
     * Captions for the first grid; keep the same order and length as gridImage_1.
     */
    private int[] gridString_1 = {R.string.teaching_string_7, R.string.teaching_string_8};

    private int[] gridImage_1 = {R.drawable.image_teaching_video, R.drawable.image_teaching_data};
    /**
     * Order gives grid positions 0 to 2, which onItemClick maps to
     * SecondaryFragment.newInstance(6) to newInstance(8).
     */
    private int[] gridImage_2 = {R.mipmap.teaching_js, R.mipmap.teaching_xialingying, R.mipmap.teaching_zuixindongtai};

    /**
     * The holders scale from 1 down to 0.92 and back to 1. Every animator built in onTouch reuses
     * this one pair.
     */
    PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.92f, 1);
    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.92f, 1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        View mRootView = inflater.inflate(R.layout.fragment_teaching, container, false);
        mImageView = (ImageView) mRootView.findViewById(R.id.teaching_iv_1);
        mListView = (ListView) mRootView.findViewById(R.id.teaching_listView);
        mGridView1 = (ScrollGridView) mRootView.findViewById(R.id.teaching_gridView);
        mGridView2 = (ScrollGridView) mRootView.findViewById(R.id.teaching_gridView2);

        // Must come after the findViewById calls, since initView reads mImageView and attaches
        // adapters to the list and grids.
        initView();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle(getString(R.string.teaching_string_1));
    }

    @Override
    public void onStart() {
        super.onStart();
        //清除旧数据后重新加载
        mListString.clear();
        mGridList2.clear();
        mGridList1.clear();
        mGridListText1.clear();
        if (mListString.isEmpty() && mGridList1.isEmpty() && mGridList2.isEmpty()) {
            // initData depends on initView having already created the adapters, which onCreateView
            // ensures before onStart.
            initData();
        }

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * 初始化数据
     */
    private void initData() {
        for (int stringId : listString) {
            mListString.add(getString(stringId));
        }
        // The list is filled before this call so the ListView redraws with all five entries.
        myListAdapter.notifyDataSetChanged();
        for (int stringId : gridString_1) {
            mGridListText1.add(getString(stringId));
        }
        for (int imageId : gridImage_1) {
            mGridList1.add(imageId);
        }
        // The text and image lists are both filled before this notify, so getView never reads a
        // caption index the text list lacks.
        myGridAdapter1.notifyDataSetChanged();
        for (int imageId : gridImage_2) {
            mGridList2.add(imageId);
        }
        myGridAdapter2.notifyDataSetChanged();
    }

    /**
     * 初始化组件信息
     */
    private void initView() {
        //测量屏幕宽度
        int winWidth = DpiUtils.getWidth() - 20;
        //计算高度
        ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
        // The banner takes 5/8 of the screen width less 20, and its height keeps a 631:400 ratio.
        // For a width of 1080: winWidth is 1060, mWidth is 1060*5/8 = 662 with integer division,
        // and mHeight is 662*400/631 = 419.
        final int mWidth = winWidth * 5 / 8;
        final int mHeight = mWidth * 400 / 631;
        // Only the height is changed; the width stays as the layout defines it.
        layoutParams.height = mHeight;
        ViewGroup.LayoutParams layoutParamList = mImageView.getLayoutParams();
        layoutParamList.height = mHeight;

        //列表
        myListAdapter = new MyListAdapter(getActivity(), 0, mListString);
        mListView.setAdapter(myListAdapter);
        mListView.setOnItemClickListener(this);

        //微课制作/文档资料
        myGridAdapter1 = new MyGridAdapter1(getActivity(), 0, mGridList1, mGridListText1);
        mGridView1.setAdapter(myGridAdapter1);
        mGridView1.setOnItemClickListener(this);
        // ColorDrawable(0) is a fully transparent color, so the grid shows no pressed highlight
        // and the touch animation is the only click feedback.
        mGridView1.setSelector(new ColorDrawable(0));//设置gridView被点击时的背景为透明

        //第二个GridView
        myGridAdapter2 = new MyGridAdapter2(getActivity(), 0, mGridList2);
        mGridView2.setAdapter(myGridAdapter2);
        mGridView2.setOnItemClickListener(this);
        mGridView2.setSelector(new ColorDrawable(0));//设置gridView被点击时的背景为透明

    }

    /**
     * List及Grid条目的点击响应
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The three views share this one listener, so the parent view id tells them apart. A
        // position without a case does nothing.
        switch (parent.getId()) {
            case R.id.teaching_listView:
                switch (position) {
                    case 0:
                        mLog.e(getString(R.string.teaching_string_2));
                        mActivity.switchFragment(SecondaryFragment.newInstance(1), true);
                        break;
                    case 1:
                        mLog.e(getString(R.string.teaching_string_3));
                        mActivity.switchFragment(SecondaryFragment.newInstance(2), true);
                        break;
                    case 2:
                        mLog.e(getString(R.string.teaching_string_4));
                        mActivity.switchFragment(SecondaryFragment.newInstance(3), true);
                        break;
                    case 3:
                        mLog.e(getString(R.string.teaching_string_5));
                        mActivity.switchFragment(SecondaryFragment.newInstance(4), true);
                        break;
                    case 4:
                        mLog.e(getString(R.string.teaching_string_6));
                        mActivity.switchFragment(SecondaryFragment.newInstance(5), true);
                        break;
                }
                break;
            case R.id.teaching_gridView:
                switch (position) {
                    case 0:
                        mLog.e(getString(R.string.teaching_string_7));
                        // The fragment switches only when checkLogin(true) returns true; otherwise
                        // nothing opens.
                        if(checkLogin(true)){
                            mActivity.switchFragment(new VideoFragment(), true);
                        }
                        break;
                    case 1:
                        mLog.e(getString(R.string.teaching_string_8));
                        if(checkLogin(true)){
                            mActivity.switchFragment(new DataFragment(), true);
                        }
                        break;
                }
                break;
            case R.id.teaching_gridView2:
                switch (position) {
                    case 0:
                        mLog.e(getString(R.string.teaching_string_9));
                        mActivity.switchFragment(SecondaryFragment.newInstance(6), true);
                        break;
                    case 1:
                        mLog.e(getString(R.string.teaching_string_10));
                        mActivity.switchFragment(SecondaryFragment.newInstance(7), true);
                        break;
                    case 2:
                        mLog.e(getString(R.string.teaching_string_6));
                        mActivity.switchFragment(SecondaryFragment.newInstance(8), true);
                        break;
                }
                break;
        }
    }

    /**
     * 对每个Item的的触摸响应
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN starts an animation. Each press starts a new 200 ms animator on the
        // touched view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(200).start();
                break;
        }
        // Returning false leaves the touch unconsumed, so the view's own touch handling still runs
        // after the animation starts.
        return false;
    }

    /**
     * GridView1的列表控件
     */
    class ViewHolder1 {
        ImageView iv;
        TextView tv;
    }

    /**
     * GridView2的列表控件
     */
    class ViewHolder2 {
        ImageView iv;
    }

    /**
     * ListView的列表控件
     */
    class ViewHolder {
        TextView tv;
    }

    /**
     * LISTVIEW的适配器
     */
    private class MyListAdapter extends ArrayAdapter<String> {

        public MyListAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is created once per inflated row and then found again through getTag when
            // a row view is recycled.
            ViewHolder mViewHolder;

            if (convertView == null) {
                mViewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.teaching_list_tv, parent, false);
                mViewHolder.tv = (TextView) convertView.findViewById(R.id.tlt_tv);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            // getItem reads from mListString, the list passed to the constructor.
            String tvString = getItem(position);
            mViewHolder.tv.setText(tvString);
            return convertView;
        }
    }

    /**
     * GRIDVIEW1的适配器，数据加载
     */
    private class MyGridAdapter1 extends ArrayAdapter<Integer> {
        List<String> mText;
        public MyGridAdapter1(Context context, int resource, List<Integer> objects, List<String> tvString) {
            super(context, resource, objects);
            // Keeps a reference to the caption list, not a copy, so text added later in initData
            // is visible here.
            mText = tvString;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder1 mViewHolder1;

            if (convertView == null) {
                mViewHolder1 = new ViewHolder1();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.teaching_gridlist1, parent, false);
                mViewHolder1.iv = (ImageView) convertView.findViewById(R.id.tg_iv);
                mViewHolder1.tv = (TextView) convertView.findViewById(R.id.tg_tv);
                convertView.setTag(mViewHolder1);
            } else {
                mViewHolder1 = (ViewHolder1) convertView.getTag();
            }

            Integer ivId = getItem(position);
            // The size is recomputed on every getView call. For a width of 1080, para.width is
            // (1080-30)/2 = 525 and para.height is 525/4*3 = 131*3 = 393, because the division
            // happens before the multiply.
            int winWidth = DpiUtils.getWidth();
            ViewGroup.LayoutParams para = mViewHolder1.iv.getLayoutParams();
            para.width = (winWidth - 30) / 2;
            para.height = para.width / 4 * 3;
            mViewHolder1.iv.setLayoutParams(para);
            mViewHolder1.iv.setImageResource(ivId);
            // The fragment is the touch listener for each image, so every press plays the scale
            // animation from onTouch.
            mViewHolder1.iv.setOnTouchListener(TeachingFragment.this);
            // Assumes the caption list is at least as long as the image list; initData fills both
            // from arrays of equal length.
            mViewHolder1.tv.setText(mText.get(position));

            return convertView;

        }
    }

    private class MyGridAdapter2 extends ArrayAdapter<Integer> {
        public MyGridAdapter2(Context context, int resource, List<Integer> objects) {
            super(context, resource, objects);
        }

        @Override
        public int getCount() {
            // Returns the size of mGridList2, so the grid shows one cell per image id added in
            // initData.
            return super.getCount();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 mViewHolder2;

            if (convertView == null) {
                mViewHolder2 = new ViewHolder2();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.teaching_gridlist2, parent, false);
                mViewHolder2.iv = (ImageView) convertView.findViewById(R.id.tg_iv2);
                convertView.setTag(mViewHolder2);
            } else {

                // Recycled item views carry their holder in the tag set when they were first
                // inflated.
                mViewHolder2 = (ViewHolder2) convertView.getTag();
            }
            Integer ivId = getItem(position);
            mViewHolder2.iv.setImageResource(ivId);
            mViewHolder2.iv.setOnTouchListener(TeachingFragment.this);
            // FIT_XY stretches each image to fill the view bounds and ignores its aspect ratio.
            mViewHolder2.iv.setScaleType(ImageView.ScaleType.FIT_XY);

            return convertView;
        }
    }
}
