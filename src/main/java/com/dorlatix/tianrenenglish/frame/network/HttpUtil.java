/*
 * Separate HTTP path using android-async-http with one shared client created on first use. Its
 * handler shows a progress dialog from onStart to onFinish and passes successful JSON object
 * replies to a single onSuccess(JSONObject) hook.
 */
package com.dorlatix.tianrenenglish.frame.network;

import android.app.ProgressDialog;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * android-async-http的请求（如上传文件），结果在主线程回调
 */
public class HttpUtil {

    private static AsyncHttpClient sClient;

    public static AsyncHttpClient getClient() {
        // Not the Volley queue, so nothing here adds the login cookie to these requests.
        if (sClient == null) {
            sClient = new AsyncHttpClient();
        }
        return sClient;
    }

    /**
     * 返回json对象的请求；请求期间显示带progressMsg的进度框。子类重写onSuccess(JSONObject)。
     */
    public static class BaseResponseHandler extends JsonHttpResponseHandler {

        private ProgressDialog mDialog;

        public BaseResponseHandler(Context context, String progressMsg) {
            mDialog = new ProgressDialog(context);
            mDialog.setMessage(progressMsg);
        }

        @Override
        public void onStart() {
            mDialog.show();
        }

        @Override
        public void onFinish() {
            mDialog.dismiss();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // Status code and headers are dropped. Replies that are JSON arrays go to another
            // overload and never reach this hook.
            onSuccess(response);
        }

        public void onSuccess(JSONObject response) {
        }
    }
}
