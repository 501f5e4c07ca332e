/*
 * Makes a GridView inside a ScrollView take the full height of all its rows, so the outer
 * ScrollView does the scrolling. It works by replacing the height spec with a very large AT_MOST
 * limit.
 */
package com.dorlatix.tianrenenglish.frame.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView：按内容展开全部高度，自己不滚动
 */
public class ScrollGridView extends GridView {

    public ScrollGridView(Context context) {
        super(context);
    }

    public ScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A MeasureSpec keeps its mode in the top two bits, so the size must fit in the lower 30
        // bits; Integer.MAX_VALUE >> 2 is the largest value that fits. With AT_MOST at that size,
        // the grid measures every row and takes their total height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
