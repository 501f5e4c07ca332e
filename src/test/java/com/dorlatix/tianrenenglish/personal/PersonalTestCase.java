/*
 * These helpers are shared by the account tests. serverUser and captureOut read state from the
 * server: one through its login API, the other through what it prints. The profile and waitToast
 * helpers drive and watch the app.
 */
package com.dorlatix.tianrenenglish.personal;

import com.dorlatix.tianrenenglish.AppTestCase;
import com.dorlatix.tianrenenglish.MainActivity;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.google.gson.JsonObject;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Helpers of the account tests: the user as the server keeps it, the profile screen, toasts, the server's log. */
public abstract class PersonalTestCase extends AppTestCase {

    /** The user as the server keeps it (by logging in). */
    protected static JsonObject serverUser(String phone, String password) {
        // A login request returns the stored user under "data". The password must be the current
        // one, so after a password change the callers pass the new one.
        return call("POST", "/user/login", "phone=" + phone + "&password=" + password).getAsJsonObject("data");
    }

    /** Opens 个人资料 from the header of 我的 (logged in). */
    protected static ActivityController<BaseActivity> profile(MainActivity main) {
        click(main, R.id.item_personal_top);
        // The controller is returned, not just the activity, so a test can pause and resume the
        // profile to see it refresh.
        return nextController(main);
    }

    protected static void waitToast(String text) {
        // Only the latest toast is compared, so a caller that expects the same text twice resets
        // toasts first.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the action with System.out captured (the server prints the SMS code there). */
    protected static String captureOut(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush is on, so each println from the server reaches the buffer at once and is there
        // when the action returns.
        System.setOut(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            // System.out is restored in finally, so a failing action does not leave later tests
            // writing into the buffer.
            System.setOut(old);
        }
        return out.toString();
    }
}
