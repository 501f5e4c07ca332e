/*
 * A ScrollViewPage that adds nothing; it only provides the (Context, AttributeSet) constructor
 * used when inflating from a layout.
 */
package com.dorlatix.tianrenenglish.learning.synchronoustraining;

import android.content.Context;
import android.util.AttributeSet;

import com.dorlatix.tianrenenglish.learning.ui.ScrollViewPage;

/**
 * 选择页用的ViewPager：setNoScroll(true)时不能用手指滑动翻页，由标题栏的切换按钮翻页
 */
public class MyChoiceViewPage extends ScrollViewPage {

    public MyChoiceViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
