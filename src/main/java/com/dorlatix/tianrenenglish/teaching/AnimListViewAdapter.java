/*
 * Passes every constructor straight through to ArrayAdapter and adds anim, which callers must
 * apply to a row view themselves, because the adapter does not override getView and so never calls
 * it.
 */
package com.dorlatix.tianrenenglish.teaching;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.dorlatix.tianrenenglish.utils.DpiUtils;

import java.util.List;

/**
 * ArrayAdapter whose only addition is an entry animation.
 */
public class AnimListViewAdapter<T> extends ArrayAdapter<T> {

    public AnimListViewAdapter(Context context, int resource) {
        super(context, resource);
    }

    public AnimListViewAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public AnimListViewAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    public AnimListViewAdapter(Context context, int resource, int textViewResourceId, T[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public AnimListViewAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
    }

    public AnimListViewAdapter(Context context, int resource, int textViewResourceId, List objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Over 800 ms the view grows from half to full size while sliding in from a quarter screen
     * width to the left. With a width of 1080, X runs from -270 to 0. "X" is the view's absolute
     * position in its parent, so the view ends at X 0 whatever its layout position was.
     */
    public void anim(View v) {
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
        PropertyValuesHolder x = PropertyValuesHolder.ofFloat("X", -DpiUtils.getWidth() / 4, 0);
        ObjectAnimator.ofPropertyValuesHolder(v, pvhX, x, pvhY).setDuration(800).start();
    }
}
