package com.dorlatix.tianrenenglish.learning;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.AppTestCase;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.dorlatix.tianrenenglish.personal.LoginFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the learning tests: a fresh user per test, logged in through the login screen. */
public abstract class LearningTestCase extends AppTestCase {

    private static int sUsers;

    @Before
    public void mediaOk() {
        // the host has no audio decoder: every source "prepares" at once
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Registers a new user (grade 1, textbook 1 on the server) and logs in with LoginFragment. */
    protected void login() {
        String phone = "1390" + String.format("%07d", (System.nanoTime() / 1000 + sUsers++) % 10000000);
        call("POST", "/user/register", "phone=" + phone + "&password=123456&nickname=" + phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class);
        intent.putExtra(BaseActivity.FRAGMENT_NAME, LoginFragment.class.getName());
        loginOn(Robolectric.buildActivity(BaseActivity.class, intent).setup().get(), phone);
    }

    protected void loginOn(BaseActivity login, String phone) {
        ((TextView) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.et_login_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> MainApplication.getApp().getUserInfo() != null);
    }

    protected BaseActivity host(Fragment fragment) {
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        a.switchFragment(fragment, true);
        idle();
        return a;
    }

    protected static Fragment shown(BaseActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_base_content);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the server directly as the logged-in user; the data part of the answer. */
    protected static JsonElement call(String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tianren.api") + path).openConnection();
            c.setRequestMethod(method);
            MainApplication app = MainApplication.getApp();
            if (app != null && app.getLoginCookie() != null) {
                c.setRequestProperty("Cookie", app.getLoginCookie());
            }
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", form.startsWith("[") ? "application/json" : "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("data");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Ids of the user's error book questions of one type with my answer, as "id=answer". */
    protected static List<String> errorBook(int type) {
        List<String> ids = new ArrayList<>();
        for (JsonElement g : call("POST", "/user/errorBook/list", "questionType=" + type + "&contextType=0&pageNumber=1&pageSize=100").getAsJsonArray()) {
            for (JsonElement q : g.getAsJsonObject().getAsJsonArray("questions")) {
                ids.add(q.getAsJsonObject().get("id").getAsString() + "=" + q.getAsJsonObject().get("myAnswer").getAsString());
            }
        }
        return ids;
    }

    /** The user's favourites as "questionType:count". */
    protected static String favourites() {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : call("GET", "/user/favorites/typeList", null).getAsJsonArray()) {
            sb.append(e.getAsJsonObject().get("questionType").getAsInt()).append(':')
                    .append(e.getAsJsonObject().get("questionCount").getAsInt()).append(' ');
        }
        return sb.toString().trim();
    }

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

    protected static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : all(root, TextView.class)) {
            sb.append(t.getText()).append('|');
        }
        return sb.toString();
    }

    protected static String text(BaseActivity a, int id) {
        TextView view = (TextView) a.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
