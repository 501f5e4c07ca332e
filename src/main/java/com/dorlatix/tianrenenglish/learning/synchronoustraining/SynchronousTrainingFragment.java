/*
 * Lists the units of the user's textbook as a grid and opens the key point page of the unit the
 * user taps. The grid is set up and the unit request sent as soon as the view is created, using
 * the current user's grade and textbook ids. An empty reply or a failure shows the empty layout
 * with a message.
 */
package com.dorlatix.tianrenenglish.learning.synchronoustraining;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.UnitList;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;
import com.dorlatix.tianrenenglish.frame.ui.ScrollGridView;

import java.util.List;

public class SynchronousTrainingFragment extends BaseFragment {

	private GridViewAdapter myGridViewAdapter;
	private View mRootView;
	private View mEmpty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		mRootView = inflater.inflate(R.layout.fragment_synchronous_training,
				container, false);
		init();

		return mRootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.setTitle("单元列表");
	}

	private void init() {
		ScrollGridView mScrollGridView = (ScrollGridView) mRootView
				.findViewById(R.id.stf_unit_choice_list);
		// The request callbacks show this layout for an empty reply or an error, and nothing in
		// this class hides it again.
		mEmpty = mRootView.findViewById(R.id.empty_layout);
		myGridViewAdapter = new GridViewAdapter(getActivity());
		mScrollGridView.setAdapter(myGridViewAdapter);
		loadUnitList();
	}

	private void loadUnitList() {
		showLDialog();
		// The ids are read at request time, so each new view picks up the user's current grade and
		// textbook.
		final int gradeId = MainApplication.getApp().getUserInfo()
				.getGradeId();
		final int textbookId = MainApplication.getApp().getUserInfo()
				.getTextbookId();

		new ApiRequest<List<UnitList>>("/study/syncTrain/unitList") {
			@Override
			protected void onSuccess(List<UnitList> data) {
                // An empty reply leaves the grid as it is and only reveals the empty layout with a
                // no-units message.
                if (data.isEmpty()) {
                    mEmpty.setVisibility(View.VISIBLE);
                    ((TextView) mEmpty.findViewById(R.id.empty_tv)).setText(getString(R.string.grammar_string_32));
                } else {
                    // Replaces any earlier units rather than appending to them, so reloading the
                    // view does not duplicate rows.
                    myGridViewAdapter.clear();
                    myGridViewAdapter.addAll(data);
                    myGridViewAdapter.notifyDataSetChanged();
                }
            }

			// Besides the handling passed to showErrByToast below, a failure reveals the empty
			// layout with a fixed error message.
			@Override
			protected void onError(VolleyError error, ErrorType type, String msg) {
				super.onError(error, type, msg);
				mEmpty.setVisibility(View.VISIBLE);
				((TextView) mEmpty.findViewById(R.id.empty_tv)).setText(getString(R.string.grammar_string_20));
            }

			@Override
			protected void onFinish() {
				hideLDialog();
			}
		}.showErrByToast(getActivity())
				.addParam("gradeId", gradeId)
				.addParam("textbookId", textbookId).get();
	}

	private class GridViewAdapter extends ArrayAdapter<UnitList> {

		public GridViewAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.unit_choice_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.mUnitTv = (TextView) convertView.findViewById(R.id.unit_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final UnitList unit = getItem(position);
            viewHolder.mUnitTv.setText(unit.getUnitName());
            // A new listener is set on every bind, so a recycled row always opens the unit it
            // currently shows, which is handed to KeyPointFragment through newInstance.
            viewHolder.mUnitTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mActivity.switchFragment(KeyPointFragment.newInstance(unit), true);
                }
            });
            return convertView;
        }
	}

	/**
	 * Row holder kept with setTag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView mUnitTv;
	}

}
