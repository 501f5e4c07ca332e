/*
 * Edits the profile through its sub-screens: nickname, email, password and sex. It checks each
 * change in the app and again on the server by logging in with the current password. The last step
 * logs out, which clears the user, closes the profile and resets the personal header.
 */
package com.dorlatix.tianrenenglish.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.dorlatix.tianrenenglish.MainActivity;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends PersonalTestCase {

    @Test
    public void editsFieldsAndPassword() {
        String phone = newUser();
        logIn(phone);
        MainActivity main = personalTab();
        ActivityController<BaseActivity> screen = profile(main);
        BaseActivity profile = screen.get();
        assertEquals(phone, text(profile, R.id.tv_profile_1));
        assertEquals("未设置", text(profile, R.id.tv_profile_3));
        // A new user starts at 三年级, with 未设置 in the third field.
        assertEquals("三年级", text(profile, R.id.tv_profile_5));

        click(profile, R.id.item_profile_3);
        BaseActivity edit = next(profile);
        // The nickname editor opens filled with the user's phone number.
        assertEquals(phone, text(edit, R.id.et_update_info_1));
        type(edit, R.id.et_update_info_1, " ");
        edit.getRightText().performClick();
        // A blank nickname is refused and nothing is saved.
        waitToast("昵称不能为空");
        type(edit, R.id.et_update_info_1, "新昵称");
        edit.getRightText().performClick();
        waitToast("修改成功！");
        assertEquals("新昵称", MainApplication.getApp().getUserInfo().getNickname());

        click(profile, R.id.item_profile_7);
        edit = next(profile);
        type(edit, R.id.et_update_info_1, "a@b.cn");
        edit.getRightText().performClick();
        // A saved email closes the editor, so the test waits for that instead of a toast.
        waitFor(edit::isFinishing);
        click(profile, R.id.item_profile_8);
        BaseActivity pwd = next(profile);
        type(pwd, R.id.et_update_info_1, "wrong1");
        type(pwd, R.id.new_password, "secret7");
        type(pwd, R.id.new_password_2, "secret7");
        pwd.getRightText().performClick();
        // A wrong old password is refused, while the new password fields stay filled for the
        // retry.
        waitToast("原密码错误");
        type(pwd, R.id.et_update_info_1, "123456");
        pwd.getRightText().performClick();
        waitFor(pwd::isFinishing);

        // Pausing and resuming makes the profile read the user again and show the new email.
        screen.pause().resume();
        assertEquals("a@b.cn", text(profile, R.id.tv_profile_6));
        // Only the new password secret7 logs in here, so this also proves the password change.
        assertEquals("新昵称", serverUser(phone, "secret7").get("nickname").getAsString());
        assertEquals("a@b.cn", serverUser(phone, "secret7").get("email").getAsString());
    }

    @Test
    public void setsSexAndLogsOut() {
        String phone = newUser();
        logIn(phone);
        MainActivity main = personalTab();
        BaseActivity profile = profile(main).get();
        click(profile, R.id.item_profile_5);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView sexes = dialog.getListView();
        // Row 1 of the dialog's list is 女; its view comes from the adapter so the click reaches
        // the dialog's own list.
        sexes.performItemClick(sexes.getAdapter().getView(1, null, sexes), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "女".equals(text(profile, R.id.tv_profile_4)));
        // The choice is saved on the server as well as on screen.
        assertEquals("女", serverUser(phone, "123456").get("sex").getAsString());
        // reopened, the dialog checks 男 again: confirming at once sets 男
        click(profile, R.id.item_profile_5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the reopened dialog without a tap sets 男, because 男 is checked there by
        // default.
        waitFor(() -> "男".equals(text(profile, R.id.tv_profile_4)));

        click(profile, R.id.btn_login_out);
        // Logout clears the user at once, before the screen finishes.
        assertNull(MainApplication.getApp().getUserInfo());
        waitFor(profile::isFinishing);
        waitFor(() -> "点击登录".equals(text(main, R.id.tv_personal_nick_name)));
    }
}
