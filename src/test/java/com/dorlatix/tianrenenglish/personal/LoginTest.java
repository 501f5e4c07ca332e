/*
 * Logs in from the personal tab's header, first with a wrong password and then the right one, and
 * checks the nickname shown. It then clears the in-memory user and cookie, as on a fresh start. A
 * new personal tab must log in again by itself, which the test sees from the nickname.
 */
package com.dorlatix.tianrenenglish.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlatix.tianrenenglish.MainActivity;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Fresco decodes into reused bitmaps, which only the native graphics mode supports. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest extends PersonalTestCase {

    @Test
    public void logsInFromPersonalHeaderAndAgainSilentlyOnNextStart() {
        MainActivity main = personalTab();
        // With nobody logged in, the header asks the user to log in.
        assertEquals("点击登录", text(main, R.id.tv_personal_nick_name));
        // the default avatar keeps its old number ("res:// /2130903125")
        assertEquals(2130903125, R.mipmap.icon_personal_avatar);
        SimpleDraweeView avatar = (SimpleDraweeView) main.findViewById(R.id.iv_personal_avatar);
        // The header shows the default avatar image even when logged out.
        waitFor(() -> avatar.getHierarchy().hasImage());

        click(main, R.id.item_personal_top);
        BaseActivity login = next(main);
        assertTrue(shown(login) instanceof LoginFragment);
        type(login, R.id.et_login_phone, "13800000000");
        type(login, R.id.et_login_password, "654321");
        click(login, R.id.btn_login);
        waitToast("密码错误");
        // A refused login leaves no user in the app.
        assertNull(MainApplication.getApp().getUserInfo());

        type(login, R.id.et_login_password, "123456");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
        // A successful login keeps a cookie along with the user.
        assertNotNull(MainApplication.getApp().getLoginCookie());
        waitFor(() -> "小明".equals(text(main, R.id.tv_personal_nick_name)));

        // next start: nothing in memory, the saved credentials log in again
        MainApplication.getApp().setUserInfo(null);
        MainApplication.getApp().setLoginCookie(null);
        // A new MainActivity stands for the next start; the nickname comes back only after the
        // automatic login.
        MainActivity again = personalTab();
        waitFor(() -> "小明".equals(text(again, R.id.tv_personal_nick_name)));
        assertEquals("13800000000", MainApplication.getApp().getUserInfo().getPhone());
    }
}
