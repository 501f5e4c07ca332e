/*
 * A ViewPager whose swiping can be turned off. When mNoScroll is true, both touch methods return
 * false without calling the ViewPager code, so touches go to the pages and no drag is ever
 * started; code can still change pages.
 */
package com.dorlatix.tianrenenglish.learning.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 做题/解析用的ViewPager：setNoScroll(true)时不能用手指滑动翻页，只能用按钮翻页
 */
public class ScrollViewPage extends ViewPager {

    private boolean mNoScroll = false;

    public ScrollViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param noScroll true:禁止滑动
     */
    public void setNoScroll(boolean noScroll) {
        mNoScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: when swiping is disabled, super is not called, so the pager never
        // intercepts and its children receive every touch.
        return !mNoScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Likewise, touches that reach the pager itself are refused and do not move pages.
        return !mNoScroll && super.onTouchEvent(ev);
    }
}
