/*
 * Volley request whose method is chosen at send time. get() and post() set mMethod and enqueue the
 * request on the shared queue; Volley then reads getMethod, getUrl, getParams and getHeaders.
 * Responses are decoded as UTF-8 and passed to the subclass's parse, and any failure is mapped to
 * a Volley error.
 */
package com.dorlatix.tianrenenglish.frame.network;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.dorlatix.tianrenenglish.MainApplication;
import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Volley请求：参数在get()时放进地址，在post()时作为表单；返回的json由子类用Gson解析成T。
 * 登录cookie随每个请求发送，服务器返回的cookie会被保存。
 */
public abstract class GsonRequest<T> extends Request<T> {

    protected final Gson mGson = new Gson();
    protected final Map<String, String> mParams = new LinkedHashMap<>();
    private int mMethod = Method.GET;

    public GsonRequest(String url) {
        // The GET given here is overridden by getMethod, which returns whatever get() or post()
        // last set.
        super(Method.GET, url, null);
    }

    public void get() {
        mMethod = Method.GET;
        MainApplication.getApp().getRequestQueue().add(this);
    }

    public void post() {
        mMethod = Method.POST;
        MainApplication.getApp().getRequestQueue().add(this);
    }

    @Override
    public int getMethod() {
        return mMethod;
    }

    @Override
    public String getUrl() {
        // For GET, params go into the query string; for example, base "/a" with k=1 gives
        // "/a?k=1". For POST, the plain URL is used and params are sent as a form through
        // getParams.
        if (mMethod != Method.GET || mParams.isEmpty()) {
            return super.getUrl();
        }
        Uri.Builder builder = Uri.parse(super.getUrl()).buildUpon();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Built fresh for every request, so a cookie saved after login applies to the next
        // request.
        Map<String, String> headers = new HashMap<>();
        String cookie = MainApplication.getApp().getLoginCookie();
        if (cookie != null) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String cookie = response.headers == null ? null : response.headers.get("Set-Cookie");
        if (cookie != null) {
            // Only the part before the first ';' (name=value) is kept, so attributes such as Path
            // are dropped. Any response carrying Set-Cookie replaces the stored cookie.
            MainApplication.getApp().setLoginCookie(cookie.split(";")[0]);
        }
        try {
            T result = parse(new String(response.data, StandardCharsets.UTF_8));
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (ApiError error) {
            return Response.error(error);
        } catch (RuntimeException e) {
            // Any runtime failure inside parse, such as malformed json, is reported as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }

    /** 把返回的json解析成T */
    protected abstract T parse(String json) throws ApiError;

    /** T：匿名子类的泛型参数 */
    protected Type getType() {
        // Works only when the concrete class directly extends a parameterized subclass. For
        // example, new ApiRequest<UserInfo>(...){} yields UserInfo, while a raw subclass fails the
        // cast.
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /** 服务器返回errcode不为0 */
    public static class ApiError extends com.android.volley.VolleyError {

        public ApiError(String errmsg) {
            super(errmsg);
        }
    }
}
