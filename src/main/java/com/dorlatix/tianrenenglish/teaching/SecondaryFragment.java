/*
 * Shows one paged list of teaching items; an integer marking passed to newInstance chooses the
 * list's endpoint, title, row layout and touch effects. onCreateView builds the view,
 * onActivityCreated maps the marking to a title and a request path, and onStart fetches page 1
 * when nothing is held yet. The first fetch, pull-to-refresh and load-more all go through
 * loadData, which requests mNowPage and puts the results into mResponseList, the same list the
 * adapter reads. The list and the paging fields outlive the view, so a rebuilt view shows the
 * loaded items again without a new request. Tapping a row opens DetailsFragment, and some markings
 * also animate rows on touch.
 */
package com.dorlatix.tianrenenglish.teaching;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.TeachingList;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;
import com.dorlatix.tianrenenglish.frame.ui.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener: the XListView calls it for load-more, the list calls it for
 * item clicks (except with marking 3), and rows built for markings 4, 6 and 7 send it their touch
 * events.
 */
public class SecondaryFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnTouchListener, XListView.IXListViewListener {
    // 界面种类标记
    private static final String MARKING = "marking";
    /**
     * Type codes for loadData: 1 shows the loading dialog and 2 restarts from page 1. onLoadMore
     * passes 3, which does neither.
     */
    private static final int TYPE_OF_LOAD_MORE = 1;
    private static final int TYPE_OF_ON_REFRESH = 2;
    // UI组件
    private SwipeRefreshLayout mRefresh;
    private XListView mListView;
    private MyListAdapter myListAdapter;
    private View mEmpty;

    /**
     * Set once in onCreate from the arguments and read throughout. It stays 0 if no arguments were
     * given, and 0 matches no case in onActivityCreated.
     */
    private int mMarking; // 页面标记
    /**
     * Null until onActivityCreated sets it. onStart, the first caller of loadData, runs after
     * onActivityCreated in the fragment lifecycle.
     */
    private String mNetWorkPath; // 网络地址

    /**
     * The adapter is built on this same list, so rows change by adding to or clearing it and then
     * calling notifyDataSetChanged. It outlives the view, which lets onStart skip reloading.
     */
    private List<TeachingList> mResponseList = new ArrayList<>(); // 数据源
    /**
     * Stays 0 until page 1 arrives and its first item's remark gives the count. onCreateView
     * treats 0 as unknown and leaves load-more enabled.
     */
    private int mTotalPage = 0;
    /**
     * The 1-based page sent as pageNumber. onLoadMore raises it before a request, and a refresh
     * resets it to 1.
     */
    private int mNowPage = 1;

