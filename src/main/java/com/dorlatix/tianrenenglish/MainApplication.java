/*
 * Application singleton holding state shared by the whole process: the logged-in user, the session
 * cookie that GsonRequest sends and refreshes, and a Volley queue created on first use. It also
 * configures Fresco at start.
 */
package com.dorlatix.tianrenenglish;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dorlatix.tianrenenglish.entity.UserInfo;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.core.NativeCodeSetup;

/**
 * 应用实例：当前登录用户、登录cookie、网络请求队列
 */
public class MainApplication extends Application {

    private static MainApplication sApp;

    private UserInfo mUserInfo; //当前登录用户，未登录为null
    private String mLoginCookie; //登录后服务器给的cookie
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getApp() works for every component created after the application.
        sApp = this;
        // 只用Java代码解码图片
        NativeCodeSetup.setUseNativeCode(false);
        // Image memory is kept in Java buffers and native code is turned off, consistent with the
        // setup call above. Fresco is initialized only after the config is built.
        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        builder.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, builder.build());
    }

    public static MainApplication getApp() {
        return sApp;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use and then reused by every GsonRequest get() or post().
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public String getLoginCookie() {
        return mLoginCookie;
    }

    public void setLoginCookie(String loginCookie) {
        mLoginCookie = loginCookie;
    }
}
