/*
 * Shows the installed package's label and version name. Both come from PackageManager for this
 * app's own package, and the screen title is set once the activity exists.
 */
package com.dorlatix.tianrenenglish.personal;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseFragment;

/**
 * 关于本应用：应用名称和版本号，取自安装包信息
 */
public class AboutUsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        TextView nameView = (TextView) mRootView.findViewById(R.id.tv_about_name);
        TextView versionView = (TextView) mRootView.findViewById(R.id.tv_about_version);
        PackageManager pm = getActivity().getPackageManager();
        try {
            // Flags 0 is enough, since only applicationInfo and versionName are read.
            PackageInfo info = pm.getPackageInfo(getActivity().getPackageName(), 0);
            nameView.setText(info.applicationInfo.loadLabel(pm));
            // Example: versionName "1.2" shows as "版本 1.2".
            versionView.setText("版本 " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the error is only logged, and both text views keep whatever the layout
            // gave them.
            mLog.e(e.toString());
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("关于本应用");
    }
}
