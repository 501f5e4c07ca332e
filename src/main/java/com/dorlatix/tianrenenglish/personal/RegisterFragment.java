/*
 * Last step of sign-up: it takes the phone number from the fragment arguments, collects a nickname
 * and a password entered twice, checks them, and posts them to /user/register. checkInformation
 * writes a status code into INFORMATIONCODE, and the click handler then switches on it, so the
 * check must run before the switch. Each failed check shows one toast. Only CODE_OK sends the
 * request, and on success the host activity is finished.
 */
package com.dorlatix.tianrenenglish.personal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.UserInfo;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class RegisterFragment extends BaseFragment {

    private View mRootView;

    private EditText mETNickName, mETPwd, mETConfirmPwd;

    private View mBtnComplete;
    private String phone;

    public RegisterFragment() {
    }

    /**
     * Starts at 0, meaning not yet checked, and is overwritten on every click; the constants 1 to
     * 6 each map to one toast or to registration.
     */
    private int INFORMATIONCODE = 0;//未检查
    private final int NONICKNAME = 1;//没有昵称
    private final int NOPASSWORD = 2;//没有密码
    private final int NOCONFIRMPASSWORD = 3; //没有确认密码
    private final int PASSWORD_DIFFER = 4;//密码不一致
    private final int PASSWORD_TOO_SHORT = 5; //密码过短
    private final int CODE_OK = 6; //密码验证通过

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_register, container, false);

        // getArguments() must hold a Bundle with "phone", so this fragment has to be created with
        // arguments.
        phone = getArguments().getString("phone");
        initView(mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("注册");
    }

    private void initView(View rootView) {
        mETNickName = (EditText) rootView.findViewById(R.id.et_register_nickname);
        mETPwd = (EditText) rootView.findViewById(R.id.et_register_password);
        mETConfirmPwd = (EditText) rootView.findViewById(R.id.et_register_password1);
        mBtnComplete = rootView.findViewById(R.id.btn_register_complete);
        mBtnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInformation();
                switch (INFORMATIONCODE) {
                    case NONICKNAME:
                        showToast("请输入您的昵称.");
                        break;
                    case NOPASSWORD:
                        showToast("请输入密码.");
                        break;
                    case NOCONFIRMPASSWORD:
                        showToast("请输入确认密码.");
                        break;
                    case PASSWORD_DIFFER:
                        showToast("两次输入密码不一致!");
                        break;
                    case PASSWORD_TOO_SHORT:
                        showToast("密码长度不足6位!");
                        break;
                    case CODE_OK:
                        registerUser(null,phone);
                        break;
                }
            }
        });
    }

    /**
     * The posted nickname and password are the raw field text, while checkInformation tested
     * trimmed copies. The host activity is finished only in onSuccess, so on an error the user
     * stays on the form.
     */
    private void registerUser(String country, String phone) {
        Map<String, Object> map = new HashMap<>();
        String nickname = mETNickName.getText().toString();
        String password = mETPwd.getText().toString();
        map.put("phone",phone);
        map.put("password",password);
        map.put("nickname",nickname);

        new ApiRequest<UserInfo>("/user/register") {
            @Override
            protected void onSuccess(UserInfo user) {
                mLog.d(user);
                showToast("注册成功");
                mActivity.finish();
            }

            @Override
            protected void onError(VolleyError volleyError, ErrorType errorType, String errMsg) {
                super.onError(volleyError, errorType, errMsg);
            }
        }.showErrByToast(getActivity()).addParam("phone",phone).addParam("password",password).addParam("nickname",nickname).post();
    }

    /**
     * 检查数据
     */
    private void checkInformation() {
        // Rules are tested in order and the first failure wins. For example, password "abc" with
        // confirmation "abd" gives PASSWORD_DIFFER before length is checked, and "abc" in both
        // fields gives PASSWORD_TOO_SHORT. Length is counted after trimming, so 6 or more
        // characters pass.
        if (mETNickName.getText().toString().trim().equals(""))
            INFORMATIONCODE = NONICKNAME;
        else if (mETPwd.getText().toString().trim().equals(""))
            INFORMATIONCODE = NOPASSWORD;
        else if (mETConfirmPwd.getText().toString().trim().equals(""))
            INFORMATIONCODE = NOCONFIRMPASSWORD;
        else if (!mETConfirmPwd.getText().toString().trim().equals(mETPwd.getText().toString().trim()))
            INFORMATIONCODE = PASSWORD_DIFFER;
        else if (mETPwd.getText().toString().trim().length() < 6)
            INFORMATIONCODE = PASSWORD_TOO_SHORT;
        else
            INFORMATIONCODE = CODE_OK;
    }


}
