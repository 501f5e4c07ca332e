/*
 * Checks the feedback form: each bad input is refused with its own toast before anything is sent.
 * A valid message must finish the screen and show up in the server's output.
 */
package com.dorlatix.tianrenenglish.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlatix.tianrenenglish.MainActivity;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OpinionTest extends PersonalTestCase {

    @Test
    public void checksAndSendsFeedback() {
        logIn(newUser());
        MainActivity main = personalTab();
        BaseActivity opinion = row(main, 5);
        // Each row is content, then email, then the expected toast; each row fails exactly one
        // check, such as a blank content, a blank email or an email with no dot in its domain.
        String[][] cases = {{" ", "a@b.cn", "反馈内容不能为空"}, {"好用", " ", "邮箱不能为空"}, {"好用", "a@b", "邮箱不合法"}};
        for (String[] c : cases) {
            type(opinion, R.id.ed_opinion_content, c[0]);
            type(opinion, R.id.ed_opinion_email, c[1]);
            click(opinion, R.id.btn_opinion_submit);
            // The toast is read at once, with no wait, so these checks run before any request.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // The nanoTime suffix makes the message unique, so the log match below cannot come from
        // another run.
        String content = "希望多一些听力题 " + System.nanoTime();
        type(opinion, R.id.ed_opinion_content, content);
        type(opinion, R.id.ed_opinion_email, "a@b.cn");
        String log = captureOut(() -> {
            click(opinion, R.id.btn_opinion_submit);
            waitToast("提交成功");
        });
        // The screen finishes once the toast shows.
        assertTrue(opinion.isFinishing());
        // the server holds it and logs each new message
        assertTrue(log, log.contains(content));
    }
}
