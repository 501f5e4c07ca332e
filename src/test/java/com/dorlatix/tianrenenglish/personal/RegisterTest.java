/*
 * Covers registration from the login screen. The phone typed at login is passed on to the register
 * screen. A completed form registers the user, after which the same login screen logs that user
 * in. Registration also finishes when the screen is closed before the server answers. The form's
 * checks run in a fixed order, each with its own toast.
 */
package com.dorlatix.tianrenenglish.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends PersonalTestCase {

    /**
     * A fixed phone, so this test works only while that number is not yet registered on the
     * server.
     */
    private static final String PHONE = "13700000001";

    /** The login screen's register link hands the typed phone on as "phone". */
    private BaseActivity registerScreen(BaseActivity login) {
        type(login, R.id.et_login_phone, PHONE);
        click(login, R.id.tv_login_register);
        BaseActivity register = next(login);
        // The phone reaches the register screen as an intent extra, not typed into a field there.
        assertEquals(PHONE, register.getIntent().getStringExtra("phone"));
        return register;
    }

    @Test
    public void registersWithThePhoneFromLoginAndTheNewUserLogsIn() {
        BaseActivity login = loginScreen();
        BaseActivity register = registerScreen(login);
        type(register, R.id.et_register_nickname, "小红");
        type(register, R.id.et_register_password, "abc123");
        type(register, R.id.et_register_password1, "abc123");
        click(register, R.id.btn_register_complete);
        waitToast("注册成功");
        // The register screen is already finishing when the success toast shows.
        assertTrue(register.isFinishing());

        // The login screen still holds PHONE from before, so only the password is typed.
        type(login, R.id.et_login_password, "abc123");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        assertEquals("小红", MainApplication.getApp().getUserInfo().getNickname());
    }

    @Test
    public void registeredAfterTheScreenIsLeft() {
        BaseActivity login = loginScreen();
        // A different phone from PHONE, so the two tests do not register the same number.
        type(login, R.id.et_login_phone, "13700000002");
        click(login, R.id.tv_login_register);
        ActivityController<BaseActivity> register = nextController(login);
        type(register.get(), R.id.et_register_nickname, "小兰");
        type(register.get(), R.id.et_register_password, "abc123");
        type(register.get(), R.id.et_register_password1, "abc123");
        register.get().findViewById(R.id.btn_register_complete).performClick();
        register.destroy();                              // left before the server answers
        waitToast("注册成功");
    }

    @Test
    public void checksComeFirstInOrder() {
        BaseActivity register = registerScreen(loginScreen());
        // Each row passes every earlier check and fails only the next one. For example, the last
        // row's matching passwords reach the length check, and "abc" is only 3 characters, under
        // the 6 needed.
        String[][] cases = {
                {" ", "abc", "abd", "请输入您的昵称."},
                {"小红", "", "", "请输入密码."},
                {"小红", "abc", "", "请输入确认密码."},
                {"小红", "abc", "abd", "两次输入密码不一致!"},
                {"小红", "abc", "abc", "密码长度不足6位!"},
        };
        for (String[] c : cases) {
            type(register, R.id.et_register_nickname, c[0]);
            type(register, R.id.et_register_password, c[1]);
            type(register, R.id.et_register_password1, c[2]);
            click(register, R.id.btn_register_complete);
            // Each toast is read at once, so these checks run before any request.
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
    }
}
