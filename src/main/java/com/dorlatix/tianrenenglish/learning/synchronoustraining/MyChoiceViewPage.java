package com.dorlatix.tianrenenglish.learning.synchronoustraining;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 选择页用的ViewPager：setNoScroll(true)时不能用手指滑动翻页，由标题栏的切换按钮翻页
 */
public class MyChoiceViewPage extends ViewPager {

    private boolean mNoScroll = false;

    public MyChoiceViewPage(Context context, AttributeSet attrs) {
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
        return !mNoScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mNoScroll && super.onTouchEvent(ev);
    }
}
