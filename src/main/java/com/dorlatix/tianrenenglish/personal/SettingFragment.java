/*
 * Settings screen with one entry. Tapping it swaps a new UserManualFragment into the hosting
 * activity, and the title is set to 设置 once the activity exists.
 */
package com.dorlatix.tianrenenglish.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseFragment;

/**
 * 设置：使用说明入口，打开UserManualFragment（返回回到设置）
 */
public class SettingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_setting, container, false);
        mRootView.findViewById(R.id.item_setting_manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh UserManualFragment is created on every tap.
                mActivity.switchFragment(new UserManualFragment(), true);
            }
        });
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("设置");
    }
}
