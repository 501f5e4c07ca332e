/*
 * A Fresco image view created in code. Its layout params fix the width and leave the height to
 * wrap. Once the final image is known, its width/height ratio is set as the aspect ratio, and
 * SimpleDraweeView derives the height from it.
 */
package com.dorlatix.tianrenenglish.learning.ui;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * 题目里的图片：宽度固定为构造时给的像素，高度按载入图片的宽高比算出
 */
public class QuestionImageView extends SimpleDraweeView {

    public QuestionImageView(Context context, int width) {
        super(context);
        // Only the width is fixed here; the height follows from the aspect ratio set later.
        setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setImageUri(Uri uri) {
        // Passing the current controller as the old one lets Fresco reuse it when the URI is
        // changed on the same view.
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // 图片到了才知道宽高比，按它重新算高度
                        if (imageInfo != null && imageInfo.getHeight() > 0) {
                            // The height check avoids dividing by zero. Example: width 600 px and
                            // an 800x400 image give a ratio of 2.0, so the view becomes 300 px
                            // tall.
                            setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
                        }
                    }
                })
                .build());
    }
}
