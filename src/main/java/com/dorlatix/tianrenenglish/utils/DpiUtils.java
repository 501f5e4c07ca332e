/*
 * Reads screen size and density from the application's DisplayMetrics on every call and converts
 * dp to px.
 */
package com.dorlatix.tianrenenglish.utils;

import android.util.DisplayMetrics;

import com.dorlatix.tianrenenglish.MainApplication;

/**
 * 屏幕尺寸与dp换算
 */
public class DpiUtils {

    private static DisplayMetrics getMetrics() {
        return MainApplication.getApp().getResources().getDisplayMetrics();
    }

    /** 屏幕宽度（px） */
    public static int getWidth() {
        return getMetrics().widthPixels;
    }

    /** 屏幕高度（px） */
    public static int getHeight() {
        return getMetrics().heightPixels;
    }

    public static int dipTopx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. Example: 12 dp at density 1.5
        // gives 18.5, truncated to 18; at 1.33 it gives 16.46, truncated to 16.
        return (int) (dp * getMetrics().density + 0.5f);
    }
}
