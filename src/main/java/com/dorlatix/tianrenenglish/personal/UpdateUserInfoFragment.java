/*
 * Edits one profile field or the password, chosen by the "actionName" argument, on a single form.
 * onCreateView reads the arguments, binds the views and shapes the form for that action.
 * onActivityCreated makes the activity's right-hand "完成" text validate and submit. A profile edit
 * posts all four cached fields from the application's UserInfo, with the chosen one overridden,
 * and copies the sent values back into UserInfo on success. A password change posts the old and
 * new password. Both paths toast, hide the keyboard and go back on success, and errors are shown
 * by toast.
 */
package com.dorlatix.tianrenenglish.personal;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.UserInfo;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiMsg;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改个人信息界面
 */
public class UpdateUserInfoFragment extends BaseFragment {

    private EditText etValue;
    private EditText etNewPassword;
    private EditText etConfirmPassword;
    /**
     * Values handled by name are "nickname", "realName", "email" and "password"; oldValue is only
     * used to prefill the three profile fields.
     */
    String action;
    String oldValue;
    private View mRootView;//加载布局
    /**
     * These two rows are made visible only by doAction for the "password" action.
     */
    private LinearLayout llNewPassword;
    private LinearLayout llConfirmPassword;

    public UpdateUserInfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_update_user_info, container, false);
        // getArguments() must be non-null and carry "actionName"; a null action makes the switch
        // in doAction throw NullPointerException.
        action = getArguments().getString("actionName");
        oldValue = getArguments().getString("oldValue");
        // initView must run before doAction, because doAction writes to the views it binds.
        initView();
        doAction();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("修改资料");
        mActivity.getRightText().setText("完成");
        mActivity.getRightText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any action other than "password" goes through checkInput, which passes unknown
                // actions, so their trimmed value is posted under the action name itself.
                if (action.equals("password")) {
                    if (checkPassword()) {
                        modifyPassword();
                    }
                } else {
                    if (checkInput()) {
                        postInfo(action, etValue.getText().toString().trim());
                    }
                }
            }
        });
    }

    public void initView() {
        etValue = (EditText) mRootView.findViewById(R.id.et_update_info_1);
        etNewPassword = (EditText) mRootView.findViewById(R.id.new_password);
        etConfirmPassword = (EditText) mRootView.findViewById(R.id.new_password_2);
        llNewPassword = (LinearLayout) mRootView.findViewById(R.id.layout_new_password);
        llConfirmPassword = (LinearLayout) mRootView.findViewById(R.id.layout_new_password_2);
    }

    /**
     * Profile fields get their old value and a hint. "password" masks the first field as the old
     * password and reveals the new and confirm rows. Any other action leaves the layout untouched.
     */
    private void doAction() {
        switch (action) {
            case "nickname":
                etValue.setText(oldValue);
                etValue.setHint("请输入新的昵称");
                break;
            case "realName":
                etValue.setText(oldValue);
                etValue.setHint("请输入真实姓名");
                break;
            case "email":
                etValue.setText(oldValue);
                etValue.setHint("请输入邮箱地址");
                break;
            case "password":
                etValue.setHint("请输入旧密码");
                etValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                llNewPassword.setVisibility(View.VISIBLE);
                llConfirmPassword.setVisibility(View.VISIBLE);
                etNewPassword.setHint("请输入新密码");
                etConfirmPassword.setHint("请确认新密码");
                break;
            default:
                break;
        }
    }

    private void postInfo(String name, String newValue) {
        final UserInfo userInfo = MainApplication.getApp().getUserInfo();
        final Map<String, Object> info = new HashMap<>();
        info.put("nickname", userInfo.getNickname());
        info.put("realName", userInfo.getRealName());
        info.put("sex", userInfo.getSex());
        info.put("email", userInfo.getEmail());
        info.put(name, newValue);
        new ApiRequest<ApiMsg>("/user/personal/edit") {

            @Override
            protected void onSuccess(ApiMsg apiMsg) {
                UpdateUserInfoFragment.this.showToast("修改成功！");
                UpdateUserInfoFragment.this.hideIME();                          //隐藏软键盘
                UserInfo userInfo = MainApplication.getApp().getUserInfo();
                // Null checks skip fields that were null in the cache; the "" + concatenation
                // stores each value in its string form, including sex.
                if (info.get("nickname") != null) {
                    userInfo.setNickname("" + info.get("nickname"));
                }
                if (info.get("realName") != null) {
                    userInfo.setRealName("" + info.get("realName"));
                }
                if (info.get("sex") != null) {
                    userInfo.setSex("" + info.get("sex"));
                }
                if (info.get("email") != null) {
                    userInfo.setEmail("" + info.get("email"));
                }
                MainApplication.getApp().setUserInfo(userInfo);
                UpdateUserInfoFragment.this.mActivity.goBack();
            }

            @Override
            protected void onError(final VolleyError volleyError, final ErrorType errorType, final String errMsg) {
                super.onError(volleyError, errorType, errMsg);
            }
        }.showErrByToast(getActivity())
                .addParam("nickname", userInfo.getNickname())
                .addParam("realName", userInfo.getRealName())
                .addParam("sex", userInfo.getSex())
                .addParam("email", userInfo.getEmail())
                .addParam(name, newValue)
                .post();
    }

    /**
     * Only the old password ("password") and the new one ("newpassword") are sent; the
     * confirmation field is used only by checkPassword.
     */
    private void modifyPassword() {
        final Map<String, Object> info = new HashMap<>();
        info.put("password", etValue.getText().toString().trim());
        info.put("newpassword", etNewPassword.getText().toString().trim());
        new ApiRequest<ApiMsg>("/user/password/modify") {

            @Override
            protected void onSuccess(ApiMsg apiMsg) {
                UpdateUserInfoFragment.this.showToast("修改成功！");
                UpdateUserInfoFragment.this.hideIME();//隐藏软键盘
                UpdateUserInfoFragment.this.mActivity.goBack();
            }

            @Override
            protected void onError(final VolleyError volleyError, final ErrorType errorType, final String errMsg) {
                super.onError(volleyError, errorType, errMsg);
            }

        }.showErrByToast(getActivity())
                .addParam("password", etValue.getText().toString().trim())
                .addParam("newpassword", etNewPassword.getText().toString().trim())
                .post();
    }

    /**
     * Whitespace-only input counts as empty because the text is trimmed, and the toast names the
     * field. Actions without a case return true.
     */
    private boolean checkInput() {
        switch (action) {
            case "nickname":
                if (etValue.getText().toString().trim().equals("")) {
                    showToast("昵称不能为空");
                    return false;
                }
                break;
            case "realName":
                if (etValue.getText().toString().trim().equals("")) {
                    showToast("真实姓名不能为空");
                    return false;
                }
                break;
            case "email":
                if (etValue.getText().toString().trim().equals("")) {
                    showToast("邮箱不能为空");
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Checks run in order and the first failure toasts and stops: old password empty, new password
     * empty, new password shorter than 6 after trimming, then a mismatch with the confirmation.
     * For example, "abc12" fails on length even if the confirmation matches.
     */
    public boolean checkPassword() {
        if (etValue.getText().toString().trim().equals("")) {
            showToast("原密码不能为空");
            return false;
        } else if (etNewPassword.getText().toString().trim().equals("")) {
            showToast("新密码不能为空");
            return false;
        } else if (etNewPassword.getText().toString().trim().length() < 6) {
            showToast("新密码长度不能少于6位");
            return false;
        } else if (!etNewPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString().trim())) {
            showToast("新密码不一致");
            return false;
        }
        return true;
    }
}
