/*
 * Scales a bitmap to an exact width and height with filtering; the aspect ratio is not kept.
 */
package com.dorlatix.tianrenenglish.utils;

import android.graphics.Bitmap;

/**
 * 图片处理
 */
public class BitmapUtils {

    /** 缩放到width x height */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
