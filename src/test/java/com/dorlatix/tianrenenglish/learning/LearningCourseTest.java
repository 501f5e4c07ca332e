package com.dorlatix.tianrenenglish.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.Robolectric;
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
            String expected = s.get("content").getAsString() + "\n" + s.get("note").getAsString();
            waitFor(() -> text(main, R.id.fragment_learningcourse_sentence).equals(expected));
        }
        GridView grid = (GridView) main.findViewById(R.id.fragment_learningcourse_gridview);
        // logged out: 同步训练 opens the login screen
        grid.getChildAt(0).findViewById(R.id.learningcourse_gridview_image).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginFragment.class.getName(), login.getStringExtra(BaseActivity.FRAGMENT_NAME));
        call("POST", "/user/register", "phone=13911112222&password=123456&nickname=hub");
        loginOn(Robolectric.buildActivity(BaseActivity.class, login).setup().get(), "13911112222");

        grid.getChildAt(0).findViewById(R.id.learningcourse_gridview_image).performClick();
        idle();
        assertTrue(shown(main) instanceof SynchronousTrainingFragment);
        main.goBack();
        idle();
        grid = (GridView) main.findViewById(R.id.fragment_learningcourse_gridview);
        grid.getChildAt(1).findViewById(R.id.learningcourse_gridview_image).performClick();
        idle();
        assertTrue(shown(main) instanceof SpecificTrainingFragment);
        main.goBack();
        idle();
        grid = (GridView) main.findViewById(R.id.fragment_learningcourse_gridview);
        for (int i = 2; i < 4; i++) {
            ShadowToast.reset();
            grid.getChildAt(i).findViewById(R.id.learningcourse_gridview_image).performClick();
            assertEquals("该功能暂未推出，敬请期待！", ShadowToast.getTextOfLatestToast());
        }
    }
}
