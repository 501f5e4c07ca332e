/*
 * Covers the AR tab and its scanning. Tapping the image asks for the camera permission: when
 * granted it opens the scanner, and when refused it shows a long toast. The scanner hands the
 * camera's picture to the app. A picture with a code opens the music player with that code, and a
 * blank one gives a toast. The player test registers a 90-second clip so duration, seeking and
 * play/pause can be checked. An unknown code shows the server's message.
 */
package com.dorlatix.tianrenenglish.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlatix.tianrenenglish.ApiURL;
import com.dorlatix.tianrenenglish.AppTestCase;
import com.dorlatix.tianrenenglish.MainActivity;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseActivity;

import stubcamera.CameraStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** AR tab: camera permission, scanning a code, the listening player. */
public class ScanTest extends AppTestCase {

    private static final String CODE = "TR-LISTEN-0101"; // a code of the server's data file

    @Test
    public void grantedCameraOpensTheScanner() {
        // With the permission already granted, the tap starts the scanner straight away and does
        // not ask.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = tapScanImage();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseActivity.class.getName(), intent.getComponent().getClassName());
        // The scanner is a BaseActivity that shows ScanBitmapFragment, named in the
        // "fragment_name" extra.
        assertEquals(ScanBitmapFragment.class.getName(), intent.getStringExtra("fragment_name"));
    }

    @Test
    public void refusedCameraShowsALongToast() {
        MainActivity main = tapScanImage();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request is answered as denied, with the same code and permissions the app asked for.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有授予开启相机权限将无法扫描二维码!", ShadowToast.getTextOfLatestToast());
        // The refusal toast must be the long kind.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void scannedCodeOpensTheListeningPlayer() throws Exception {
        BaseActivity scanner = startScanner();
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // CameraStandIn supplies the picture for CODE as the camera's result.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, CameraStandIn.pictureOf(CODE));

        Intent music = shadowOf(scanner).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), music.getComponent().getClassName());
        assertEquals(CODE, music.getStringExtra("result"));
        // The scanner closes itself after handing the code to the player.
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void pictureWithoutACodeOpensNoPlayer() {
        BaseActivity scanner = startScanner();
        // The camera intent is the first activity the scanner started.
        Intent camera = shadowOf(scanner).getNextStartedActivity();
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A plain white 200x200 bitmap in "data" has no code, so decoding finds nothing.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", blank));
        assertEquals("未识别到二维码，请重新扫描", ShadowToast.getTextOfLatestToast());
        // No further activity was started, so no player opened.
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }

    @Test
    public void playerShowsTheTitleAndPlays() {
        // The clip at the server's hello.wav gets a length of 90000 ms in the media shadow, so the
        // player reports a known duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ApiURL.getUrl("/files/hello.wav")),
                new ShadowMediaPlayer.MediaInfo(90000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the player the activity creates, so the test can read its position and playing
        // state.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        MusicActivity activity = startMusic(CODE);
        TextView title = activity.findViewById(R.id.tv_video_player_title);
        TextView total = activity.findViewById(R.id.tv_video_player_total_time);
        // 90000 ms shows as 01:30; waiting for it means the clip is prepared and its title loaded.
        waitFor(() -> total.getText().toString().equals("01:30"));
        assertEquals("Unit 1 Hello! 听力", title.getText().toString());

        SeekBar seekBar = activity.findViewById(R.id.video_player_seek_bar);
        // The seek bar counts in seconds: 90000 ms gives a maximum of 90.
        assertEquals(90, seekBar.getMax());
        activity.onStartTrackingTouch(seekBar);
        seekBar.setProgress(45);
        // The activity's own listener methods are called around the change, so it seeks on
        // release: 45 gives 45000 ms and 00:45.
        activity.onStopTrackingTouch(seekBar);
        idle();
        assertEquals(45000, player[0].getCurrentPosition());
        assertEquals("00:45", text(activity, R.id.tv_video_player_current_time));

        View play = activity.findViewById(R.id.iv_video_player_play);
        play.performClick();
        assertTrue(player[0].isPlaying());
        play.performClick();
        // The play button toggles: the first click starts playback, the second pauses it.
        assertFalse(player[0].isPlaying());
    }

    @Test
    public void unknownCodeShowsTheServersMessage() {
        startMusic("NOT-A-CODE");
        // The toast comes after the server answers, so the test waits for any toast before
        // checking its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有找到该二维码对应的听力材料", ShadowToast.getTextOfLatestToast());
    }

    private MainActivity tapScanImage() {
        // The AR image is inside the scan tab, so the tab is selected before the image is tapped.
        MainActivity main = startMain();
        click(main, R.id.rb_main_scan);
        main.findViewById(R.id.fragmnet_ar_image).performClick();
        return main;
    }

    private static BaseActivity startScanner() {
        // Builds the same intent the AR tab starts, with no tab or permission step.
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)
                .putExtra("fragment_name", ScanBitmapFragment.class.getName());
        return Robolectric.buildActivity(BaseActivity.class, scan).setup().get();
    }

    private static MusicActivity startMusic(String code) {
        // The player takes its code from the "result" extra, as the scanner passes it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class).putExtra("result", code);
        return Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
    }
}
