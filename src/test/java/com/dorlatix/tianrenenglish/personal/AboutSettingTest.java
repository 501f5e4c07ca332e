/*
 * Checks the 关于 screen's name and version, and the 设置 screen's manual: the manual opens in a
 * WebView that loads the app's manual string. The test fetches that page's path from the test
 * server to show that it is real HTML. It then checks that back returns to 设置.
 */
package com.dorlatix.tianrenenglish.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.dorlatix.tianrenenglish.MainActivity;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AboutSettingTest extends PersonalTestCase {

    @Test
    public void aboutShowsNameAndVersion() {
        // Row 4 of the personal tab opens 关于; no login is needed to see it.
        BaseActivity about = row(personalTab(), 4);
        assertEquals("英语学习", text(about, R.id.tv_about_name));
        assertEquals("版本 1.0", text(about, R.id.tv_about_version));
    }

    @Test
    public void settingsOpensTheManualServedByTheServer() throws Exception {
        MainActivity main = personalTab();
        // Row 6 of the personal tab opens 设置. The manual is a fragment shown inside this activity,
        // so the title and the back press act on the same activity.
        BaseActivity setting = row(main, 6);
        click(setting, R.id.item_setting_manual);
        WebView web = (WebView) shown(setting).getView();
        assertEquals("使用说明", setting.getmTitleView().getText().toString());
        String url = shadowOf(web).getLastLoadedUrl();
        // The WebView must load exactly the URL in the string resource, with no change made to it.
        assertEquals(setting.getString(R.string.user_manual_string_1), url);
        // the page the app names, from the server the tests run (its port is a free one)
        try (InputStream in = new URL(System.getProperty("app.api.host") + Uri.parse(url).getPath()).openStream()) {
            // Only the path of the loaded URL is kept. It is joined to the test server's host so
            // the request reaches the running server.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
        }
        setting.onBackPressed();
        // idle() lets the fragment pop finish before the title is read again.
        idle();
        assertEquals("设置", setting.getmTitleView().getText().toString());
    }
}
