/*
 * A ListView that hands mostly horizontal drags on a row to that row's SliderView and settles the
 * row when the finger lifts, while other gestures get normal list handling. ACTION_DOWN records
 * the start point and the row under it. ACTION_MOVE forwards the event to that row once the drag
 * passes the thresholds. ACTION_UP then calls adjust with the drag direction. When scrolling stops
 * away from the top, and when the optional footer is clicked, it calls the registered
 * SliderListViewCallBack, so the callback must be set before either can happen.
 */
package com.dorlatix.tianrenenglish.frame.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorlatix.tianrenenglish.R;

public class SliderListView extends ListView implements AbsListView.OnScrollListener {

	private final static String TAG = "SliderListView";
	private View mFooterView = null;

	/**
	 * Start coordinates of the current gesture, taken on ACTION_DOWN and used for the drag
	 * thresholds and the release direction.
	 */
	private float mX = 0;
	private float mY = 0;

	private int mFirstVisibleItem;
	private SliderListViewCallBack mSliderListViewCallBack;
	private Context mContext;

	/**
	 * Adapter position under the last ACTION_DOWN; -1 (pointToPosition's INVALID_POSITION) means
	 * the press landed outside any row.
	 */
	private int mPosition = -1;
	/**
	 * true:滑动item，使删除按钮显示
	 */
	private boolean isSlider = false;
	
	/**
	 * Row last handed a horizontal drag; kept so it can be reset when another row is pressed.
	 */
	private SliderView mFocusedItemView;

	public SliderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	public SliderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public SliderListView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		setOnScrollListener(this);
		setFooterDividersEnabled(false);
	}

	/**
	 * The footer is inflated only once, but addFooterView runs on every call.
	 */
	public void initBottomView() {
		//加载底部foot布局
		if (mFooterView == null)
			mFooterView = LayoutInflater.from(mContext).inflate(
					R.layout.footer_view_list_competition, null);
		addFooterView(mFooterView);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSliderListViewCallBack.scrollBottomState();
			}
		});

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isSlider = false;
			mX = x;
			mY = y;
			int position = pointToPosition((int) x, (int) y);  //获取手势动作发生时所在项的在列表中的位置
			//重置position
			if(mPosition != position) {
				mPosition = position;
				if(mFocusedItemView != null) {
					mFocusedItemView.reset();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPosition == -1)  //如果没在ListView区域滑动则break掉
				break;
			//如果水平滑动的距离大于一定距离，则判定为用户希望显示当前listview子项的删除按钮
			if(Math.abs(mY - y) < 30 && Math.abs(mX - x) > 20) {
				int firstVisibleItemPositon = getFirstVisiblePosition();
				// getChildAt indexes visible children only; e.g. adapter position 12 with first
				// visible 10 gives child 2.
				int focusItemPostion = mPosition - firstVisibleItemPositon;
				mFocusedItemView = (SliderView) getChildAt(focusItemPostion);
				mFocusedItemView.onTouchEvent(ev);   //把触摸动作委托给当前控件处理
				isSlider = true;
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isSlider) {
				isSlider = false;
				if(mFocusedItemView != null) {
					// mX - x > 0 means the finger ended left of where it went down; e.g. down at
					// 200, up at 150 passes true.
					mFocusedItemView.adjust(mX - x > 0); //根据手指抬起时的水平滑动方向调整当前子项
					return true;
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!(scrollState == SCROLL_STATE_IDLE)) {
			return;
		}
		// mFirstVisibleItem comes from onScroll; the callback fires only when the list settles
		// with the first row scrolled out of view.
		if (mFirstVisibleItem != 0) {
			mSliderListViewCallBack.scrollBottomState();
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
	}
	
    public void removeFooterView() {
        removeFooterView(mFooterView);
    }

	public void setSliderListViewCallBack(
			SliderListViewCallBack sliderListViewCallBack) {
		this.mSliderListViewCallBack = sliderListViewCallBack;
	}

	public interface SliderListViewCallBack {
		void scrollBottomState();
	}

}
