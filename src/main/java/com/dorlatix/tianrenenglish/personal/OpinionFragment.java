/*
 * Collects feedback text and an email address, checks them locally, and posts them to the
 * "/feedback" endpoint. findView connects the submit button to two listeners: the touch listener
 * plays a shrink pulse, and the click listener runs the login check, then checkInput, then
 * submitOpinion. onStart fills the email field from the logged-in user, and a successful post
 * shows a toast and goes back through mActivity.
 */
package com.dorlatix.tianrenenglish.personal;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiMsg;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;
import com.dorlatix.tianrenenglish.frame.network.GsonRequest;

public class OpinionFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener {

    private View mRootView;
    private EditText mContentEd;
    private EditText mEmailEd;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
            // Reusing the cached root keeps the typed text and skips init, so findView runs only
            // on the first inflation.
            if (mRootView != null) {
        } else {
            mRootView = inflater.inflate(R.layout.fragment_opinion, container, false);
            init();
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity.setTitle("意见反馈");
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so a logged-in user's stored email replaces whatever was typed
        // in the email field.
        if(checkLogin()){
            mEmailEd.setText(MainApplication.getApp().getUserInfo().getEmail());
        }
    }

    public void init(){
        findView();
    }
    public void findView(){
        mContentEd = ((EditText)mRootView.findViewById(R.id.ed_opinion_content));
        mEmailEd = ((EditText) mRootView.findViewById(R.id.ed_opinion_email));
        mEmailEd.setInputType(EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mRootView.findViewById(R.id.btn_opinion_submit).setOnTouchListener(this);
        mRootView.findViewById(R.id.btn_opinion_submit).setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The button scales from 1.0 down to 0.92 and back to 1.0 on both axes over 200
                // ms.
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.92f, 1.0f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.92f, 1.0f);
                ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(200).start();

                break;
        }
        // Returning false leaves the event unconsumed, so the same button's OnClickListener still
        // receives the click.
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_opinion_submit:
                // Validation and submission happen only when checkLogin(true) returns true.
                if(checkLogin(true)){
                    checkInput();
                    break;
                }
                break;
        }
    }

    private void checkInput(){
        String content = mContentEd.getText().toString().trim();
        String email = mEmailEd.getText().toString().trim();

        // The checks run in order and stop at the first failure, so only one toast shows; an empty
        // content with a bad email reports only the empty content.
        if(content.isEmpty()){
            showToast("反馈内容不能为空");
        } else if(email.isEmpty()){
            showToast("邮箱不能为空");
        } else if(!checkEmail(email)){
            showToast("邮箱不合法");
        } else {
            submitOpinion(content, email);
        }

    }

    private boolean checkEmail(String email) {
        // The pattern takes word characters, optionally joined by hyphen or dot segments, then an
        // @, then domain labels joined by dots or hyphens, then a final dot segment. "a.b@x-y.com"
        // matches, while "a@b" fails because it has no final dot part.
        String regex="^\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$";
        return email.matches(regex);
    }

    private void submitOpinion(String content, String email){
        // The progress dialog opened here is closed only by the onFinish override below.
        showDialog("提交中...");

        GsonRequest<ApiMsg> request = new ApiRequest<ApiMsg>("/feedback") {
            @Override
            protected void onSuccess(ApiMsg apiMsg) {
                showToast("提交成功");
                mActivity.goBack();
            }

            @Override
            protected void onFinish() {
                hideDialog();
            }
        }.showErrByToast(getContext())
                .addParam("content", content)
                .addParam("email", email);

        // no retries
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // With the 10000 ms timeout and zero retries set above, the post makes a single attempt
        // that waits at most ten seconds.
        request.post();

    }


}
