/*
 * Thin wrapper over android.util.Log. Most methods use the tag given at construction; the
 * two-argument overloads take a tag per call.
 */
package com.dorlatix.tianrenenglish.utils;

import android.util.Log;

/**
 * 带标签的日志，页面基类中的mLog
 */
public class LogUtil {

    private String mTag;

    public LogUtil(String tag) {
        mTag = tag;
    }

    public void d(Object msg) {
        // String.valueOf lets any object, including null (logged as "null"), be passed in.
        Log.d(mTag, String.valueOf(msg));
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void i(String msg) {
        Log.i(mTag, msg);
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void e(String msg) {
        Log.e(mTag, msg);
    }
}
