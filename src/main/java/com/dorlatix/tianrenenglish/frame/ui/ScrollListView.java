/*
 * Makes a ListView inside a ScrollView take the full height of all its rows, so the outer
 * ScrollView does the scrolling. It works by replacing the height spec with a very large AT_MOST
 * limit.
 */
package com.dorlatix.tianrenenglish.frame.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的ListView：按内容展开全部高度，自己不滚动
 */
public class ScrollListView extends ListView {

    public ScrollListView(Context context) {
        super(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
        // MeasureSpec. Under that AT_MOST limit, ListView measures every row and reports their
        // summed height instead of a window onto them.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
