/*
 * A single-line EditText that draws a gray 2 px underline across its visible width after the
 * normal text drawing.
 */
package com.dorlatix.tianrenenglish.learning.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;

/**
 * 填空题的一个空：去掉背景后自己在底部画一条下划线，宽度随输入的内容变长
 */
public class CompletionEditText extends EditText {

    private Paint mLinePaint = new Paint();

    public CompletionEditText(Context context) {
        super(context);
        // Kept on one line, so long input scrolls sideways instead of wrapping.
        setSingleLine(true);
        mLinePaint.setColor(Color.GRAY);
        mLinePaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 横向滚动时下划线跟着可见区域
        float y = getHeight() - 2;
        // A stroke width of 2 centered on y = height - 2 puts the line roughly on the bottom
        // pixels, still inside the view's bounds.
        canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y, mLinePaint);
    }
}
