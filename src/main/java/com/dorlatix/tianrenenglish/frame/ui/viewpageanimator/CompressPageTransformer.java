package com.dorlatix.tianrenenglish.frame.ui.viewpageanimator;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 *
 * 压缩效果
 */

public class CompressPageTransformer implements ViewPager.PageTransformer {
    /**
     * position is the page offset in page widths: 0 is centred, -1 is one page left and 1 is one
     * page right.
     */
    @Override
    public void transformPage(View view, float position) {
        float scaleFactor = 0.5f;
        int pageWidth = view.getWidth();
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleX(0);
        } else if (position <= 1) { // [-1,1]
            if (position < 0) {  // [-1,0)
                view.setScaleX(1 - Math.abs(position));
                // The page narrows and is pulled back by half its scaled-away width. At 0.4 on a
                // 1000 px page, scaleX is 0.6 and translation is -200 px.
                view.setTranslationX(pageWidth * -position * scaleFactor);
            } else {   // [0,1]
                view.setScaleX(1 - Math.abs(position));
                view.setTranslationX(pageWidth * -position * scaleFactor);
            }
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setScaleX(0);
        }
    }
}
