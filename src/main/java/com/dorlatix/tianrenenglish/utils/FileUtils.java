/*
 * Stores strings in the private SharedPreferences file "app_pref", read through getPref and
 * written through savePref.
 */
package com.dorlatix.tianrenenglish.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorlatix.tianrenenglish.MainApplication;

/**
 * 简单的本地键值保存（SharedPreferences）
 */
public class FileUtils {

    private static SharedPreferences getPrefs() {
        return MainApplication.getApp().getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    /** 没有保存过时返回"" */
    public static String getPref(String key) {
        return getPrefs().getString(key, "");
    }

    public static void savePref(String key, String value) {
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // getPref straight after already sees the new value.
        getPrefs().edit().putString(key, value).apply();
    }
}
