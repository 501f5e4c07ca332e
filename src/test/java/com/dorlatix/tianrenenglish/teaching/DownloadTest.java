/*
 * Robolectric tests for the teaching videos, the teaching documents and the 我的下载 screen, each
 * reached through openAfterLogin. The download tests click a cell's download button and wait for
 * its label to become 已下载. They then compare the file in external storage, named by the URL's last
 * path segment, with the classpath file under /stubserver/files/ that the backend stub serves.
 * Each download test also hands the same view back to the adapter as convertView for a second
 * item, which must show 下载 again, so download state must not carry over between reused views. The
 * playback test seeds one Video row and registers fake media info before the activity starts.
 */
package com.dorlatix.tianrenenglish.teaching;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.dorlatix.tianrenenglish.AppTestCase;
import com.dorlatix.tianrenenglish.MainActivity;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Datas;
import com.dorlatix.tianrenenglish.entity.Video;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.google.gson.Gson;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** 教学视频, 教学资料 and 我的下载 (logged in as the seeded user, grade 1). */
public class DownloadTest extends AppTestCase {

    @Test
    public void videoGridPopupAndDownload() {
        // Position 0 of the teaching grid leads to the video list; the cast below fails if another
        // fragment is shown.
        MainActivity main = openAfterLogin(R.id.rb_main_teaching, R.id.teaching_gridView, 0);
        VideoFragment videos = (VideoFragment) shown(main);
        AdapterView<?> grid = videos.getView().findViewById(R.id.fragment_teaching_gridview);
        // Two videos are expected for the logged-in grade in the stub content; the list loads
        // asynchronously, so the count is polled rather than read at once.
        waitFor(() -> grid.getCount() == 2);
        Video video = (Video) grid.getItemAtPosition(0);
        // A cell is built with no convertView and is never attached to the grid; its click
        // listeners still run, and the same View is passed back as convertView for item 1 at the
        // end.
        View cell = grid.getAdapter().getView(0, null, grid);

        cell.findViewById(R.id.iv_teaching_vedio_gridview_image).performClick();
        // Robolectric's shadow application records the latest PopupWindow shown, which is the only
        // handle the test has on the popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(video.getContent(), text(popup.getContentView(), R.id.tv_teaching_dialog_content));

        String url = video.getVideoUrl();
        cell.findViewById(R.id.tv_teaching_vedio_gridview_download).performClick();
        waitFor(() -> text(cell, R.id.tv_teaching_vedio_gridview_download).equals("已下载"));
        // The progress label has two decimals, so a finished download reads 100.00% and the bar
        // holds 100.
        assertEquals("100.00%", text(cell, R.id.tv_teaching_vedio_gridview_progress));
        assertEquals(100, ((ProgressBar) cell.findViewById(R.id.pb_teaching_vedio_gridview_progress)).getProgress());
        // Expected location: the external storage root plus the URL's last path segment, so a URL
        // ending in /files/a.mp4 gives <root>/a.mp4.
        File file = new File(Environment.getExternalStorageDirectory(), url.substring(url.lastIndexOf('/') + 1));
        assertArrayEquals(serverFile(url), readAll(file));
        // FinalDb.create resolves to the application context, so this reads the same store the app
        // wrote; the newest Video row's imageUrl must hold the local file path, not an image URL.
        List<Video> saved = FinalDb.create(main).findAll(Video.class);
        assertEquals(file.getAbsolutePath(), saved.get(saved.size() - 1).getImageUrl());
        // Cell is reused for item 1, which was never downloaded, so the adapter must reset its
        // label and enable the button again.
        assertNotDownloaded(grid.getAdapter().getView(1, cell, grid), R.id.tv_teaching_vedio_gridview_download);
    }

