/*
 * Tests the 更改教学计划 screen, which has a grade list and a textbook list. It picks a new grade and a
 * textbook that is not the user's. It then checks that the app's user and the server's record
 * agree. A second opening picks a textbook with no grade tapped, and the grade must stay the same.
 * Another test opens the screen on a short display where the stored grade's row lies below the
 * fold.
 */
package com.dorlatix.tianrenenglish.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dorlatix.tianrenenglish.MainActivity;
import com.dorlatix.tianrenenglish.MainApplication;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.TextbookInfo;
import com.dorlatix.tianrenenglish.entity.UserInfo;
import com.dorlatix.tianrenenglish.frame.BaseActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ChangeGradeTest extends PersonalTestCase {

    /** Opens 更改教学计划 from 我的 and waits for both lists. */
    private static BaseActivity changeGrade(MainActivity main) {
        BaseActivity screen = row(main, 2);
        ListView grades = (ListView) screen.findViewById(R.id.lv_change_grade);
        ListView books = (ListView) screen.findViewById(R.id.lv_change_textbook);
        // The grade adapter can still be null while loading, so it is checked before its count. A
        // count above 1 makes sure row 1 exists for the tap in the test.
        waitFor(() -> grades.getAdapter() != null && grades.getAdapter().getCount() > 1 && books.getCount() > 0);
        return screen;
    }

    /** Taps the first textbook of the shown list that is not the user's. */
    private static void pickOtherTextbook(BaseActivity screen) {
        ListView books = (ListView) screen.findViewById(R.id.lv_change_textbook);
        int current = MainApplication.getApp().getUserInfo().getTextbookId();
        int i = 0;
        // Steps past each leading textbook that matches the user's current one. For example, if
        // the current id sits at position 0, the tap goes to position 1.
        while (((TextbookInfo) books.getItemAtPosition(i)).getTextbookId() == current) {
            i++;
        }
        // The toast is reset first, so that an earlier 设置课程成功！ cannot satisfy the wait below.
        ShadowToast.reset();
        // The row view comes from the adapter, not from the children on screen, so the tap also
        // works for a row that is not laid out.
        books.performItemClick(books.getAdapter().getView(i, null, books), i, i);
        waitToast("设置课程成功！");
    }

    @Test
    public void setsGradeAndTextbookThenATextbookOfTheFirstList() {
        String phone = newUser();
        logIn(phone);
        MainActivity main = personalTab();
        BaseActivity screen = changeGrade(main);
        ListView grades = (ListView) screen.findViewById(R.id.lv_change_grade);
        ListView books = (ListView) screen.findViewById(R.id.lv_change_textbook);
        // Row 1 is the second grade. The textbook list reloads for it and leaves textbook 1
        // behind, which is what the next wait checks for.
        grades.performItemClick(grades.getChildAt(1), 1, 1);
        waitFor(() -> ((TextbookInfo) books.getItemAtPosition(0)).getTextbookId() != 1);
        pickOtherTextbook(screen);
        UserInfo user = MainApplication.getApp().getUserInfo();
        int textbook = user.getTextbookId();
        // Tapping grade row 1 leaves the user at grade 2, named 四年级.
        assertEquals(2, user.getGradeId());
        assertEquals("四年级", user.getGradeName());
        // The server is asked by logging in again, so the stored textbook is checked as well as
        // the one in memory.
        assertEquals(textbook, serverUser(phone, "123456").get("textbookId").getAsInt());

        // a new screen lists grade 2's textbooks first; no grade row is tapped
        pickOtherTextbook(changeGrade(main));
        // The second pick must differ from the first; the grade name must still be the one set
        // before, both locally and on the server.
        assertNotEquals(textbook, MainApplication.getApp().getUserInfo().getTextbookId());
        assertEquals("四年级", MainApplication.getApp().getUserInfo().getGradeName());
        assertEquals("四年级", serverUser(phone, "123456").get("gradeName").getAsString());
    }

    @Test
    @Config(qualifiers = "h160dp")
    public void opensWhenTheStoredGradeRowIsOffScreen() {
        String phone = newUser();
        logIn(phone);
        // The textbook is changed on the server only; the in-memory user is then cleared and the
        // user logged in again, so the app loads grade 4 from the server.
        call("POST", "/user/register/textbookSet", "textbookId=5");   // a grade 4 textbook
        MainApplication.getApp().setUserInfo(null);
        logIn(phone);
        ListView grades = (ListView) changeGrade(personalTab()).findViewById(R.id.lv_change_grade);
        idle();
        assertEquals(4, MainApplication.getApp().getUserInfo().getGradeId());
        // On a 160dp-high screen fewer than four rows fit, so grade 4's row is off screen, and the
        // screen still opened and loaded.
        assertTrue(grades.getChildCount() < 4);
    }
}
