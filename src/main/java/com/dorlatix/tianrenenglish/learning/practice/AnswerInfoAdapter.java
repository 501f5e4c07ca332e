/*
 * Fills an answer-sheet grid with one square cell per Questions item. Each cell is labelled with
 * its number and coloured by whether the answer was right, wrong or neither. Items come from
 * ArrayAdapter's own list, and the numbers are offset by the start index given to the constructor.
 */
package com.dorlatix.tianrenenglish.learning.practice;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Questions;
import com.dorlatix.tianrenenglish.utils.DpiUtils;

public class AnswerInfoAdapter extends ArrayAdapter<Questions> {
    private static final String TAG = "AnswerInfoAdapter";

    private Context mContext;
    /**
     * Offset added to every label; in reading mode it becomes the group number in front of the dot
     * instead.
     */
    private int mStartIndex = 0;
    private int mAnswerIsRight = 0;
    private boolean mIsReadingMode = false;

    public AnswerInfoAdapter(Context content, int index) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default view.
        super(content, 0);
        mContext = content;

        //初始化默认传入的index
        mStartIndex = index;
    }

    public AnswerInfoAdapter(Context content, int index, boolean readingMode) {
        super(content, 0);
        mContext = content;

        //初始化默认传入的index
        mStartIndex = index;
        mIsReadingMode = readingMode;
    }

    /**
     * @return 返回回答正确的题目个数
     */
    public int getAnswerIsRight() {
        return mAnswerIsRight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // A recycled cell reuses its holder, so findViewById runs only once per inflated cell.
        GridViewHolder gridViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_finish_question_info, null);
            gridViewHolder = new GridViewHolder();
            gridViewHolder.itemTV = (TextView) convertView.findViewById(R.id.tv_item_fragment_finish_answer_info);
            convertView.setTag(gridViewHolder);
        } else {
            gridViewHolder = (GridViewHolder) convertView.getTag();
        }

        Questions questions = getItem(position);

        Log.e("*************", "position=" + position);

        // Each cell is square, one sixth of the screen width after 124 dp are taken off; the size
        // is set again on every call, recycled or not.
        int width = (DpiUtils.getWidth() - DpiUtils.dipTopx(124)) / 6;
        gridViewHolder.itemTV.setLayoutParams(new LinearLayout.LayoutParams(width, width));

        // Reading mode labels a cell as group.item, so start index 2 and position 0 show "3.1".
        // Otherwise numbers continue from the start index, so start 10 and position 4 show "15".
        if (mIsReadingMode) {
            gridViewHolder.itemTV.setText((mStartIndex + 1) + "." + (position + 1));
        } else {
            gridViewHolder.itemTV.setText((mStartIndex + position + 1) + "");
        }

        // Right and wrong answers get white text on their own backgrounds; any other status gets
        // the normal background and theme-coloured text.
        if (questions.getMyAnswerStatus() == Questions.STATUS_OF_RIGHT) {
            gridViewHolder.itemTV.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_fragment_practice_info_right));
            gridViewHolder.itemTV.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (questions.getMyAnswerStatus() == Questions.STATUS_OF_WRONG) {
            gridViewHolder.itemTV.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_fragment_practice_info_wrong));
            gridViewHolder.itemTV.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            gridViewHolder.itemTV.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_fragment_practice_info_normal));
            gridViewHolder.itemTV.setTextColor(mContext.getResources().getColor(R.color.theme_color));
        }

        return convertView;
    }

    class GridViewHolder {
        TextView itemTV;
    }

}
