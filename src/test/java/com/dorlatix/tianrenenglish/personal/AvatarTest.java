/*
 * Runs the avatar change end to end. Tapping the avatar row asks for a picture with GET_CONTENT,
 * and the test answers with a PNG copied into the cache. The app then starts the crop screen with
 * an output uri. The test routes that uri to a file, runs the crop activity for real and passes
 * its result back. Last, it waits for the upload toast and fetches the new avatar URL from the
 * test server.
 */
package com.dorlatix.tianrenenglish.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.dorlatix.tianrenenglish.personal.cropimage.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class AvatarTest extends PersonalTestCase {

    @Test
    public void cropsScalesAndUploadsTheAvatar() throws Exception {
        logIn(newUser());
        BaseActivity profile = profile(personalTab()).get();

        // the picker is a device: answer it with an image file
        click(profile, R.id.item_profile_1);
        // The first activity the profile starts for a result is the picker, so its intent is taken
        // before anything else is started.
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File source = new File(profile.getCacheDir(), "picked.png");
        // The picked image has to be a real file, because the app reads it through a file uri.
        try (InputStream in = getClass().getResourceAsStream("/stubserver/files/apple.png")) {
            Files.copy(in, source.toPath());
        }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));

        // the crop screen crops into the output file and returns its uri
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        // Receiving the picked image makes the profile start the crop screen next, again for a
        // result.
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes to the output uri through the content resolver go to the file at that uri's path,
        // so the crop has somewhere to save.
        shadowOf(profile.getContentResolver()).registerOutputStream(output, new FileOutputStream(output.getPath()));
        // The crop screen is built from the same intent the profile sent, so it gets both the
        // source and the output uri.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // 完成 does nothing until the crop frame is set up in the background
        waitFor(() -> cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick() && cropper.isFinishing());
        // The crop result must be RESULT_OK. Otherwise the profile would treat the crop as
        // cancelled and would not upload anything.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        waitToast("上传成功");
        String avatar = MainApplication.getApp().getUserInfo().getAvatar();
        // The new avatar URL must point at the test server; the message shows the actual URL if
        // this check fails.
        assertTrue(avatar, avatar.startsWith(System.getProperty("app.api.host") + "/"));
        // A non-empty download shows that the server stored the uploaded bytes under that URL.
        try (InputStream in = new URL(avatar).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }
}
