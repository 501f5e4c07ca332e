/*
 * Tests the learning hub on the main screen. Its daily sentence must match what the outside
 * sentence service returns. Its first tile sends a logged-out user to the login screen, and after
 * login the first two tiles open their training screens. The last two tiles only show a
 * not-yet-available toast.
 */
package com.dorlatix.tianrenenglish.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.dorlatix.tianrenenglish.MainActivity;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.dorlatix.tianrenenglish.learning.specifictraining.SpecificTrainingFragment;
import com.dorlatix.tianrenenglish.learning.synchronoustraining.SynchronousTrainingFragment;
import com.dorlatix.tianrenenglish.personal.LoginFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class LearningCourseTest extends LearningTestCase {

    @Test
    public void hubShowsSentenceAndOpensTiles() throws Exception {
        MainActivity main = startMain();
        // the outside service's URL, answered through the proxy setting
        try (InputStream in = new URL("http://open.iciba.com/dsapi").openStream()) {
            JsonObject s = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // The expected text is the service's content and note joined by a newline. It is
            // fetched in the test itself, so it matches whatever the service returns at run time.
            String expected = s.get("content").getAsString() + "\n" + s.get("note").getAsString();
            waitFor(() -> text(main, R.id.fragment_learningcourse_sentence).equals(expected));
        }
        // logged out: 同步训练 opens the login screen
        tile(main, 0).performClick();
        // The activity started by the tile click is checked by the fragment name in its intent
        // extra, which must be the login fragment.
        BaseActivity login = next(main);
        assertEquals(LoginFragment.class.getName(), login.getIntent().getStringExtra(BaseActivity.FRAGMENT_NAME));
        // Logging in on that screen lets the same main activity open the tiles afterwards without
        // another detour.
        logIn(login, newUser());

        Class<?>[] screens = {SynchronousTrainingFragment.class, SpecificTrainingFragment.class};
        for (int i = 0; i < screens.length; i++) {
            tile(main, i).performClick();
            idle();
            assertTrue(screens[i].isInstance(shown(main)));
            // Going back and idling returns to the hub before the next click, so tile finds the
            // grid again.
            main.goBack();
            idle();
        }
        for (int i = 2; i < 4; i++) {
            // The toast record is reset, so the assertion reads the toast from this click only.
            ShadowToast.reset();
            tile(main, i).performClick();
            assertEquals("该功能暂未推出，敬请期待！", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Returns the image inside the i-th grid cell. getChildAt only reaches cells that are laid
     * out, so i must be a visible cell.
     */
    private static View tile(MainActivity main, int i) {
        GridView grid = (GridView) main.findViewById(R.id.fragment_learningcourse_gridview);
        return grid.getChildAt(i).findViewById(R.id.learningcourse_gridview_image);
    }
}
