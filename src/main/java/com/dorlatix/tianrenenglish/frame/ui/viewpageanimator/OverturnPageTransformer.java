/*
 * Gives ViewPager pages a flip around their vertical centre line. A counter-translation holds each
 * page in the middle while it turns up to 180 degrees. Alpha switches at the halfway point, so
 * only the page nearer the front shows; pages beyond one page away are hidden.
 */
package com.dorlatix.tianrenenglish.frame.ui.viewpageanimator;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 *
 * 3D翻转效果
 */
public class OverturnPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View view, float position) {
        float mRot;
        float ROT_MAX = 180.0f;
        int pageWidth = view.getWidth();
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0);
        } else if (position <= 1) { // [-1,1]
            // Cancels the pager's own horizontal offset, so both neighbouring pages turn in the
            // same spot.
            view.setTranslationX(pageWidth * -position);
            if (position < 0) {  // [-1,0)
                // At -0.5 the outgoing page has turned 90 degrees and is edge-on; past that it is
                // hidden.
                if (position <= -0.5) { // [-1,-0.5]
                    view.setAlpha(0);
                } else {   // (-0.5,0)
                    view.setAlpha(1);
                }
                // Rotation grows linearly with position; e.g. -0.25 gives -45 degrees, and 0.75
                // gives 135 degrees.
                mRot = (ROT_MAX * position);
                view.setPivotX(pageWidth * 0.5f);
                view.setRotationY(mRot);
            } else {                // [0,1]
                if (0 <= position && position <= 0.5) {   // [0,0.5]
                    view.setAlpha(1);
                } else {   // (0.5,1]
                    view.setAlpha(0);
                }
                mRot = (ROT_MAX * position);
                view.setPivotX(pageWidth * 0.5f);
                view.setRotationY(mRot);
            }
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
