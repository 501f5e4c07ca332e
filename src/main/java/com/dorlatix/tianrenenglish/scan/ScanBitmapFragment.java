/*
 * The camera is started as soon as the fragment is created. Its returned Bitmap is turned into a
 * pixel array and decoded by zxing's QRCodeReader. A decoded string opens MusicActivity under the
 * "result" extra; otherwise a toast asks the user to retry. Every camera result, success or not,
 * ends by finishing the hosting activity, so this screen is only ever a pass-through.
 */
package com.dorlatix.tianrenenglish.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫描二维码：请相机拍一张照片（"data"中的Bitmap），用zxing识别其中的二维码，
 * 把识别出的文字放在extra "result"中打开MusicActivity播放听力
 */
public class ScanBitmapFragment extends BaseFragment {

    private static final int CODE_CAMERA = 103;
    private static final String RESULT = "result";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting the camera only on a first creation keeps a recreated fragment (for example
        // after rotation) from opening the camera a second time.
        if (savedInstanceState == null) {
            // Without an EXTRA_OUTPUT Uri, the camera returns a small Bitmap in the "data" extra,
            // which is what decode reads.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CODE_CAMERA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan_bitmap, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("扫一扫");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests are ignored and do not close the screen.
        if (requestCode != CODE_CAMERA) {
            return;
        }
        // 没有拍照就返回
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            // A cancelled capture, or a missing Intent or extras, closes the screen without a
            // message.
            mActivity.finish();
            return;
        }
        // A missing "data" Bitmap reaches decode as null and yields null, which leads to the "not
        // recognized" toast.
        String result = decode((Bitmap) data.getExtras().get("data"));
        mLog.e("二维码结果：" + result);
        if (result == null) {
            showToast("未识别到二维码，请重新扫描");
        } else {
            Intent intent = new Intent(getActivity(), MusicActivity.class);
            intent.putExtra(RESULT, result);
            startActivity(intent);
        }
        // Runs on both branches, so a failed scan also closes the screen after the toast.
        mActivity.finish();
    }

    /**
     * 识别图片中的二维码，没有识别到返回null
     */
    private String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, row by row with stride equal to the width. Example: a 160x120
        // image gives 19200 entries.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // RGBLuminanceSource turns the ARGB pixels into brightness values, HybridBinarizer
            // splits them into black and white, and QRCodeReader decodes only QR codes. Any of the
            // three decode failures gives null.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException | ChecksumException | FormatException e) {
            return null;
        }
    }
}
