/*
 * Wrapping row layout. onMeasure and onLayout apply the same wrap rule to visible children, the
 * first to size the view and the second to place them, so any change to the rule must be made in
 * both. Margins are ignored and children sit edge to edge.
 */
package com.dorlatix.tianrenenglish.frame.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子控件从左到右排列，一行放不下时换到下一行；每行按最高的子控件定高，子控件在行内竖直居中
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With unbounded width the layout never wraps, so all children go on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children get the parent's width spec but unlimited height, so this view never limits
            // a child's height.
            measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // The lineWidth > 0 check puts a child wider than the available space on its own line
            // instead of leaving an empty line. For example, with maxWidth 100, widths 60, 50 and
            // 120 give the lines [60], [50], [120].
            if (lineWidth > 0 && lineWidth + w > maxWidth) {
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last line is added here because a wrap adds only the line before it. With no visible
        // children, the height is just the padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        usedWidth += getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int lineStart = 0;
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        // The loop runs one past the last child, with child null, so the final line is placed by
        // the same code as the others.
        for (int i = 0; i <= getChildCount(); i++) {
            View child = i < getChildCount() ? getChildAt(i) : null;
            if (child != null && child.getVisibility() == GONE) {
                continue;
            }
            // 放不下或者到了末尾：把这一行摆好
            if (child == null || (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight)) {
                int left = getPaddingLeft();
                for (int j = lineStart; j < i; j++) {
                    View v = getChildAt(j);
                    if (v.getVisibility() == GONE) {
                        continue;
                    }
                    // Vertically centred; for example, a line height of 40 and a child height of
                    // 20 give top = y + 10.
                    int top = y + (lineHeight - v.getMeasuredHeight()) / 2;
                    v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
                    left += v.getMeasuredWidth();
                }
                if (child == null) {
                    break;
                }
                lineStart = i;
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth();
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
