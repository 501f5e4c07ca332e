/*
 * Base for Robolectric tests. startServer runs one BackendServer for the whole JVM and points the
 * app's api host property and the HTTP proxy settings at it. The helpers then drive the app the
 * way a user would: build activities, type, click, and take the Intent an activity started to
 * build the next screen. waitFor runs the main looper until an asynchronous network answer
 * arrives. call and newUser talk to the server directly to prepare data.
 */
package com.dorlatix.tianrenenglish;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.dorlatix.tianrenenglish.personal.LoginFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * Base of the app's tests: the backend replacement runs in-process on a free port, the app's
 * ApiURL and the daily-sentence route point at it; helpers to start the app, log in, open the
 * screens the app starts and wait for answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static BackendServer server;

    /**
     * Counter mixed into new phone numbers, so two users made within the same microsecond still
     * differ.
     */
    private static int sUsers;

    @BeforeClass
    public static void startServer() {
        // The server is static and started only once, even though every subclass's @BeforeClass
        // runs this method.
        if (server == null) {
            // Port 0 lets the server pick a free port, which is then read back.
            server = BackendServer.start(0);
            String port = String.valueOf(server.getPort());
            // Requests built from app.api.host go straight to the local server.
            System.setProperty("app.api.host", "http://127.0.0.1:" + port);
            // Proxy settings route the other plain-HTTP URLs opened through the same server, so
            // requests to other hosts also reach it.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive there), 10 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails the test after 10 seconds instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                // The short sleep gives background network threads time to post their answers onto
                // the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more pass runs work posted while the condition became true.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the requests made by {@code action} to a port where nothing listens. */
    protected static void offline(Runnable action) {
        String host = System.getProperty("app.api.host");
        // Port 1 on localhost has nothing listening, so connections opened during the action fail.
        // The finally block restores the host even if the action throws.
        System.setProperty("app.api.host", "http://127.0.0.1:1");
        try {
            action.run();
        } finally {
            System.setProperty("app.api.host", host);
        }
    }

    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity on its 我的 tab, its window shown (Fresco loads images only then). */
    protected MainActivity personalTab() {
        MainActivity main = startMain();
        // Marks the window visible, so Fresco starts loading images on this screen.
        main.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        click(main, R.id.rb_main_personal);
        // Lets delayed tasks up to 100 ms run after the tab switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    /** Taps a row of the 我的 list and opens the screen it starts. */
    protected static BaseActivity row(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.lv_fragment_personal);
        // getView builds a row for the position so the click has a view, then the started activity
        // is built from the recorded Intent.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return next(main);
    }

    /** Registers a new user on the server (password 123456, grade 1, textbook 1); returns the phone. */
    protected static String newUser() {
        // 11-digit phone: "1390" plus 7 digits of microsecond time and the counter, mod 10^7.
        // Example: 123456789012 µs with counter 0 gives 6789012, so "13906789012"; smaller values
        // are zero-padded by %07d.
        String phone = "1390" + String.format("%07d", (System.nanoTime() / 1000 + sUsers++) % 10000000);
        call("POST", "/user/register", "phone=" + phone + "&password=123456&nickname=" + phone);
        return phone;
    }

    /**
     * Calls the server directly, as the logged-in user if there is one; the whole answer.
     * A form starting with '[' goes as JSON.
     */
    protected static JsonObject call(String method, String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("app.api.host") + path).openConnection();
            c.setRequestMethod(method);
            MainApplication app = MainApplication.getApp();
            // The app's session cookie is sent when it exists, so the call runs as the logged-in
            // user.
            if (app != null && app.getLoginCookie() != null) {
                c.setRequestProperty("Cookie", app.getLoginCookie());
            }
            if (form != null) {
                c.setDoOutput(true);
                // A body starting with '[' is sent as JSON; anything else as a URL-encoded form.
                c.setRequestProperty("Content-Type", form.startsWith("[") ? "application/json" : "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // The whole body is parsed as one JSON object. An error status makes getInputStream
            // throw, and the exception is rethrown unchecked.
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The login screen, as checkLogin(true) opens it. */
    protected static BaseActivity loginScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class);
        intent.putExtra(BaseActivity.FRAGMENT_NAME, LoginFragment.class.getName());
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    /** Logs in with password 123456 on a new login screen. */
    protected static void logIn(String phone) {
        logIn(loginScreen(), phone);
    }

    /** Types the phone and password 123456 on the login screen, taps 登录 and waits for the user. */
    protected static void logIn(BaseActivity login, String phone) {
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, "123456");
        click(login, R.id.btn_login);
        // Returns once LoginCallbackImpl has set a user; if a user was already set beforehand, it
        // returns at once.
        waitFor(() -> MainApplication.getApp().getUserInfo() != null);
    }

    /** The fragment shown in the activity's content frame. */
    protected static Fragment shown(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_base_content);
    }

    /** Builds the activity that {@code from} started last (Robolectric only records the intent). */
    protected static BaseActivity next(Activity from) {
        return nextController(from).get();
    }

    protected static ActivityController<BaseActivity> nextController(Activity from) {
        // Builds a BaseActivity from the last Intent that from started, running it through setup()
        // (create, start, resume).
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(BaseActivity.class, intent).setup();
    }

    /**
     * Sets the text directly, as if typed.
     */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The text of a TextView; "" while there is no such view (yet). */
    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        // Returning "" for a missing view lets waitFor conditions poll before the screen has built
        // it.
        return view == null ? "" : view.getText().toString();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the work the click posted before returning.
        idle();
    }
}