    @Test
    public void documentDownloadResumesAPartialFile() throws Exception {
        // Position 1 of the same grid leads to the document list.
        MainActivity main = openAfterLogin(R.id.rb_main_teaching, R.id.teaching_gridView, 1);
        AdapterView<?> list = shown(main).getView().findViewById(R.id.fragment_teaching_data_listview);
        waitFor(() -> list.getCount() == 2);
        Datas doc = (Datas) list.getItemAtPosition(0);
        byte[] whole = serverFile(doc.getFileUrl());
        String name = doc.getFileUrl().substring(doc.getFileUrl().lastIndexOf('/') + 1);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Half of the server file is written first as 'x' bytes: for a 10-byte file, 5 bytes, so a
        // resumed download must fetch only bytes 5 to 9 and append them.
        byte[] part = new byte[whole.length / 2];
        Arrays.fill(part, (byte) 'x'); // the part already here stays; only the rest is fetched
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(part);
        }

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.tv_teaching_data_listview_download).performClick();
        waitFor(() -> text(row, R.id.tv_teaching_data_listview_download).equals("已下载"));
        byte[] expected = whole.clone();
        // Expected content is the server file with its first part.length bytes replaced by the 'x'
        // prefix; a full re-download would overwrite the prefix and fail this.
        System.arraycopy(part, 0, expected, 0, part.length);
        assertArrayEquals(expected, readAll(file));
        // A finished download leaves its button disabled.
        assertTrue(!row.findViewById(R.id.tv_teaching_data_listview_download).isEnabled());
        assertNotDownloaded(list.getAdapter().getView(1, row, list), R.id.tv_teaching_data_listview_download);

        main.getRightImage().performClick(); // 我的下载 from the action bar
        idle();
        // The downloads list must hold exactly the one finished document, whose path equals the
        // downloaded file's absolute path.
        AdapterView<?> downloads = shown(main).getView().findViewById(R.id.lv_download);
        assertEquals(1, downloads.getCount());
        assertEquals(file.getAbsolutePath(), ((Datas) downloads.getItemAtPosition(0)).getPath());
    }

    @Test
    public void myDownloadsPlaysADownloadedVideo() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "my-video.mp4");
        // An empty file is enough, since the shadow player plays from the media info registered
        // below for this path.
        new FileOutputStream(file).close();
        // Gson sets only title and content; imageUrl is then pointed at the local file, the field
        // the video download test finds holding the saved path.
        Video video = new Gson().fromJson("{\"title\":\"Hello 动画\",\"content\":\"问候语\"}", Video.class);
        video.setImageUrl(file.getAbsolutePath());
        FinalDb.create(RuntimeEnvironment.getApplication()).save(video);
        // MediaInfo(65000, 0) gives a 65000 ms duration and no preparation delay; 65000 ms is 1
        // min 5 s, shown as /01:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(65000, 0));

        MediaPlayer[] player = new MediaPlayer[1];
        // A one-element array lets the lambda hand out each MediaPlayer the app creates; player[0]
        // holds the last one.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);

        // Position 3 of the personal list opens 我的下载 in a separate BaseActivity, whose intent must
        // name DownloadFragment.
        MainActivity main = openAfterLogin(R.id.rb_main_personal, R.id.lv_fragment_personal, 3);
        BaseActivity host = next(main);
        assertEquals(DownloadFragment.class.getName(), host.getIntent().getStringExtra("fragment_name"));
        AdapterView<?> downloads = shown(host).getView().findViewById(R.id.lv_download);
        assertEquals(1, downloads.getCount());
        downloads.performItemClick(null, 0, 0);
        idle();

        assertTrue(shown(host) instanceof MediaPlayerFragment);
        View screen = shown(host).getView();
        View play = screen.findViewById(R.id.tv_mediaplayer_play);
        play.performClick();
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(player[0]).getDataSource());
        assertTrue(player[0].isPlaying());
        // Advancing the main looper two seconds moves the shadow player's clock; with playback
        // started at 0 the current-time label should reach 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> text(screen, R.id.tv_mediaplayer_current_time).equals("00:02"));
        assertEquals("/01:05", text(screen, R.id.tv_mediaplayer_total_time));
        // A second tap on the same control pauses playback.
        play.performClick();
        assertFalse(player[0].isPlaying());
        screen.findViewById(R.id.tv_mediaplayer_stop).performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player[0]).getState());
    }

    /** Opens a tab, taps an entry; logged out, that opens the login screen: log in there, tap again. */
    private MainActivity openAfterLogin(int tab, int entries, int position) {
        MainActivity main = startMain();
        click(main, tab);
        ((AdapterView<?>) main.findViewById(entries)).performItemClick(null, position, position);
        // next(main) is the login activity the first tap started; the phone number is the seeded
        // user's.
        logIn(next(main), "13800000000");
        ((AdapterView<?>) main.findViewById(entries)).performItemClick(null, position, position);
        // Lets the second tap's fragment change run before callers look up the shown fragment.
        idle();
        return main;
    }

    /** A reused cell or row of an item not downloaded offers 下载 again. */
    private static void assertNotDownloaded(View reused, int button) {
        assertEquals("下载", text(reused, button));
        assertTrue(reused.findViewById(button).isEnabled());
    }

    private static byte[] serverFile(String url) {
        // Reads the same resource the backend stub serves at /files/<name>; a missing resource
        // gives a null stream, so readAllBytes throws and is wrapped in a RuntimeException.
        try (InputStream in = DownloadTest.class.getResourceAsStream("/stubserver/files/" + url.substring(url.lastIndexOf('/') + 1))) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAll(File file) {
        try {
            // Checked IOExceptions are wrapped so the helper can be used directly inside
            // assertions.
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
