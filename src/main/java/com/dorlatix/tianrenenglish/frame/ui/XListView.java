/*
 * Adds a load-more footer to a ListView. The footer exists only while setPullLoadEnable(true) is
 * in effect. A footer tap, or an idle scroll that ends on the last item, goes through
 * startLoadMore. startLoadMore sets mLoading and calls the listener once; repeated triggers are
 * ignored until the caller calls stopLoadMore, which clears the flag and restores the footer text.
 */
package com.dorlatix.tianrenenglish.frame.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.utils.DpiUtils;

/**
 * 可以加载更多的ListView：打开后列表底部显示“加载更多”，滑到底部或点击它时回调onLoadMore，
 * 加载完调用stopLoadMore。不加头部，所以点击的位置就是数据的位置。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private IXListViewListener mListener;
    private TextView mFooterView;
    private boolean mPullLoadEnable;
    /**
     * True from the moment onLoadMore is called until stopLoadMore; this is what prevents
     * duplicate load requests.
     */
    private boolean mLoading;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setPadding(0, DpiUtils.dipTopx(12), 0, DpiUtils.dipTopx(12));
        mFooterView.setText("加载更多");
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The list listens to its own scroll state, which is how reaching the bottom is detected.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /** 是否还能加载更多 */
    public void setPullLoadEnable(boolean enable) {
        // The guard keeps the footer from being added twice, or removed when it was never added.
        if (enable == mPullLoadEnable) {
            return;
        }
        mPullLoadEnable = enable;
        if (enable) {
            // The footer is added as not selectable, so it does not count as a data row for
            // selection.
            addFooterView(mFooterView, null, false);
        } else {
            removeFooterView(mFooterView);
        }
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterView.setText("加载更多");
    }

    private void startLoadMore() {
        // All three conditions must hold: loading is enabled, no load is already running, and a
        // listener exists. If any fails, the footer text and state stay unchanged.
        if (mPullLoadEnable && !mLoading && mListener != null) {
            mLoading = true;
            mFooterView.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // While the footer is present it is the last item, so this checks that the footer is
        // visible. Example: 20 rows plus the footer gives getCount() 21, and the check needs last
        // visible position 20.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface IXListViewListener {
        void onLoadMore();
    }
}
