/*
 * Shows the user manual in a full-screen WebView with JavaScript and DOM storage enabled. The page
 * address comes from one string resource and the activity title from another.
 */
package com.dorlatix.tianrenenglish.personal;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseFragment;

public class UserManualFragment  extends BaseFragment {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is built in code and returned as the fragment's root view, so no layout is
        // inflated.
        WebView mWebView = new WebView(getActivity());
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
        mWebView.loadUrl(getString(R.string.user_manual_string_1));
        return mWebView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set here rather than in onCreateView so that it is applied once the host
        // activity is created.
        mActivity.setTitle(getString(R.string.user_manual_string_2));
    }

}
