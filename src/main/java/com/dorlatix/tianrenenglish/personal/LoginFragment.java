/*
 * Login screen plus static helpers shared with the rest of the app. The button sends phone and
 * password through the private login. On a server success, that login stores both under PREF_PHONE
 * and PREF_PASSWORD and then calls the callback. LoginCallbackImpl sets the current user and sends
 * "login_success"; subclasses add their own steps after super. The static login(callback) replays
 * the stored pair silently, and logout clears the user, the cookie and the stored pair.
 */
package com.dorlatix.tianrenenglish.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.UserInfo;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;
import com.dorlatix.tianrenenglish.utils.FileUtils;

/**
 * 登录：手机号+密码。登录成功后保存用户和账号密码（下次启动时login(...)用它自动登录），
 * 发送"login_success"广播并关闭页面。可进入注册和找回密码。
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These two keys connect the private login (writes), the auto login (reads) and logout
     * (empties).
     */
    private static final String PREF_PHONE = "login_phone";
    private static final String PREF_PASSWORD = "login_password";

    private View mRootView;
    private EditText mPhoneEd;
    private EditText mPasswordEd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_login, container, false);
        mPhoneEd = (EditText) mRootView.findViewById(R.id.et_login_phone);
        mPasswordEd = (EditText) mRootView.findViewById(R.id.et_login_password);
        mRootView.findViewById(R.id.btn_login).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_login_register).setOnClickListener(this);
        mRootView.findViewById(R.id.tv_login_forget).setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("登录");
    }

    @Override
    public void onClick(View v) {
        // The trimmed phone is read before the switch because both the login and register branches
        // use it.
        String phone = mPhoneEd.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_login:
                // 密码错误等由服务器给出的errmsg以Toast显示
                login(phone, mPasswordEd.getText().toString().trim(), new LoginCallbackImpl() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        // super must run first: it sets the current user and broadcasts before
                        // this screen closes.
                        super.onSuccess(userInfo);
                        showToast("登录成功");
                        mActivity.finish();
                    }
                }, getActivity());
                break;
            case R.id.tv_login_register:
                // 注册页读取参数"phone"：即这里输入的手机号
                Intent registerIntent = new Intent(getActivity(), BaseActivity.class);
                registerIntent.putExtra(BaseActivity.FRAGMENT_NAME, RegisterFragment.class.getName());
                registerIntent.putExtra("phone", phone);
                startActivity(registerIntent);
                break;
            case R.id.tv_login_forget:
                Intent codeIntent = new Intent(getActivity(), BaseActivity.class);
                codeIntent.putExtra(BaseActivity.FRAGMENT_NAME, IdentifyingCodeFragment.class.getName());
                startActivity(codeIntent);
                break;
        }
    }

    /**
     * 用保存的账号密码自动登录；没有保存过则什么都不做
     */
    public static void login(LoginCallbackImpl callback) {
        String phone = FileUtils.getPref(PREF_PHONE);
        String password = FileUtils.getPref(PREF_PASSWORD);
        // getPref returns "" for a missing key, so this check skips the request when nothing was
        // ever saved or after logout.
        if (!phone.isEmpty() && !password.isEmpty()) {
            login(phone, password, callback, null);
        }
    }

    /**
     * @param toastContext 出错时在这里Toast服务器的信息，null不提示
     */
    private static void login(final String phone, final String password, final LoginCallbackImpl callback,
                              Context toastContext) {
        new ApiRequest<UserInfo>("/user/login") {
            @Override
            protected void onSuccess(UserInfo userInfo) {
                // The pair is written only after the server accepts it, so a failed attempt never
                // replaces working stored credentials.
                FileUtils.savePref(PREF_PHONE, phone);
                FileUtils.savePref(PREF_PASSWORD, password);
                // Saving happens before the callback, so whatever the callback starts already sees
                // the new pair stored.
                callback.onSuccess(userInfo);
            }
        }.showErrByToast(toastContext)
                .addParam("phone", phone)
                .addParam("password", password)
                .post();
    }

    /**
     * 注销：清除用户、cookie和保存的账号密码
     */
    public static void logout() {
        // Clears the in-memory user and the session cookie first, then the stored pair below.
        MainApplication.getApp().setUserInfo(null);
        MainApplication.getApp().setLoginCookie(null);
        // Empty strings rather than removal: the auto login treats "" the same as never saved.
        FileUtils.savePref(PREF_PHONE, "");
        FileUtils.savePref(PREF_PASSWORD, "");
    }

    /**
     * 登录成功的回调：保存当前用户并广播"login_success"，子类在super之后做自己的事
     */
    public static class LoginCallbackImpl {
        public void onSuccess(UserInfo userInfo) {
            // The user is set before the broadcast, so receivers that read getUserInfo() already
            // get the new user.
            MainApplication.getApp().setUserInfo(userInfo);
            MainApplication.getApp().sendBroadcast(new Intent("login_success"));
        }
    }
}
