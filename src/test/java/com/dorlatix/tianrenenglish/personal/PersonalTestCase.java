package com.dorlatix.tianrenenglish.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.AppTestCase;
import com.dorlatix.tianrenenglish.MainActivity;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Helpers of the account tests: fresh users, the login screen, screens opened by intent. */
public abstract class PersonalTestCase extends AppTestCase {

    private static int sUsers;

    /** Registers a new user on the server (password 123456, grade 1); returns the phone. */
    protected static String newUser() {
        String phone = "1391" + String.format("%07d", (System.nanoTime() / 1000 + sUsers++) % 10000000);
        call("/user/register", "phone=" + phone + "&password=123456&nickname=" + phone, null);
        return phone;
    }

    /** POSTs a form to the server (with the cookie, if any); the whole answer. */
    protected static JsonObject call(String path, String form, String cookie) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("tianren.api") + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The user as the server keeps it (by logging in). */
    protected static JsonObject serverUser(String phone, String password) {
        return call("/user/login", "phone=" + phone + "&password=" + password, null).getAsJsonObject("data");
    }

    /** The login screen, as checkLogin(true) opens it. */
    protected static BaseActivity loginScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class);
        intent.putExtra(BaseActivity.FRAGMENT_NAME, LoginFragment.class.getName());
        return Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
    }

    protected static void logIn(String phone) {
        BaseActivity login = loginScreen();
        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, "123456");
        click(login, R.id.btn_login);
        waitFor(() -> MainApplication.getApp().getUserInfo() != null);
    }

    /** MainActivity on its 我的 tab, its window shown (Fresco loads images only then). */
    protected MainActivity personalTab() {
        MainActivity main = startMain();
        main.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        click(main, R.id.rb_main_personal);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return main;
    }

    /** Taps a row of the 我的 list and opens the screen it starts. */
    protected static BaseActivity row(MainActivity main, int position) {
        ListView list = (ListView) main.findViewById(R.id.lv_fragment_personal);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return next(main);
    }

    /** Builds the activity that {@code from} started last (Robolectric only records the intent). */
    protected static BaseActivity next(Activity from) {
        return nextController(from).get();
    }

    protected static ActivityController<BaseActivity> nextController(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(BaseActivity.class, intent).setup();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the action with System.out captured (the server prints the SMS code there). */
    protected static String captureOut(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }
}
