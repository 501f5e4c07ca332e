/*
 * Shows the key knowledge points of one textbook unit and starts that unit's synchronous practice.
 * newInstance places the unit in the fragment arguments, and onCreate reads it back. The view
 * setup then uses it to label the page, fetch the unit's key points for the user's grade and
 * textbook, and fill a list that renders each point as HTML. An empty reply or an error hides the
 * list area behind an empty view. Pressing the start button plays a short shrink-and-return
 * animation and opens QuestionsFragment with a query for the same unit.
 */
package com.dorlatix.tianrenenglish.learning.synchronoustraining;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.KeyPoint;
import com.dorlatix.tianrenenglish.entity.UnitList;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;
import com.dorlatix.tianrenenglish.learning.practice.QuestionsFragment;

import java.util.List;

public class KeyPointFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    private static final String UNIT_LIST = "unitList";

    private UnitList unit;
    private View mRootView;
    private MyListAdapter myListAdapter;
    private View mEmpty;
    private View mScrollView;
    private int gradeId;
    private int textbookId;

    /**
     * Grade and textbook ids are read from the current user's info when the instance is built, not
     * later in the lifecycle.
     */
    public KeyPointFragment() {
        gradeId = MainApplication.getApp().getUserInfo().getGradeId();
        textbookId = MainApplication.getApp().getUserInfo().getTextbookId();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment KeyPointFragment.
     */
    public static KeyPointFragment newInstance(UnitList unit) {
        // The unit is stored as a Serializable argument so onCreate can read it back; the
        // framework keeps arguments when it re-creates a fragment.
        KeyPointFragment fragment = new KeyPointFragment();
        Bundle args = new Bundle();
        args.putSerializable(UNIT_LIST, unit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no arguments were set, unit stays null, yet init, onActivityCreated and onClick all
        // use it. Creating the fragment through newInstance meets this precondition.
        if (getArguments() != null) {
            unit = (UnitList) getArguments().getSerializable(UNIT_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_key_point, container,
                false);
        // init runs inside onCreateView, so the key point request goes out each time the view is
        // created.
        init();
        return mRootView;
    }

    private void init() {
        mRootView.findViewById(R.id.fkp_begin_training).setOnClickListener(this);
        // The same button has both listeners: onTouch only animates, and onClick does the
        // navigation.
        mRootView.findViewById(R.id.fkp_begin_training).setOnTouchListener(this);
        mEmpty = mRootView.findViewById(R.id.fkp_empty);
        mScrollView = mRootView.findViewById(R.id.fkp_scrollview);
        mEmpty.setVisibility(View.GONE);
        ((TextView) mRootView.findViewById(R.id.fkp_unit_keypoint)).setText(unit.getUnitName() + "知识点");
        ListView mKeyPointGroup = (ListView) mRootView
                .findViewById(R.id.fkp_keypoint_tv);
        // The adapter starts empty, and loadKeyPoint fills it once the reply arrives.
        myListAdapter = new MyListAdapter(mActivity);
        mKeyPointGroup.setAdapter(myListAdapter);
        loadKeyPoint();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle(unit.getUnitName());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press starts the animation. Scale goes from 1 to 0.92 and back to 1 on both
        // axes within 200 ms.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, .92f, 1f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, .92f, 1f);
                ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(200).start();
                break;
        }
        // Returning false leaves the touch unconsumed, so the button still gets the click that
        // reaches onClick.
        return false;
    }

    private void loadKeyPoint() {
        showLDialog(getString(R.string.grammar_string_28));
        new ApiRequest<List<KeyPoint>>("/study/syncTrain/knowledgePoint") {
            @Override
            public void onSuccess(List<KeyPoint> data) {
                // An empty reply hides the list area and puts a no-content message in the empty
                // view.
                if (data.isEmpty()) {
                    mEmpty.setVisibility(View.VISIBLE);
                    mScrollView.setVisibility(View.GONE);
                    ((TextView) mEmpty.findViewById(R.id.empty_tv)).setText(getString(R.string.grammar_string_29));
                } else {
                    // ArrayAdapter's clear and addAll notify the ListView by default, so no
                    // explicit notifyDataSetChanged is needed.
                    myListAdapter.clear();
                    myListAdapter.addAll(data);
                }
            }

            // On failure the list area is hidden behind the empty view, whose text view was passed
            // to showErrByTextView.
            @Override
            protected void onError(VolleyError error, ErrorType type, String msg) {
                super.onError(error, type, msg);
                mEmpty.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
            }

            @Override
            protected void onFinish() {
                hideLDialog();
            }
        }.showErrByTextView((TextView) mEmpty.findViewById(R.id.empty_tv))
                .addParam("gradeId", gradeId)
                .addParam("textbookId", textbookId)
                .addParam("unitId", unit.getUnitId())
                .get();

    }

    @Override
    public void onClick(View v) {

        // For example, grade 5, textbook 2 and unit 11 give
        // "/study/syncTrain/choiceQuestion?gradeId=5&textbookId=2&unitId=11".
        mActivity.switchFragment(QuestionsFragment
                .newInstance("/study/syncTrain/choiceQuestion" + "?"
                                + "gradeId=" + gradeId
                                + "&textbookId=" + textbookId
                                + "&unitId=" + unit.getUnitId(),
                        "同步训练"), true);

    }

    private class MyListAdapter extends ArrayAdapter<KeyPoint> {
        private Context mContext;

        public MyListAdapter(Context context) {
            // Resource 0 is passed because getView inflates keypoint_list_item itself and never
            // uses the adapter's default view creation.
            super(context, 0);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHold viewHold;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.keypoint_list_item, null);
                viewHold = new ViewHold();
                viewHold.item = (TextView) convertView
                        .findViewById(R.id.keypoint_item);
                convertView.setTag(viewHold);
            } else {
                viewHold = (ViewHold) convertView.getTag();
            }
            KeyPoint keyPoint = getItem(position);
            // Knowledge content is parsed as HTML, so its markup shows as styled text rather than
            // as raw tags.
            viewHold.item.setText(Html.fromHtml(keyPoint.getKnowledgeContent()));
            return convertView;
        }

    }

    /**
     * Row holder stored with setTag, so recycled rows reuse their text view.
     */
    class ViewHold {
        TextView item;
    }

}
