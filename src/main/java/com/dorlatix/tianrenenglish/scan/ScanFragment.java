/*
 * Shows one image that, when tapped, opens the scanning screen, asking for the camera permission
 * first if it is not yet held. The root view is inflated once and cached in mRootView, so later
 * onCreateView calls reuse it and init runs only once. A tap goes through checkPermission. If the
 * permission is already granted, it launches BaseActivity with ScanBitmapFragment's class name
 * under "fragment_name". Otherwise it requests the permission, and onRequestPermissionsResult
 * either launches the same activity on a grant or shows a long toast on a denial. The image also
 * shrinks briefly on press, through onTouch.
 */
package com.dorlatix.tianrenenglish.scan;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.dorlatix.tianrenenglish.frame.BaseFragment;

public class ScanFragment extends BaseFragment implements View.OnTouchListener {

    private View mRootView;
    private ImageView mImageView;
    /**
     * Request code that pairs the camera request with its result; onRequestPermissionsResult
     * ignores results carrying any other code.
     */
    private static final int CODE_PERMISSION = 102;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view keeps the earlier image and its listeners, and skips init on a
        // second creation.
        if (mRootView != null) {
            return mRootView;
        }
        mRootView = inflater.inflate(R.layout.fragment_qr, container, false);
        init();
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setTitle("AR");
    }


    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Runtime permission requests exist only from API 23, so below that this branch does
            // nothing when the permission is missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mLog.e("设置权限---> Manifest.permission.CAMERA");
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        CODE_PERMISSION);
            }
        } else {
            mLog.e("已有权限 - Manifest.permission.CAMERA");
            Intent intent = new Intent(getActivity(), BaseActivity.class);
            // BaseActivity receives the fragment to host by class name in the "fragment_name"
            // extra; the grant branch of onRequestPermissionsResult builds the same intent.
            intent.putExtra("fragment_name", ScanBitmapFragment.class.getName());
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CODE_PERMISSION) {
            // An empty grantResults array counts as a denial here, the same as an explicit
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLog.e("intent()");
                Intent intent = new Intent(getActivity(), BaseActivity.class);
                intent.putExtra("fragment_name", ScanBitmapFragment.class.getName());
                startActivity(intent);
            } else {
                showLongToast("没有授予开启相机权限将无法扫描二维码!");
            }
        }
    }

    public void init() {
        mImageView = (ImageView) mRootView.findViewById(R.id.fragmnet_ar_image);
        // The touch listener only animates and does not consume the event, so the click listener
        // below still receives the tap.
        mImageView.setOnTouchListener(this);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN animates: the view scales 1 → 0.92 → 1 on both axes over 200 ms.
        // Returning false leaves the event unconsumed so the click still fires.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.92f, 1f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.92f, 1f);
                ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY).setDuration(200).start();
                break;
        }
        return false;
    }
}
