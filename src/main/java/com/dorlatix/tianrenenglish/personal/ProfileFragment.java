/*
 * Shows the signed-in user's profile from the app-wide UserInfo held by MainApplication and lets
 * the user change it. Each row click goes through onClick: text fields open UpdateUserInfoFragment
 * inside a BaseActivity, grade opens ChangeGradeFragment the same way, sex is picked in a dialog
 * and posted at once, and the avatar goes through pick, crop, resize and upload. Picking and
 * cropping are chained by request code in onActivityResult: PICK_IMAGE leads to beginCrop, whose
 * REQUEST_CROP result leads to handleCrop and then upload. After a successful edit, the cached
 * UserInfo is changed and stored again with setUserInfo. refreshView re-reads that cache on every
 * onResume, so edits made in other screens show when the user returns.
 */
package com.dorlatix.tianrenenglish.personal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.dorlatix.tianrenenglish.ApiURL;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.UserInfo;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.dorlatix.tianrenenglish.frame.network.ApiMsg;
import com.dorlatix.tianrenenglish.frame.network.ApiRequest;
import com.dorlatix.tianrenenglish.frame.network.HttpUtil;
import com.dorlatix.tianrenenglish.personal.cropimage.Crop;
import com.dorlatix.tianrenenglish.personal.cropimage.CropImageActivity;
import com.dorlatix.tianrenenglish.utils.BitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

    private View mRootView;

    private SimpleDraweeView mAvatarView;
    private TextView mPhoneNumView;
    private TextView mNicknameView;
    private TextView mTrueNameView;
    private TextView mSexView;
    private TextView mEmailView;
    private TextView mGradeView;
    /**
     * Holds the dialog choice between item taps and the confirm button; it is reset to the first
     * item each time the dialog opens.
     */
    private String mSelectedSex = "男";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_profile, container, false);

        initView();
        // Fills the views before the first display; onResume repeats this after returning from the
        // edit screens.
        refreshView();

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("我的资料");
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pick only counts on RESULT_OK, and data.getData() is the chosen image's Uri; crop
        // results go to handleCrop whatever their code, since it tells success from error itself.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            beginCrop(data.getData());
        } else if (requestCode == REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }

    private void initView() {
        mAvatarView = (SimpleDraweeView) mRootView.findViewById(R.id.iv_profile_avatar);
        // The ids do not follow the field order: tv_profile_5 shows the grade and tv_profile_6
        // shows the email.
        mPhoneNumView = (TextView) mRootView.findViewById(R.id.tv_profile_1);
        mNicknameView = (TextView) mRootView.findViewById(R.id.tv_profile_2);
        mTrueNameView = (TextView) mRootView.findViewById(R.id.tv_profile_3);
        mSexView = (TextView) mRootView.findViewById(R.id.tv_profile_4);
        mGradeView = (TextView) mRootView.findViewById(R.id.tv_profile_5);
        mEmailView = (TextView) mRootView.findViewById(R.id.tv_profile_6);
        mRootView.findViewById(R.id.btn_login_out).setOnClickListener(this);

        mRootView.findViewById(R.id.item_profile_1).setOnClickListener(this);
        mRootView.findViewById(R.id.item_profile_2).setOnClickListener(this);
        mRootView.findViewById(R.id.item_profile_3).setOnClickListener(this);
        mRootView.findViewById(R.id.item_profile_4).setOnClickListener(this);
        mRootView.findViewById(R.id.item_profile_5).setOnClickListener(this);
        mRootView.findViewById(R.id.item_profile_6).setOnClickListener(this);
        mRootView.findViewById(R.id.item_profile_7).setOnClickListener(this);
        mRootView.findViewById(R.id.item_profile_8).setOnClickListener(this);
    }

    /**
     * 刷新视图
     */
    private void refreshView() {
        // Reads the cache on each call instead of keeping a field, so changes saved elsewhere are
        // picked up; with no user cached, the views keep their current text.
        UserInfo mUserInfo = MainApplication.getApp().getUserInfo();

        if (mUserInfo != null) {
            // The avatar is only replaced when a URL is cached; otherwise the current image stays.
            if (mUserInfo.getAvatar() != null) {
                mAvatarView.setImageURI(Uri.parse(mUserInfo.getAvatar()));
            }
            mPhoneNumView.setText(mUserInfo.getPhone());

            mNicknameView.setText(mUserInfo.getNickname());

            Log.d("--ProfileFragment--", "refreshView: realName" + mUserInfo.getRealName());

            // Real name, sex, email and grade show the placeholder text when null or empty, while
            // phone and nickname are set as they come.
            if (mUserInfo.getRealName() == null || mUserInfo.getRealName().equals("")) {
                mTrueNameView.setText("未设置");
            } else {
                mTrueNameView.setText(mUserInfo.getRealName());
            }

            if (mUserInfo.getSex() == null || mUserInfo.getSex().equals("")) {
                mSexView.setText("未设置");
            } else {
                mSexView.setText(mUserInfo.getSex());
            }
            if (mUserInfo.getEmail() == null || mUserInfo.getEmail().equals("")) {
                mEmailView.setText("未设置");
            } else {
                mEmailView.setText(mUserInfo.getEmail());
            }
            if (mUserInfo.getGradeName() == null || mUserInfo.getGradeName().equals("")) {
                mGradeView.setText("未设置");
            } else {
                mGradeView.setText(mUserInfo.getGradeName());
            }

            Log.d("gradeId", "refreshView:   "+mUserInfo.getGradeId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_profile_1:
                pickImage();
                break;
            case R.id.item_profile_2:
                break;
            case R.id.item_profile_3:
                this.toUpdatePage("nickname");
                break;
            case R.id.item_profile_4:
                this.toUpdatePage("realName");
                break;
            case R.id.item_profile_5:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle("请选择性别");
                final String[] sex = {"男", "女", "保密"};
                mSelectedSex = sex[0];  // the dialog opens with the first item checked
                // Checked index 0 matches the reset above, and each tap overwrites mSelectedSex,
                // so confirm sends the last tapped item; for example, tapping 女 and then 保密 sends
                // 保密.
                builder.setSingleChoiceItems(sex, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mSelectedSex = sex[which];
                            }
                        }
                );
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateSex(mSelectedSex);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.show();


                break;
            case R.id.item_profile_6:
                // Hosts ChangeGradeFragment in a BaseActivity through the "fragment_name" extra,
                // the same pattern toUpdatePage uses.
                Intent changeGradeIntent = new Intent(getActivity(), BaseActivity.class);
                changeGradeIntent.putExtra("fragment_name", ChangeGradeFragment.class.getName());
                startActivity(changeGradeIntent);
                break;
            case R.id.item_profile_7:
                this.toUpdatePage("email");
                break;
            case R.id.item_profile_8:
                this.toUpdatePage("password");
                break;
            case R.id.btn_login_out:
                // Logs out, leaves this screen, and then sends a broadcast with the action
                // "login_success".
                LoginFragment.logout();
                mActivity.goBack();
                showToast("注销成功！");

                getActivity().sendBroadcast(new Intent("login_success"));
                break;
        }
    }

    /**
     * Posts the full editable profile to /user/personal/edit: nickname, real name and email from
     * the cache plus the new sex. The label and the cache change only in onSuccess, so a failed
     * request leaves both as they were.
     */
    private void updateSex(final String sex){
        final UserInfo userInfo = MainApplication.getApp().getUserInfo();

        final Map<String, Object> info = new HashMap<>();
        info.put("nickname", userInfo.getNickname());
        info.put("realName", userInfo.getRealName());
        info.put("sex", sex);
        info.put("email", userInfo.getEmail());

        new ApiRequest<ApiMsg>("/user/personal/edit") {
            @Override
            protected void onSuccess(ApiMsg apiMsg) {
                showToast("修改成功！");
                UserInfo userInfo = MainApplication.getApp().getUserInfo();
                // The sex sent is read back from the info map, so the cache gets the same value
                // the request carried.
                if (info.get("sex") != null) {
                    userInfo.setSex("" + info.get("sex"));
                    mSexView.setText(sex);
                }
                MainApplication.getApp().setUserInfo(userInfo);
            }

            @Override
            protected void onError(VolleyError volleyError, ErrorType errorType, String errMsg) {
                // Runs the base handling first, then adds a toast with the server message
                // appended.
                super.onError(volleyError, errorType, errMsg);
                showToast("修改失败，" + errMsg);
            }
        }.showErrByToast(getActivity())
                .addParam("nickname", userInfo.getNickname())
                .addParam("realName", userInfo.getRealName())
                .addParam("sex", sex)
                .addParam("email", userInfo.getEmail())
                .post();
    }

    /**
     * 设置跳转页面
     */
    private void toUpdatePage(String action){
        // The action decides which current value goes to the editor as "oldValue". A null real
        // name or email becomes "", and password always starts empty. An action matching no case
        // starts nothing, because startActivity is only called inside the cases.
        UserInfo mUserInfo = MainApplication.getApp().getUserInfo();
        String realName = mUserInfo.getRealName() == null? "" : mUserInfo.getRealName();
        String email = mUserInfo.getEmail() == null? "":mUserInfo.getEmail();
        Intent intent = new Intent(getActivity(), BaseActivity.class);
        intent.putExtra("fragment_name", UpdateUserInfoFragment.class.getName());
        intent.putExtra("actionName", action);
        switch (action){
            case "nickname":
                intent.putExtra("oldValue",mUserInfo.getNickname());
                startActivity(intent);
                break;
            case "realName":
                intent.putExtra("oldValue",realName);
                startActivity(intent);
                break;
            case "email":
                intent.putExtra("oldValue",email);
                startActivity(intent);
                break;
            case "password":
                intent.putExtra("oldValue","");
                startActivity(intent);
                break;
        }
    }

    /**
     * Request codes that tell the pick and crop results apart in onActivityResult;
     * RESULT_CROP_ERROR is the result code handleCrop treats as a failed crop.
     */
    private static final int PICK_IMAGE = 9162;
    private static final int REQUEST_CROP = 6709;
    private static final int RESULT_CROP_ERROR = 404;

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");

        startActivityForResult(intent, PICK_IMAGE);
    }

    private void beginCrop(Uri source) {
        // The crop is written to a file named "avatar" in the app's private files directory,
        // replacing the previous one each time. The aspect extras of 1 and 1 ask for a square
        // crop.
        Uri outputUri = Uri.fromFile(new File(getActivity().getFilesDir(), "avatar"));
        Intent intent = new Intent(getActivity(), CropImageActivity.class);
        intent.setData(source);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("aspect_x", 1);
        intent.putExtra("aspect_y", 1);
        startActivityForResult(intent, REQUEST_CROP);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // upload resizes and rewrites the cropped file before the avatar view is pointed at
            // the same Uri.
            Uri uri = Crop.getOutput(result);
            upload(uri);//upload to server
            mAvatarView.setImageURI(uri);
        } else if (resultCode == RESULT_CROP_ERROR) {
            // A crop error is only logged.
            mLog.d(Crop.getError(result).getMessage());
        }
    }

    /**
     * Overwrites the cropped file with a scaled JPEG, then posts it as the multipart field "file"
     * to /upload/image with the login cookie attached. On success, the avatar URL from the
     * response goes into the cached UserInfo and the view is refreshed.
     */
    public void upload(Uri uri) {
        final UserInfo mUserInfo = MainApplication.getApp().getUserInfo();
        File file = new File(uri.getPath());
        //        进行图片压缩
        Bitmap bitmap= BitmapFactory.decodeFile(uri.getPath());
        // The bitmap is passed through BitmapUtils.scaleBitmap with 400 by 400 and then re-encoded
        // at JPEG quality 100 over the same file, so the file uploaded next is the re-encoded one.
        bitmap = BitmapUtils.scaleBitmap(bitmap, 400, 400);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mLog.d(uri.getPath());
        RequestParams params = new RequestParams();
        try {
            params.put("file",file);
            mLog.d("files"+file);
            mLog.d("userId"+mUserInfo.getUserId());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = HttpUtil.getClient();
        // The login cookie sends the upload under the signed-in session.
        client.addHeader("Cookie", MainApplication.getApp().getLoginCookie());
        client.post(ApiURL.getUrl("/upload/image"), params, new HttpUtil.BaseResponseHandler(getActivity(), "正在上传"){
            @Override
            public void onSuccess(JSONObject response) {
                mLog.d(response);
                String json = response.toString();
                // Any response whose text contains "errcode" counts as a failure and is parsed as
                // an ApiMsg so its errmsg can be logged; every other response counts as success.
                if (json.contains("errcode")){
                    showToast("上传失败");
                    Gson gson = new Gson();
                    ApiMsg res = gson.fromJson(json,ApiMsg.class);
                    mLog.d(res.getErrmsg());
                } else {
                    showToast("上传成功");
                    // optString falls back to null when the key is absent, so the cache is only
                    // changed when the server returns an avatar; refreshView runs either way.
                    String avatar = response.optString("avatar", null);
                    if (avatar != null){
                        mUserInfo.setAvatar(avatar);
                        MainApplication.getApp().setUserInfo(mUserInfo);
                    }
                    refreshView();
                }
            }
        });
    }
}
