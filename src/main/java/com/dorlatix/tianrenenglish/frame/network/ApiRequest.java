/*
 * Base for the app's API calls, built on GsonRequest. A subclass supplies onSuccess; callers chain
 * addParam and the error-display options, then call get() or post(). Volley passes the body to
 * parse off the main thread, then calls deliverResponse or deliverError. These map the outcome to
 * onSuccess or to the two onError hooks, and both end with onFinish.
 */
package com.dorlatix.tianrenenglish.frame.network;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.dorlatix.tianrenenglish.ApiURL;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 访问服务器的请求。path为相对地址（前面加服务器地址）或完整的http地址；
 * T取自匿名子类的泛型参数。服务器返回 {"errcode","errmsg","data"}，errcode为0时把data交给onSuccess，
 * T为ApiMsg时交出外层结构；不带errcode的json整体解析成T。
 */
public abstract class ApiRequest<T> extends GsonRequest<T> {

    public enum ErrorType {
        NETWORK, //网络不通或超时
        SERVER, //服务器返回错误
        PARSE //数据格式不对
    }

    private Context mToastContext;
    private TextView mErrView;

    public ApiRequest(String path) {
        // Any path starting with "http", https included, is used as is. Otherwise, for example,
        // "/user/info" becomes DEFAULT_HOST + "/user/info" when no host property is set.
        super(path.startsWith("http") ? path : ApiURL.getUrl(path));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T parse(String json) throws ApiError {
        // Json that is not an object, such as an array, throws IllegalStateException here, which
        // GsonRequest reports as a ParseError.
        JsonObject object = JsonParser.parseString(json).getAsJsonObject();
        if (!object.has("errcode")) {
            return mGson.fromJson(object, getType());
        }
        ApiMsg msg = mGson.fromJson(object, ApiMsg.class);
        // Any nonzero errcode becomes an ApiError carrying the server's errmsg, and deliverError
        // shows that message unchanged.
        if (msg.getErrcode() != 0) {
            throw new ApiError(msg.getErrmsg());
        }
        if (getType() == ApiMsg.class) {
            return (T) msg;
        }
        // A missing data field makes Gson return null, so onSuccess can receive null.
        return mGson.fromJson(object.get("data"), getType());
    }

    public ApiRequest<T> addParam(String key, Object value) {
        // Null values are skipped rather than sent as "null". A repeated key replaces the earlier
        // value but keeps its original position.
        if (value != null) {
            mParams.put(key, String.valueOf(value));
        }
        return this;
    }

    /** 出错时用Toast提示 */
    public ApiRequest<T> showErrByToast(Context context) {
        mToastContext = context;
        return this;
    }

    /** 出错时在TextView中显示 */
    public ApiRequest<T> showErrByTextView(TextView textView) {
        mErrView = textView;
        return this;
    }

    @Override
    protected void deliverResponse(T response) {
        onSuccess(response);
        onFinish();
    }

    @Override
    public void deliverError(VolleyError error) {
        ErrorType type;
        String errMsg;
        // ApiError is checked first so the server's message is used. Other Volley errors, such as
        // a bad HTTP status, fall back to a generic server message.
        if (error instanceof ApiError) {
            type = ErrorType.SERVER;
            errMsg = error.getMessage();
        } else if (error instanceof ParseError) {
            type = ErrorType.PARSE;
            errMsg = "数据解析错误";
        } else if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            type = ErrorType.NETWORK;
            errMsg = "网络连接失败，请检查网络";
        } else {
            type = ErrorType.SERVER;
            errMsg = "服务器错误";
        }
        onError(error);
        onError(error, type, errMsg);
        onFinish();
    }

    protected abstract void onSuccess(T t);

    protected void onError(VolleyError error) {
    }

    /** 默认按showErrByToast/showErrByTextView的设置显示错误信息 */
    protected void onError(VolleyError error, ErrorType type, String errMsg) {
        if (mToastContext != null) {
            Toast.makeText(mToastContext, errMsg, Toast.LENGTH_SHORT).show();
        }
        if (mErrView != null) {
            mErrView.setText(errMsg);
        }
    }

    /** 成功或失败之后都会调用 */
    protected void onFinish() {
    }
}