    /**
     * Shared value holders for the touch animations: a slide right by 200 px and back, used for
     * marking 7.
     */
    PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX",
            0f, 200f, 0f);
    /**
     * Scale to 110% and back on both axes, used for markings 4 and 6.
     */
    PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 1f);
    PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 1f);

    /**
     * Stores the marking in the arguments bundle so it survives recreation of the fragment by the
     * system; onCreate reads it back.
     */
    public static SecondaryFragment newInstance(int marking) {
        SecondaryFragment fragment = new SecondaryFragment();
        Bundle args = new Bundle();
        args.putInt(MARKING, marking);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMarking = getArguments().getInt(MARKING);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_secondary, container, false);
        mRefresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.fs_refresh);
        mRefresh.setColorSchemeResources(R.color.theme_color);
        // A swipe runs a refresh. The spinner is stopped in onSuccess or onError.
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(TYPE_OF_ON_REFRESH);
            }
        });
        // Hidden at first. It is shown only when page 1 comes back empty, or when a request fails
        // while no items are held.
        mEmpty = mRootView.findViewById(R.id.fs_empty);
        mEmpty.setVisibility(View.GONE);
        myListAdapter = new MyListAdapter(mResponseList);
        mListView = (XListView) mRootView.findViewById(R.id.sf_listView);
        mListView.setXListViewListener(this);
        // If the view is rebuilt after every page is loaded, for example 3 of 3, load-more stays
        // off. While mTotalPage is still 0 it is turned on.
        if (mNowPage == mTotalPage && mTotalPage != 0)
            mListView.setPullLoadEnable(false);
        else
            mListView.setPullLoadEnable(true);
        mListView.setAdapter(myListAdapter);
        // An empty list hides the XListView until onSuccess makes it visible.
        if (mResponseList.isEmpty())
            mListView.setVisibility(View.GONE);
        // A transparent selector for markings whose rows set their own backgrounds, so the list's
        // default press highlight does not show over them.
        if (mMarking == 6 || mMarking == 4 || mMarking == 7 || mMarking == 3)
            mListView.setSelector(new ColorDrawable(0));
        // Marking 3 rows open details through a click listener on the title in initViewType5
        // instead.
        if (mMarking != 3)
            mListView.setOnItemClickListener(this);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each marking sets a title and a request path. Markings 5 and 8 share a title but use
        // different paths, and any other value leaves the path null.
        switch (mMarking) {
            case 1:
                mActivity.setTitle(getString(R.string.teaching_string_2));
                mNetWorkPath = "/teaching/science/teaching";
                break;
            case 2:
                mActivity.setTitle(getString(R.string.teaching_string_3));
                mNetWorkPath = "/teaching/award/train";
                break;
            case 3:
                mActivity.setTitle(getString(R.string.teaching_string_4));
                mNetWorkPath = "/teaching/internation/chat";
                break;
            case 4:
                mActivity.setTitle(getString(R.string.teaching_string_5));
                mNetWorkPath = "/teaching/resource/platform";
                break;
            case 5:
                mActivity.setTitle(getString(R.string.teaching_string_6));
                mNetWorkPath = "/teaching/new/dynamic";
                break;
            case 6:
                mActivity.setTitle(getString(R.string.teaching_string_9));
                mNetWorkPath = "/teaching/competition";
                break;
            case 7:
                mActivity.setTitle(getString(R.string.teaching_string_10));
                mNetWorkPath = "/teaching/summer";
                break;
            case 8:
                mActivity.setTitle(getString(R.string.teaching_string_6));
                mNetWorkPath = "/teaching/new/student";
                break;
            default:
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetches only when nothing is held, so coming back to this fragment keeps the pages
        // already loaded instead of starting again at page 1.
        if (mResponseList.isEmpty()) {
            loadData(TYPE_OF_LOAD_MORE);
        }
    }

    private void loadData(final int type) {
        // The page shown before this request; a failed request puts it back, so neither a refresh
        // nor a load more that fails moves the paging on.
        final int lastPage = type == 3 ? mNowPage - 1 : mNowPage;
        // Only this type shows the blocking dialog. A refresh relies on the swipe spinner, and
        // type 3 relies on the list's load-more state, which stopLoadMore ends.
        if (type == TYPE_OF_LOAD_MORE) {
            showLDialog();
        } else if (type == TYPE_OF_ON_REFRESH) {
            // A refresh starts again from page 1. The old items are only cleared in onSuccess, so
            // they stay on screen, with their page number, if the request fails.
            mNowPage = 1;
        }
        // The request is built, given the current mNowPage as pageNumber and sent in one chain.
        // The callbacks run later and read the fields as they are at that time.
        new ApiRequest<ArrayList<TeachingList>>(mNetWorkPath) {
            @Override
            protected void onSuccess(ArrayList<TeachingList> teachingList) {
                // A refresh replaces the items rather than adding to them, so page 1 never appears
                // twice.
                if (type == TYPE_OF_ON_REFRESH) {
                    mResponseList.clear();
                }
                if (!teachingList.isEmpty()) {
                    mListView.setVisibility(View.VISIBLE);
                    mResponseList.addAll(teachingList);
                    myListAdapter.notifyDataSetChanged();
                    // Only page 1 sets the total, so every refresh works it out again and later
                    // pages leave it alone.
                    if (mNowPage == 1) {
                        // the first item's remark carries the total item count, 10 items per page
                        mTotalPage = (teachingList.get(0)).getRemark() / 10;
                        // Rounds up. A remark of 25 gives 25 / 10 = 2 and the remainder 5 adds
                        // one, so 3 pages. A remark of 20 gives exactly 2.
                        if ((teachingList.get(0)).getRemark() % 10 != 0)
                            mTotalPage++;
                    }
                    // With 3 pages, load-more stays on after pages 1 and 2 are added and turns off
                    // once page 3 has been added.
                    if (mNowPage == mTotalPage) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                } else {
                    // An empty page 1 means there are no items, so the empty view shows its
                    // no-content text. An empty later page only ends paging.
                    if (mNowPage == 1) {
                        mListView.setVisibility(View.GONE);
                        mEmpty.setVisibility(View.VISIBLE);
                        ((TextView) mEmpty.findViewById(R.id.empty_tv)).setText(getString(R.string.teaching_string_12));
                    } else
                        mListView.setPullLoadEnable(false);
                }
                // Ends every loading indicator, whichever request type started it.
                mListView.stopLoadMore();
                hideLDialog();
                mRefresh.setRefreshing(false);
            }


            @Override
            protected void onError(VolleyError volleyError, ErrorType errorType, String errMsg) {
                super.onError(volleyError, errorType, errMsg);
                // With nothing loaded, the refresh layout is hidden as well, leaving only the
                // error text in the empty view. With items held they stay on screen and only a
                // toast appears.
                if (mResponseList.isEmpty()) {
                    mRefresh.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mEmpty.setVisibility(View.VISIBLE);
                    ((TextView) mEmpty.findViewById(R.id.empty_tv)).setText(getString(R.string.grammar_string_20));
                } else
                    showToast(getString(R.string.grammar_string_20));
                // Example: a load-more from page 2 raised mNowPage to 3 and lastPage is 2. A
                // failure puts it back to 2, so the next pull asks for page 3 again.
                mNowPage = lastPage;
                mListView.stopLoadMore();
                mRefresh.setRefreshing(false);
            }

            @Override
            protected void onFinish() {
                // This covers the error path; onSuccess also hides the dialog itself.
                hideLDialog();
            }
        }.showErrByToast(getActivity()).addParam("pageNumber", mNowPage).get();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hands the tapped item, the marking and the row position to a new DetailsFragment.
        mActivity.switchFragment(DetailsFragment.newInstance(mResponseList.get(position), mMarking, position), true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only rows from markings 4, 6 and 7 register this listener, so one of the three branches
        // below always applies.
        View changeView = null;
        if (mMarking == 7) {
            // For marking 7, v is the news_left_layout that initViewType2 registered, so only that
            // inner layout slides.
            ObjectAnimator.ofPropertyValuesHolder(v, translationX).setDuration(600).start();
        } else {
            if (mMarking == 6) {
                // The contest row itself is registered, so its holder tag gives the inner
                // background view to scale.
                changeView = ((ViewHolder) v.getTag()).mItemBc;
            } else if (mMarking == 4) {
                changeView = v;
            }
            ObjectAnimator.ofPropertyValuesHolder(changeView, pvhX, pvhY).setDuration(600).start();
        }
        // Returning false leaves the event unconsumed, so the list still handles the press and the
        // item click. Each touch event, moves included, starts a new 600 ms animation.
        return false;
    }

    /**
     * One holder type serves every layout. Each initViewType fills only the fields its own layout
     * has and stores the holder as the row's tag for reuse.
     */
    public class ViewHolder {
        TextView mTittleTv;
        TextView mTimeTv;
        TextView mContent;
        ImageView mIv1, mIv2;
        View mItemBc;
    }


    @Override
    public void onLoadMore() {
        // Moves to the next page before loading. If the request fails, loadData's lastPage puts it
        // back.
        mNowPage++;
        loadData(3);
    }


    private class MyListAdapter extends AnimListViewAdapter<TeachingList> {
        /**
         * 构造器
         *
         * @param objects 数据源
         */
        public MyListAdapter(List<TeachingList> objects) {
            // Resource id 0, since getView inflates its own layouts. The list passed in is
            // mResponseList itself.
            super(getActivity(), 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The marking picks one row builder for the whole list. Markings 1 and 2 get plain
            // title rows, 3 title rows with their own click, 4 coloured cards, 5, 7 and 8 news
            // rows, and 6 contest rows.
            if (mMarking == 1 || mMarking == 2) {
                convertView = initViewType1(position, convertView);
            } else if (mMarking == 3) {
                convertView = initViewType5(position, convertView);
            } else if (mMarking == 4) {
                convertView = initViewType4(position, convertView);
            } else if (mMarking == 5 || mMarking == 7
                    || mMarking == 8) {
                convertView = initViewType2(position, convertView);
            } else if (mMarking == 6) {
                convertView = initViewType3(position, convertView);
            }
            return convertView;
        }

        private View initViewType5(final int position, View convertView) {
            ViewHolder viewHolder = null;
            // A new row is inflated and its holder stored as the tag. A recycled row reuses the
            // views stored in its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.type2_item_layout, null);
                viewHolder.mTittleTv = (TextView) convertView.findViewById(R.id.til_tittle);
                viewHolder.mTimeTv = (TextView) convertView.findViewById(R.id.til_time);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            // Only the first row gets a white background on til_iv; a reused view gets its theme
            // colour back.
            if (position == 0)
                convertView.findViewById(R.id.til_iv).setBackgroundColor(getResources().getColor(R.color.white));
            else
                convertView.findViewById(R.id.til_iv).setBackgroundColor(getResources().getColor(R.color.theme_color));
            TeachingList item = getItem(position);
            viewHolder.mTittleTv.setText(item.getTitle());
            // Keeps only the text before the first space of the create time, dropping the time
            // part. The value must contain a space, because indexOf returns -1 when it finds none.
            viewHolder.mTimeTv.setText(item.getCreateTime().substring(0, item.getCreateTime().indexOf(" ")));

            // A new listener is set on every bind, so a recycled row opens the item at its current
            // position.
            viewHolder.mTittleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.switchFragment(DetailsFragment.newInstance(mResponseList.get(position), mMarking, position), true);

                }
            });
            return convertView;
        }

        private View initViewType4(final int position, View convertView) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.type1_item_layout, null);
                viewHolder.mTittleTv = (TextView) convertView.findViewById(R.id.type1_tittle_tv);
                viewHolder.mTimeTv = (TextView) convertView.findViewById(R.id.type1_time_tv);
                viewHolder.mContent = (TextView) convertView.findViewById(R.id.type1_content_tv);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            // Three styles rotate by position: 0 and 3 get the p shapes, 1 and 4 the g shapes, and
            // 2 and 5 the y shapes. Every bind sets them, so recycled rows never keep an old
            // colour.
            switch (position % 3) {
                case 0:
                    setBackGround(convertView.findViewById(R.id.type_strong), R.drawable.shape_type_p_bc);
                    setBackGround(convertView.findViewById(R.id.type1_head), R.drawable.shape_head_bc);
                    break;
                case 1:
                    setBackGround(convertView.findViewById(R.id.type_strong), R.drawable.shape_type_g_bc);
                    setBackGround(convertView.findViewById(R.id.type1_head), R.drawable.shape_head_g);
                    break;
                case 2:
                    setBackGround(convertView.findViewById(R.id.type_strong), R.drawable.shape_type_y_bc);
                    setBackGround(convertView.findViewById(R.id.type1_head), R.drawable.shape_head_y);
                    break;
                default:
                    break;
            }
            viewHolder.mTittleTv.setTextColor(getResources().getColor(R.color.white));
            viewHolder.mTimeTv.setTextColor(getResources().getColor(R.color.white));
            TeachingList item = getItem(position);
            viewHolder.mTittleTv.setText(item.getTitle());
            viewHolder.mTimeTv.setText(item.getCreateTime().substring(0, item.getCreateTime().indexOf(" ")));
            viewHolder.mContent.setText(item.getContent());
            // Registers the fragment's onTouch, which scales the whole card for marking 4.
            convertView.setOnTouchListener(SecondaryFragment.this);
            return convertView;
        }

        private View initViewType3(int position, View convertView) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.contest_item, null);
                viewHolder.mTittleTv = (TextView) convertView.findViewById(R.id.contest_tittle_tv);
                viewHolder.mTimeTv = (TextView) convertView.findViewById(R.id.contest_time_tv);
                viewHolder.mContent = (TextView) convertView.findViewById(R.id.contest_content_tv);
                viewHolder.mIv1 = (ImageView) convertView.findViewById(R.id.contest_iv1);
                viewHolder.mIv2 = (ImageView) convertView.findViewById(R.id.contest_iv2);
                viewHolder.mItemBc = convertView.findViewById(R.id.contest_bc);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            TeachingList item = getItem(position);
            viewHolder.mTittleTv.setText(item.getTitle());
            viewHolder.mTimeTv.setText(item.getCreateTime().substring(0, item.getCreateTime().indexOf(" ")));
            viewHolder.mContent.setText(item.getContent());
            // Bold is applied through the paint on every bind.
            viewHolder.mTittleTv.getPaint().setFakeBoldText(true);
            // Even positions are red and odd ones yellow, applied alike to the background and both
            // image views.
            if (position % 2 == 0) {
                viewHolder.mItemBc.setBackgroundColor(getResources().getColor(R.color.item_red_contest));
                viewHolder.mIv1.setBackgroundColor(getResources().getColor(R.color.item_red_contest));
                viewHolder.mIv2.setBackgroundColor(getResources().getColor(R.color.item_red_contest));
            } else {
                viewHolder.mItemBc.setBackgroundColor(getResources().getColor(R.color.item_yellow_contest));
                viewHolder.mIv1.setBackgroundColor(getResources().getColor(R.color.item_yellow_contest));
                viewHolder.mIv2.setBackgroundColor(getResources().getColor(R.color.item_yellow_contest));
            }
            // onTouch scales this row's mItemBc, which it finds through the holder tag.
            convertView.setOnTouchListener(SecondaryFragment.this);
            return convertView;
        }

        private View initViewType2(int position, View convertView) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_list_item, null);
                viewHolder.mTittleTv = (TextView) convertView.findViewById(R.id.news_tittle_tv);
                viewHolder.mTimeTv = (TextView) convertView.findViewById(R.id.news_time_tv);
                viewHolder.mContent = (TextView) convertView.findViewById(R.id.news_content_tv);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            TeachingList item = getItem(position);
            viewHolder.mTittleTv.setText(item.getTitle());
            viewHolder.mTimeTv.setText(item.getCreateTime().substring(0, item.getCreateTime().indexOf(" ")));
            // The content is parsed as HTML here, unlike the plain text in the other row types.
            viewHolder.mContent.setText(Html.fromHtml(item.getContent()));
            if (mMarking == 5 || mMarking == 8)
                viewHolder.mTittleTv.setTextColor(getResources().getColor(R.color.theme_color));
            else if (mMarking == 7) {
                convertView.findViewById(R.id.news_arrow).setVisibility(View.GONE);
                convertView.findViewById(R.id.news_line).setVisibility(View.GONE);
                View layout = convertView.findViewById(R.id.news_left_layout);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
                // These values are raw pixels, not dp, so their size on screen changes with screen
                // density.
                lp.setMargins(30, 0, 0, 0);
                layout.setPadding(60, 20, 60, 20);
                viewHolder.mTittleTv.setTextColor(getResources().getColor(R.color.gray_21));
                if (position % 2 == 0)
                    setBackGround(layout, R.mipmap.icon_summer_bg);
                else
                    setBackGround(layout, R.color.white);
                // The listener is on this inner layout, so onTouch slides it alone rather than the
                // whole row.
                layout.setOnTouchListener(SecondaryFragment.this);
            }
            return convertView;
        }

        private View initViewType1(int position, View convertView) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.secondary_list_item, null);
                viewHolder.mTittleTv = (TextView) convertView.findViewById(R.id.sli_tittle_tv);
                viewHolder.mTimeTv = (TextView) convertView.findViewById(R.id.sli_time_tv);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            TeachingList item = getItem(position);
            viewHolder.mTittleTv.setText(item.getTitle());
            viewHolder.mTimeTv.setText(item.getCreateTime().substring(0, item.getCreateTime().indexOf(" ")));
            return convertView;
        }
    }

    /**
     * Picks the background API by platform level: from 21 the theme-aware getDrawable with a null
     * theme, from 16 setBackground, and below 16 the older setBackgroundDrawable.
     */
    public void setBackGround(View v, int resource) {
        if (Build.VERSION.SDK_INT >= 21)
            v.setBackground(getResources().getDrawable(resource, null));
        else if (Build.VERSION.SDK_INT < 21 && Build.VERSION.SDK_INT >= 16)
            v.setBackground(getResources().getDrawable(resource));
        else if (Build.VERSION.SDK_INT < 16)
            v.setBackgroundDrawable(getResources().getDrawable(resource));
    }
}
