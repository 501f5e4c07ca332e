/*
 * A swipeable row. Measuring sets the content's height and sums the trailing children's widths
 * into mHolderWidth. Layout puts those trailing children past the right edge. onTouchEvent moves
 * the row by changing the view's scroll offset, kept within [0, mHolderWidth]. After the finger
 * lifts, the owning list calls adjust (animated through mScroller and computeScroll) or reset
 * (instant). mLastX is shared by these calls: -1 means no drag is under way.
 */
package com.dorlatix.tianrenenglish.frame.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * SliderListView的一行：第一个子控件是内容，占满整行；后面的子控件（如删除按钮）排在内容右边，
 * 平时在行外看不到。向左拖动时整行跟着手指左移把它们露出来，抬手后由adjust决定打开还是收回。
 */
public class SliderView extends ViewGroup {

    /**
     * Length of the adjust animation in milliseconds.
     */
    private static final int DURATION = 200;

    private Scroller mScroller;
    /**
     * -1 means there is no previous x, so the next MOVE only records its position and does not
     * move the row.
     */
    private float mLastX = -1;
    /** 内容右边隐藏部分的宽度，也就是最多能向左滑出的距离 */
    private int mHolderWidth;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        // Reset before summing, because onMeasure can run many times and would otherwise keep
        // adding widths.
        mHolderWidth = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Trailing children take their natural width (UNSPECIFIED) and exactly the content's
            // height, so buttons stretch to the row height.
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            mHolderWidth += child.getMeasuredWidth();
        }
        // The row's own height is the content's height; the hidden buttons do not change the row's
        // size.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The content gets the full row width (r - l); each later child gets its measured
            // width, starting where the previous one ended. For example, a 720 px row with a 160
            // px button puts the button at 720..880, just outside the view.
            int width = i == 0 ? r - l : child.getMeasuredWidth();
            child.layout(left, 0, left + width, b - t);
            left += width;
        }
    }

    /**
     * 列表把水平拖动交给这里，x是在列表中的坐标；整行按手指移动的距离左右滑动
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Scroll by how far the finger moved since the last event. Moving left raises
                // scrollX. Example: mHolderWidth 160, scrollX 100, finger from 300 to 250 gives
                // 150; a further move to 200 would give 200, clamped to 160.
                if (mLastX >= 0) {
                    int scrollX = getScrollX() + (int) (mLastX - x);
                    scrollTo(Math.max(0, Math.min(mHolderWidth, scrollX)), 0);
                }
                mLastX = x;
                // MOVE is always consumed so the drag keeps coming here.
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 抬手后调整位置
     *
     * @param toLeft true:手指向左滑，打开显示后面的按钮；false:收回
     */
    public void adjust(boolean toLeft) {
        // Clear the drag origin so a stray MOVE before the next DOWN cannot jump the row.
        mLastX = -1;
        int target = toLeft ? mHolderWidth : 0;
        // Animate from the current offset to fully open (mHolderWidth) or closed (0); invalidate()
        // starts the redraws that drive computeScroll.
        mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, DURATION);
        invalidate();
    }

    /** 立即收回到只显示内容 */
    public void reset() {
        mLastX = -1;
        // Stop any running adjust animation first, otherwise computeScroll would keep moving the
        // row after it was snapped closed.
        mScroller.forceFinished(true);
        scrollTo(0, 0);
    }

    @Override
    public void computeScroll() {
        // Called on each redraw. While the Scroller is still running, apply its current x and post
        // another redraw; when it finishes, the chain of redraws stops.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
