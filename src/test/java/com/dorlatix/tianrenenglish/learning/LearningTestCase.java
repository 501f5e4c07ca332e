/*
 * Base class for the learning tests. It stubs media preparation, hosts any fragment in a bare
 * BaseActivity, reads the current user's error book and favourites straight from the backend, and
 * searches view trees. The backend readers let tests check stored state whatever the screens show.
 * The view helpers collect views by class or their joined text, for assertions with contains.
 */
package com.dorlatix.tianrenenglish.learning;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.AppTestCase;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the learning tests: media that prepares, a screen hosting a fragment, the user's error book and favourites. */
public abstract class LearningTestCase extends AppTestCase {

    /**
     * Registered before every test, because the provider is static on the media player shadow.
     * Each source reports a 1000 ms duration.
     */
    @Before
    public void mediaOk() {
        // the host has no audio decoder: every source "prepares" at once
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Builds and sets up a plain BaseActivity and switches it to the fragment. It then idles, so
     * the transaction has run and the fragment's views can be found.
     */
    protected BaseActivity host(Fragment fragment) {
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        a.switchFragment(fragment, true);
        idle();
        return a;
    }

    /** Ids of the user's error book questions of one type with my answer, as "id=answer". */
    protected static List<String> errorBook(int type) {
        List<String> ids = new ArrayList<>();
        // One page of size 100 brings back the whole book of one type. data is an array of groups,
        // each with its own questions array.
        for (JsonElement g : call("POST", "/user/errorBook/list", "questionType=" + type + "&contextType=0&pageNumber=1&pageSize=100").getAsJsonArray("data")) {
            for (JsonElement q : g.getAsJsonObject().getAsJsonArray("questions")) {
                // Each entry reads id=myAnswer; for example a blank question answered red and
                // green gives q202=red,green.
                ids.add(q.getAsJsonObject().get("id").getAsString() + "=" + q.getAsJsonObject().get("myAnswer").getAsString());
            }
        }
        return ids;
    }

    /** The user's favourites as "questionType:count". */
    protected static String favourites() {
        StringBuilder sb = new StringBuilder();
        // Each type row becomes "type:count " and the trailing space is trimmed. So one favourite
        // of type 1 reads "1:1", and no favourites give an empty string.
        for (JsonElement e : call("GET", "/user/favorites/typeList", null).getAsJsonArray("data")) {
            sb.append(e.getAsJsonObject().get("questionType").getAsInt()).append(':')
                    .append(e.getAsJsonObject().get("questionCount").getAsInt()).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Collects root and every descendant that is an instance of type, depth first in child order.
     * The unchecked cast holds because isInstance was checked first.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Joins the text of every TextView under root, each followed by '|', so a whole screen can be
     * searched with contains.
     */
    protected static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : all(root, TextView.class)) {
            sb.append(t.getText()).append('|');
        }
        return sb.toString();
    }
}
