/*
 * Drives the phone-verification step of password recovery: the user enters a phone number,
 * requests a code with a POST to the push-message endpoint, types the code received, and posts
 * both values to the verify endpoint. Two int flags, shared by the text watchers, the click
 * handler, the request callbacks and the countdown, gate the buttons. NEXT_FLAG opens the next
 * step only after a code was sent, and GET_CODE_FLAG blocks new requests while the 60-second
 * TimeCounter runs. A successful verify hands the returned Passport to FindPasswordFragment
 * through the host activity.
 */
package com.dorlatix.tianrenenglish.personal;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Passport;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiMsg;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class IdentifyingCodeFragment extends BaseFragment implements View.OnClickListener{

    /**
     * NEXT_FLAG starts at 0 and becomes NEXT_FLAG_OK after a send succeeds, while GET_CODE_FLAG
     * switches between GET_CODE_FLAG_OK and GET_CODE_FLAG_NO around each countdown.
     */
    private static final int NEXT_FLAG_OK = 1;
    private static final int GET_CODE_FLAG_NO = 2;
    private static final int GET_CODE_FLAG_OK = 1;
    private View mRootView;
    private EditText etPhone;
    private EditText etIdentifying;
    private TextView btnGetCode;
    private TextView btnNext;
    private TimeCounter timeCounter;
    private int NEXT_FLAG = 0;
    private int GET_CODE_FLAG = GET_CODE_FLAG_OK;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_identifying_code, container, false);
        initView();
        // The timer is built here, but only a successful send starts it.
        timeCounter = new TimeCounter();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("获取验证码");
    }

    private void initView() {
        etPhone = (EditText) mRootView.findViewById(R.id.et_identifying_1);
        etIdentifying = (EditText) mRootView.findViewById(R.id.et_identifying_2);
        btnGetCode = (TextView) mRootView.findViewById(R.id.btn_identifying_1);
        btnNext = (TextView) mRootView.findViewById(R.id.btn_identifying_next);

        btnGetCode.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // Enables the get-code button only when the phone field holds text and no countdown runs.
        // beforeTextChanged disables it while the old text is still empty, and onTextChanged then
        // settles the state from the new text.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.toString().isEmpty()){
                    btnGetCode.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.toString().isEmpty() && GET_CODE_FLAG == GET_CODE_FLAG_OK){
                    btnGetCode.setEnabled(true);
                }else {
                    btnGetCode.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Same pattern for the code field, but gated on NEXT_FLAG, so a code typed before any
        // successful send leaves the next button disabled.
        etIdentifying.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.toString().isEmpty()){
                    btnNext.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (NEXT_FLAG == NEXT_FLAG_OK && !s.toString().isEmpty() ){
                    btnNext.setEnabled(true);
                }else {
                    btnNext.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops onTick and onFinish from touching btnGetCode after the view is torn
        // down.
        timeCounter.cancel();
        timeCounter = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_identifying_1:
                // The button stays disabled while the request is in flight, so repeated taps
                // cannot send several codes; onError gives it back with the get-code label.
                btnGetCode.setText("发送中...");
                btnGetCode.setEnabled(false);
                Map<String,Object> map = new HashMap<>();
                String phone = etPhone.getText().toString().trim();
                map.put("phone",phone);

                new ApiRequest<ApiMsg>("/user/passwordReload/pushMessage") {

                    @Override
                    protected void onSuccess(ApiMsg apiMsg) {
                        // NEXT_FLAG_OK lets the code field's watcher enable the next button, and
                        // GET_CODE_FLAG_NO stops the phone watcher from re-enabling get-code
                        // during the countdown.
                        NEXT_FLAG = NEXT_FLAG_OK;
                        GET_CODE_FLAG  = GET_CODE_FLAG_NO;
                        // The timer takes over the button text from "发送中..." and keeps the button
                        // disabled for 60 seconds. There is no timer once the view is gone.
                        if (timeCounter != null) {
                            timeCounter.start();
                        }
                        showToast("验证码发送成功!");
                    }

                    @Override
                    protected void onError(VolleyError volleyError, ErrorType errorType, String errMsg) {
                        super.onError(volleyError, errorType, errMsg);
                        btnGetCode.setEnabled(true);
                        btnGetCode.setText(R.string.find_password_string_4);
                    }
                }.showErrByToast(getActivity())
                .addParam("phone",phone)
                .post();

                break;
            case R.id.btn_identifying_next:
                // Checked again because the next button's state comes only from the watcher; a
                // click before any successful send does nothing.
                if (NEXT_FLAG == NEXT_FLAG_OK){
                    Map<String,Object> map1 = new HashMap<>();
                    final String phone1 = etPhone.getText().toString().trim();
                    final String identifyingCode = etIdentifying.getText().toString().trim();
                    map1.put("phone",phone1);
                    map1.put("verifyNumber",identifyingCode);
                    // Sends the trimmed phone and code as the phone and verifyNumber parameters.
                    new ApiRequest<Passport>("/user/passwordReload/verify"){

                        @Override
                        protected void onSuccess(Passport passport) {
                            showToast("校验通过!");
                            // The Passport from the verify response goes on to
                            // FindPasswordFragment, which continues the reset.
                            mActivity.switchFragment(FindPasswordFragment.newInstance(passport),true);
                        }

                        @Override
                        protected void onError(VolleyError volleyError, ErrorType errorType, String errMsg) {
                            super.onError(volleyError, errorType, errMsg);
                            // The resend countdown, while it runs, keeps the button.
                            if (GET_CODE_FLAG == GET_CODE_FLAG_OK) {
                                btnGetCode.setEnabled(true);
                                btnGetCode.setText(R.string.find_password_string_4);
                            }
                        }
                    }.showErrByToast(getActivity())
                    .addParam("phone",phone1)
                    .addParam("verifyNumber",identifyingCode)
                    .post();
                }
                break;
        }
    }

    private class TimeCounter extends CountDownTimer {

        public TimeCounter() {
            // Runs 60,000 ms in total, with a tick every 1,000 ms.
            super(60000, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnGetCode.setEnabled(false);
            // Integer division drops the remainder, so 59,400 ms left shows as 59 seconds.
            String hint = millisUntilFinished / 1000 + "秒后重新获取";
            btnGetCode.setText(hint);
        }

        @Override
        public void onFinish() {
            // Ending the countdown restores GET_CODE_FLAG, so the phone watcher may enable the
            // button again, and puts back the get-code label.
            btnGetCode.setEnabled(true);
            GET_CODE_FLAG = GET_CODE_FLAG_OK;
            btnGetCode.setText(getString(R.string.find_password_string_4));
        }
    }

}
