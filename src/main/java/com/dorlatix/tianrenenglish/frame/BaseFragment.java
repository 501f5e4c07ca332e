/*
 * Base page for fragments. On attach it caches its host as a BaseActivity. It offers toasts, one
 * reusable progress dialog, and a login check against MainApplication's current user. The
 * L-prefixed dialog methods only forward to the plain ones.
 */
package com.dorlatix.tianrenenglish.frame;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.personal.LoginFragment;
import com.dorlatix.tianrenenglish.utils.LogUtil;

/**
 * 页面基类：所在的BaseActivity、日志、提示、加载框、登录检查
 */
public class BaseFragment extends BackHandledFragment {

    protected BaseActivity mActivity;
    protected LogUtil mLog = new LogUtil(getClass().getSimpleName());
    private ProgressDialog mDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is unchecked, so this fragment may only be attached to a BaseActivity or a
        // subclass; any other host throws ClassCastException.
        mActivity = (BaseActivity) context;
    }

    public void showToast(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg) {
        Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
    }

    public void showDialog() {
        showDialog(getString(R.string.loading));
    }

    public void showDialog(String msg) {
        // One dialog per fragment, created on the first show and reused afterwards with the new
        // message.
        if (mDialog == null) {
            mDialog = new ProgressDialog(mActivity);
        }
        mDialog.setMessage(msg);
        mDialog.show();
    }

    public void hideDialog() {
        // Does nothing if showDialog was never called.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void showLDialog() {
        showDialog();
    }

    public void showLDialog(String msg) {
        showDialog(msg);
    }

    public void hideLDialog() {
        hideDialog();
    }

    public boolean checkLogin() {
        return checkLogin(false);
    }

    /**
     * @param openLogin 未登录时是否打开登录页
     * @return 是否已登录
     */
    public boolean checkLogin(boolean openLogin) {
        // Logged in means only that MainApplication holds a non-null UserInfo; the cookie is not
        // checked.
        if (MainApplication.getApp().getUserInfo() != null) {
            return true;
        }
        if (openLogin) {
            // Opens a new BaseActivity hosting LoginFragment. The result is still false, so the
            // caller must stop and rely on a later check.
            Intent intent = new Intent(mActivity, BaseActivity.class);
            intent.putExtra(BaseActivity.FRAGMENT_NAME, LoginFragment.class.getName());
            startActivity(intent);
        }
        return false;
    }

    /** 隐藏软键盘 */
    public void hideIME() {
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
