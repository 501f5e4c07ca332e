/*
 * Lets the user set a new password after a reset, using the ticket from the Passport passed in
 * through newInstance. The complete button runs checkInput, which records one result code in
 * CHECK_INPUT_CODE. The click handler then either shows the matching toast or calls resetPassword.
 * resetPassword posts the ticket and the trimmed new password to /user/passwordReload/finish and,
 * on success, shows a toast and goes back.
 */
package com.dorlatix.tianrenenglish.personal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Passport;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiMsg;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码
 */
public class FindPasswordFragment extends BaseFragment {

    private static final String ARG_PASSPORT = "passport";

    private EditText etPassword;
    private EditText etConfirmPassword;
    private View btnComplete;
    private View mRootView;
    private Passport mPassport;

    /**
     * Holds the outcome of the latest checkInput call, which each click runs before the switch
     * reads it.
     */
    private int CHECK_INPUT_CODE = 0;
    private final int NO_PASSWORD = 1;
    private final int NO_CONFIRM_PASSWORD = 2;
    private final int PASSWORD_DIFFER = 3;
    private final int PASSWORD_TOO_SHORT = 4;
    private final int CHECKED_OK = 5;

    /**
     * The passport is stored in the arguments so onCreate can read it back.
     */
    public static FindPasswordFragment newInstance(Passport passport) {
        FindPasswordFragment fragment = new FindPasswordFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PASSPORT, passport);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resetPassword reads the ticket from mPassport, so the fragment is meant to come from
        // newInstance with a passport.
        if (getArguments() != null) {
            mPassport = (Passport) getArguments().getSerializable(ARG_PASSPORT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_find_password, container, false);
        initView();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("重置密码");
    }


    private void initView() {
        etPassword = (EditText) mRootView.findViewById(R.id.et_find_password_1);
        etConfirmPassword = (EditText) mRootView.findViewById(R.id.et_find_password_2);
        btnComplete = mRootView.findViewById(R.id.btn_find_password_1);
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInput();
                switch (CHECK_INPUT_CODE) {
                    case NO_PASSWORD:
                        showToast("请输入密码。");
                        break;
                    case NO_CONFIRM_PASSWORD:
                        showToast("请输入确认密码。");
                        break;
                    case PASSWORD_DIFFER:
                        showToast("两次输入的密码不一致!");
                        break;
                    case PASSWORD_TOO_SHORT:
                        showToast("密码长度不足六位！");
                        break;
                    case CHECKED_OK:
                        resetPassword();  // 提交
                        break;
                    default:
                        break;
                }

            }
        });

        // The button is enabled whenever the password field holds any text, spaces included;
        // checkInput still rejects a password made only of spaces, because it trims first.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().isEmpty()) {
                    btnComplete.setEnabled(false);
                } else {
                    btnComplete.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void resetPassword() {

        Map<String,Object> map = new HashMap<String,Object>();

        // The trimmed password is sent, which is the value checkInput validated.
        String ticket = mPassport.getTicket();
        String newPassword = etPassword.getText().toString().trim();

        map.put("ticket",ticket);
        map.put("newpassword",newPassword);

        new ApiRequest<ApiMsg>("/user/passwordReload/finish"){
            @Override
            protected void onSuccess(ApiMsg apiMsg) {
                showToast("重置成功!");
                mActivity.goBack();
            }

            @Override
            protected void onError(VolleyError volleyError, ErrorType errorType, String errMsg) {
                super.onError(volleyError, errorType, errMsg);
            }

        }.showErrByToast(getActivity())
                .addParam("ticket", ticket)
                .addParam("newpassword", newPassword)
                .post();
    }

    /**
     * Checks run in order and the first failure wins, all on trimmed text. Example: abc12 in both
     * fields passes the empty and match checks but has 5 characters, so the result is
     * PASSWORD_TOO_SHORT. A leading space before abc123 in one field still counts as equal to
     * abc123 and passes.
     */
    private void checkInput() {

        if (etPassword.getText().toString().trim().equals("")) {
            CHECK_INPUT_CODE = NO_PASSWORD;
        } else if (etConfirmPassword.getText().toString().trim().equals("")) {
            CHECK_INPUT_CODE = NO_CONFIRM_PASSWORD;
        } else if (!etPassword.getText().toString().trim().equals(etConfirmPassword.getText().toString().trim())) {
            CHECK_INPUT_CODE = PASSWORD_DIFFER;
        } else if (etPassword.getText().toString().trim().length() < 6) {
            CHECK_INPUT_CODE = PASSWORD_TOO_SHORT;
        } else {
            CHECK_INPUT_CODE = CHECKED_OK;
        }

    }

}
