/*
 * Runs the forgotten-password flow against the test server. The flow asks for a code by phone and
 * reads that code from the server's printed output. A wrong code is rejected and the right one
 * accepted. The flow then sets a new password, and only that password logs in afterwards. The
 * second test leaves the code screen before the server answers and still expects the success
 * toast.
 */
package com.dorlatix.tianrenenglish.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordTest extends PersonalTestCase {

    @Test
    public void resetsPasswordWithTheCodeFromTheServer() {
        String phone = newUser();
        BaseActivity login = loginScreen();
        click(login, R.id.tv_login_forget);
        BaseActivity code = next(login);
        assertFalse(code.findViewById(R.id.btn_identifying_1).isEnabled());
        type(code, R.id.et_identifying_1, phone);
        // The send button is enabled only once a phone number has been typed.
        assertTrue(code.findViewById(R.id.btn_identifying_1).isEnabled());

        // no SMS gateway: the server prints the code
        String log = captureOut(() -> {
            click(code, R.id.btn_identifying_1);
            waitToast("验证码发送成功!");
        });
        assertEquals("60秒后重新获取", text(code, R.id.btn_identifying_1));
        // After a send, the button counts down and stays disabled, so a second code cannot be
        // asked for right away.
        assertFalse(code.findViewById(R.id.btn_identifying_1).isEnabled());
        // The code is the six digits printed after the phone number and a colon; the whole log is
        // shown if no match is found.
        Matcher m = Pattern.compile(phone + ": (\\d{6})").matcher(log);
        assertTrue(log, m.find());

        // The wrong code is chosen to differ from the real one: 000000, or 111111 when the real
        // code is 000000.
        type(code, R.id.et_identifying_2, "000000".equals(m.group(1)) ? "111111" : "000000");
        click(code, R.id.btn_identifying_next);
        waitToast("验证码错误");
        type(code, R.id.et_identifying_2, m.group(1));
        assertTrue(code.findViewById(R.id.btn_identifying_next).isEnabled());
        click(code, R.id.btn_identifying_next);
        waitToast("校验通过!");
        type(code, R.id.et_find_password_1, "newpass1");
        type(code, R.id.et_find_password_2, "newpass1");
        click(code, R.id.btn_find_password_1);
        waitToast("重置成功!");

        type(login, R.id.et_login_phone, phone);
        type(login, R.id.et_login_password, "123456");
        click(login, R.id.btn_login);
        // The old password 123456 is refused after the reset.
        waitToast("密码错误");
        type(login, R.id.et_login_password, "newpass1");
        click(login, R.id.btn_login);
        // A successful login closes the login screen, and the app then holds the user for this
        // phone.
        waitFor(login::isFinishing);
        assertEquals(phone, MainApplication.getApp().getUserInfo().getPhone());
    }

    @Test
    public void codeSentAfterTheScreenIsLeft() {
        String phone = newUser();
        BaseActivity login = loginScreen();
        click(login, R.id.tv_login_forget);
        ActivityController<BaseActivity> code = nextController(login);
        type(code.get(), R.id.et_identifying_1, phone);
        code.get().findViewById(R.id.btn_identifying_1).performClick();
        // The toast must still come after the activity is destroyed, so the send's callback does
        // not depend on the screen being alive.
        code.destroy();                                  // left before the server answers
        waitToast("验证码发送成功!");
    }
}
