package com.dorlatix.tianrenenglish.personal.cropimage;

/**
 * 头像裁剪页：android-crop库的裁剪Activity，以本应用的名字在清单中注册。
 * 启动时data为原图，extra MediaStore.EXTRA_OUTPUT为输出地址，aspect_x/aspect_y为宽高比。
 */
public class CropImageActivity extends com.soundcloud.android.crop.CropImageActivity {
}
