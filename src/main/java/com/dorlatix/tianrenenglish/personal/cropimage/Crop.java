/*
 * Reads the result Intent of the crop screen by handing it straight to the android-crop library's
 * Crop.
 */
package com.dorlatix.tianrenenglish.personal.cropimage;

import android.content.Intent;
import android.net.Uri;

/**
 * 读取裁剪页（CropImageActivity）的结果，交给android-crop库
 */
public class Crop {

    /** 裁剪后图片的地址 */
    public static Uri getOutput(Intent result) {
        return com.soundcloud.android.crop.Crop.getOutput(result);
    }

    /** 裁剪失败（resultCode 404）时的错误 */
    public static Throwable getError(Intent result) {
        return com.soundcloud.android.crop.Crop.getError(result);
    }
}
