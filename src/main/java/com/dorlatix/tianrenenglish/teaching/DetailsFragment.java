/*
 * Shows one TeachingList item (title, date, HTML content and an optional image) styled by a
 * marking number and the item's list position. newInstance packs the item, marking and position
 * into the arguments; onCreate unpacks them, onCreateView builds the view from them, and
 * onActivityCreated picks the activity title from the marking. Marking 4 uses the square image and
 * three rotating framed color themes. Marking 5 colors the title, and marking 6 replaces the title
 * with a contest banner in alternating colors. Every other marking uses the rounded image with
 * default styling.
 */
package com.dorlatix.tianrenenglish.teaching;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.TeachingList;
import com.dorlatix.tianrenenglish.frame.BaseFragment;

public class DetailsFragment extends BaseFragment {
    /**
     * Argument keys shared by newInstance when writing the Bundle and onCreate when reading it
     * back.
     */
    private static final String TEACHING_DETAILS = "teaching_details";
    private static final String MARKING = "marking";
    private static final String POSITION = "position";

    private TeachingList mItem;
    private int mMarking;
    private int position;

    public DetailsFragment() {

    }


    public static DetailsFragment newInstance(TeachingList item, int marking, int position) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(TEACHING_DETAILS, item);
        args.putInt(MARKING, marking);
        args.putInt(POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mItem stays null while onCreateView reads it unconditionally, so the
        // fragment has to be created through newInstance.
        if (getArguments() != null) {
            mItem = (TeachingList) getArguments().getSerializable(TEACHING_DETAILS);
            mMarking = getArguments().getInt(MARKING);
            position = getArguments().getInt(POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_ attributes on the layout's root element are
        // not applied.
        View mRootView = inflater.inflate(R.layout.teaching_details_layout, null);
        TextView mTime = (TextView) mRootView.findViewById(R.id.tdl_time_tv);
        TextView mTittle = (TextView) mRootView.findViewById(R.id.tdl_tittle_tv);
        TextView mContent = (TextView) mRootView.findViewById(R.id.tdl_content);
        SimpleDraweeView mImage = (SimpleDraweeView) mRootView.findViewById(R.id.tdl_iv);
        SimpleDraweeView mImageRound = (SimpleDraweeView) mRootView.findViewById(R.id.tdl_iv_round);
        mTittle.setText(mItem.getTitle());
        // Keeps only the text before the first space of createTime, so "D T" becomes "D".
        // createTime must contain a space; otherwise indexOf returns -1 and substring throws.
        mTime.setText(mItem.getCreateTime().substring(0, mItem.getCreateTime().indexOf(" ")));
        // Html.fromHtml turns the item's HTML markup into styled text for the TextView.
        mContent.setText(Html.fromHtml(mItem.getContent()));
        // An image is shown only for a non-empty URL: marking 4 makes the square tdl_iv visible,
        // and any other marking makes the rounded tdl_iv_round visible.
        if (!TextUtils.isEmpty(mItem.getImageUrl())) {
            if (mMarking != 4) {
                mImageRound.setVisibility(View.VISIBLE);
                Log.e("TAG uri", mItem.getImageUrl());
                mImageRound.setImageURI(Uri.parse(mItem.getImageUrl()));
            } else {
                mImage.setVisibility(View.VISIBLE);
                Log.e("TAG uri", mItem.getImageUrl());
                mImage.setImageURI(Uri.parse(mItem.getImageUrl()));
            }
        }
        if (mMarking == 5) {
            mTittle.setTextColor(getResources().getColor(R.color.theme_color));
        } else if (mMarking == 6) {
            mTittle.setVisibility(View.GONE);
            mRootView.findViewById(R.id.tdl_line).setVisibility(View.GONE);
            View mContest = mRootView.findViewById(R.id.tdl_contest);
            mContest.setVisibility(View.VISIBLE);
            TextView mContestTittle = (TextView) mRootView.findViewById(R.id.tdl_contest_tittle);
            mContestTittle.setText(mItem.getTitle());
            // Banner colors alternate by position: even positions (0, 2, …) are red and odd ones
            // are yellow, so position 3 is yellow.
            if (position % 2 == 0) {
                mRootView.findViewById(R.id.tdl_iv1).setBackgroundColor(getResources().getColor(R.color.item_red_contest));
                mRootView.findViewById(R.id.tdl_iv2).setBackgroundColor(getResources().getColor(R.color.item_red_contest));
                mContestTittle.setBackgroundColor(getResources().getColor(R.color.item_red_contest));
            } else {
                mRootView.findViewById(R.id.tdl_iv1).setBackgroundColor(getResources().getColor(R.color.item_yellow_contest));
                mRootView.findViewById(R.id.tdl_iv2).setBackgroundColor(getResources().getColor(R.color.item_yellow_contest));
                mContestTittle.setBackgroundColor(getResources().getColor(R.color.item_yellow_contest));
            }
        } else if (mMarking == 4) {
            // The margins are changed on the views' existing layout params before the first layout
            // pass, so no setLayoutParams call follows. All values are in pixels.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mImage.getLayoutParams();
            marginLayoutParams.setMargins(30, 30, 30, 0);
            View mBorder = mRootView.findViewById(R.id.tdl_border);
            ViewGroup.MarginLayoutParams marginLayoutParams1 = (ViewGroup.MarginLayoutParams) mBorder.getLayoutParams();
            marginLayoutParams1.setMargins(0, 30, 0, 0);
            ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) mContent.getLayoutParams();
            marginLayoutParams2.setMargins(30, 10, 30, 0);
            ViewGroup.MarginLayoutParams marginLayoutParams3 = (ViewGroup.MarginLayoutParams) mTime.getLayoutParams();
            marginLayoutParams3.setMargins(0, 0, 40, 30);
            mTittle.getPaint().setFakeBoldText(true);
            mTittle.setTextColor(getResources().getColor(R.color.white));
            // Three themes cycle by position: 0, 3, 6… use shape_head_bc, 1, 4… use shape_head_g,
            // and 2, 5… use shape_head_y. Each theme pairs a title background with a matching
            // tdl_border background.
            switch (position % 3) {
                case 0:
                    setBackGround(mTittle, R.drawable.shape_head_bc);
                    setBackGround(mRootView.findViewById(R.id.tdl_border), R.drawable.shape_type_p_bc);
                    break;
                case 1:
                    setBackGround(mTittle, R.drawable.shape_head_g);
                    setBackGround(mRootView.findViewById(R.id.tdl_border), R.drawable.shape_type_g_bc);
                    break;
                case 2:
                    setBackGround(mTittle, R.drawable.shape_head_y);
                    setBackGround(mRootView.findViewById(R.id.tdl_border), R.drawable.shape_type_y_bc);
                    break;
            }
        }
        return mRootView;
    }

    /**
     * The call depends on the API level. From 21 it uses getDrawable with a null theme; from 16 to
     * 20 it uses setBackground with the one-argument getDrawable; below 16 it uses
     * setBackgroundDrawable, because setBackground appeared only in API 16.
     */
    public void setBackGround(View v, int resource) {
        if (Build.VERSION.SDK_INT >= 21) {
            v.setBackground(
                    getResources()
                            .getDrawable(resource, null));
        } else if (Build.VERSION.SDK_INT < 21 && Build.VERSION.SDK_INT >= 16) {
            v.setBackground(
                    getResources()
                            .getDrawable(resource));
        } else if (Build.VERSION.SDK_INT < 16) {
            v.setBackgroundDrawable(
                    getResources()
                            .getDrawable(resource));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Markings 1 to 7 each map to their own title string; any other value leaves the activity
        // title as it was.
        switch (mMarking) {
            case 1:
                mActivity.setTitle(getString(R.string.teaching_string_2));
                break;
            case 2:
                mActivity.setTitle(getString(R.string.teaching_string_3));
                break;
            case 3:
                mActivity.setTitle(getString(R.string.teaching_string_4));
                break;
            case 4:
                mActivity.setTitle(getString(R.string.teaching_string_5));
                break;
            case 5:
                mActivity.setTitle(getString(R.string.teaching_string_6));
                break;
            case 6:
                mActivity.setTitle(getString(R.string.teaching_string_9));
                break;
            case 7:
                mActivity.setTitle(getString(R.string.teaching_string_10));
                break;
        }
    }
}
