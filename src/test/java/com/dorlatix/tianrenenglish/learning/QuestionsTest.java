/*
 * Drives the tense 1 practice against the test backend. open logs in, hosts the question screen
 * and returns the per-page question views, and answer fills the pages the same way in every test.
 * The tests check grading, the error book, favourites, audio, the back dialog and the analysis
 * opened from the finish grid. Some tests rebuild the shown view to check that state survives. The
 * last ones build ClozeView and the page adapter directly from small Gson-made lists, to check
 * pages built out of order.
 */
package com.dorlatix.tianrenenglish.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.QuestionsList;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.dorlatix.tianrenenglish.learning.practice.AnalysisFragment;
import com.dorlatix.tianrenenglish.learning.practice.FinishFragment;
import com.dorlatix.tianrenenglish.learning.practice.QuestionViewPageAdapter;
import com.dorlatix.tianrenenglish.learning.practice.QuestionsFragment;
import com.dorlatix.tianrenenglish.learning.ui.ClozeView;
import com.dorlatix.tianrenenglish.learning.ui.CompletionEditText;
import com.dorlatix.tianrenenglish.learning.ui.QuestionView;
import com.dorlatix.tianrenenglish.learning.ui.ReadingView;
import com.dorlatix.tianrenenglish.learning.ui.ScrollViewPage;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Tense 1 questions: choice q101 q104, blanks q201 q202 (audio), translation q601 q602, writing q701, reading r1. */
public class QuestionsTest extends LearningTestCase {

    /**
     * The host activity of the current test. open or the test sets it, and the helpers read it.
     */
    private BaseActivity a;
    /**
     * The most recently created MediaPlayer, captured by the listener that open sets.
     */
    private MediaPlayer mPlayer;

    private List<QuestionView> open() {
        logIn(newUser());
        // The listener is set before hosting, so the player the page creates is caught.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = player);
        a = host(QuestionsFragment.newInstance("/study/specialTrain/tenseQuestion?gradeId=1&textbookId=1&tenseId=1", "时态"));
        // Eight pages, one for each question; the reading question r1 has one page with its
        // sub-questions.
        waitFor(() -> "1/8".equals(text(a, R.id.tv_fragment_question_position)));
        ScrollViewPage pager = (ScrollViewPage) a.findViewById(R.id.fragment_question_scrollViewPage);
        return ((QuestionViewPageAdapter) pager.getAdapter()).getQuestionViews();
    }

    /** Another screen over this one and back: the shown fragment's view is built again. */
    private void rebuild() {
        // A plain Fragment takes the screen's place and goBack returns. Idling after each step
        // lets the transaction run.
        a.switchFragment(new Fragment(), true);
        idle();
        a.goBack();
        idle();
    }

    /** A private field of the app's object, such as a screen's model that an answer's onSuccess sets. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField only finds fields declared on the exact runtime class, not
            // inherited ones. A missing field fails the test as an AssertionError.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Whether the shown screen's model holds the question starred: set only once the app has the add's answer. */
    private boolean starred(int list, int question) {
        // Reads the shown fragment's mQuestionsLists, so list and question index the loaded groups
        // and their questions.
        return QuestionsTest.<List<QuestionsList>>field(shown(a), "mQuestionsLists").get(list).getQuestions().get(question).isStar();
    }

    private void next() {
        // On the last page the same button submits, which answerAndSubmit relies on.
        a.findViewById(R.id.tv_fragment_question_next).performClick();
        idle();
    }

    private static void tick(QuestionView v, int... options) {
        // Options index every CheckBox under the question's root view in layout order, and each
        // click toggles one.
        List<CheckBox> boxes = all(v.getRootView(), CheckBox.class);
        for (int o : options) {
            boxes.get(o).performClick();
        }
    }

    /** Answers every type on its page, then submits. */
    private void answerAndSubmit(List<QuestionView> views) {
        answer(views);
        next();                                                  // 提交
    }

    /** Answers every type on its page, ending on the last one. */
    private void answer(List<QuestionView> views) {
        tick(views.get(0), 0);                                   // q101 A: right
        assertEquals("A", views.get(0).getMyAnswer());
        next();                                                  // q104 left unanswered
        // Moves on to q201.
        next();
        all(views.get(2).getRootView(), CompletionEditText.class).get(0).setText("good");   // fine/good
        assertEquals("good", views.get(2).getMyAnswer());
        next();
        List<CompletionEditText> blanks = all(views.get(3).getRootView(), CompletionEditText.class);
        blanks.get(0).setText("red");
        blanks.get(1).setText("green");                          // q202 red,blue: wrong
        assertEquals("red,green", views.get(3).getMyAnswer());
        next();
        all(views.get(4).getRootView(), EditText.class).get(0).setText("这是我的书包。");
        assertEquals("这是我的书包。", views.get(4).getMyAnswer());
        // Moves to q602.
        next();
        // q602 is left unanswered, and this moves on to q701.
        next();
        all(views.get(6).getRootView(), EditText.class).get(0).setText("I am Tom.");
        assertEquals("I am Tom.", views.get(6).getMyAnswer());
        next();
        // Reading sub-questions have their own views inside the ReadingView, which are answered
        // like single questions.
        List<QuestionView> sub = ((ReadingView) views.get(7)).getQuestionViews();
        tick(sub.get(0), 1);                                     // r1q1 B: right
        tick(sub.get(1), 0, 2);                                  // r1q2 AC: right
        assertEquals("AC", sub.get(1).getMyAnswer());
    }

    @Test
    public void answersAreGradedAndWrongOnesGoToTheErrorBook() {
        answerAndSubmit(open());
        assertTrue(shown(a) instanceof FinishFragment);
        // Waiting until type 2 is not empty makes the error book entries present before the
        // asserts read them.
        waitFor(() -> !errorBook(2).isEmpty());
        assertEquals("已答题5/10", text(a, R.id.tv_fragment_practice_finish_total_count));
        assertEquals("答对4道题", text(a, R.id.tv_fragment_practice_finish_right_count));
        // Only types 1 and 2 are read. Unanswered q104 is stored as 未作答, and the wrong q202 with
        // its blanks joined by a comma.
        assertEquals(Collections.singletonList("q104=未作答"), errorBook(1));
        assertEquals(Collections.singletonList("q202=red,green"), errorBook(2));
    }

    @Test
    public void audioQuestionPlays() {
        List<QuestionView> views = open();
        next();
        next();
        next();                                                  // q202 colours.wav
        // The player must be started and given the file URL built from the app.api.host system
        // property.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mPlayer).getState());
        assertEquals(DataSource.toDataSource(System.getProperty("app.api.host") + "/files/colours.wav"),
                shadowOf(mPlayer).getDataSource());
    }

    @Test
    public void rebuiltQuestionsKeepStarAndPlayAudio() {
        open();
        rebuild();
        // After the rebuild the action bar must still hold exactly one star CheckBox.
        assertEquals(1, all(a.getActionbarLayout(), CheckBox.class).size());
        next();
        next();
        next();                                                  // q202 colours.wav
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mPlayer).getState());
    }

    @Test
    public void failedLoadHidesTheStar() {
        // With a path that fails to load there is no page view, and the star must be INVISIBLE.
        a = host(QuestionsFragment.newInstance("/study/none", "时态"));
        waitFor(() -> a.findViewById(R.id.fragment_question_scrollViewPage) == null);
        assertEquals(View.INVISIBLE, all(a.getActionbarLayout(), CheckBox.class).get(0).getVisibility());
    }

    @Test
    public void starAddsAndRemovesFavourite() {
        open();
        CheckBox star = all(a.getActionbarLayout(), CheckBox.class).get(0);
        star.performClick();
        // "1:1" is one favourite of type 1 on the backend, and starred(0, 0) checks the model's
        // flag for q101.
        waitFor(() -> favourites().equals("1:1") && starred(0, 0));   // the add's answer has reached the app
        assertTrue(star.isChecked());
        star.performClick();
        // A second click removes it: the backend list empties and the model flag clears.
        waitFor(() -> favourites().isEmpty() && !starred(0, 0));
        assertFalse(star.isChecked());
    }

    @Test
    public void backAsksBeforeLeaving() {
        open();
        a.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出做题", shadowOf(dialog).getTitle().toString());
        // Dismissing keeps the question screen; the negative button below leaves it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 取消
        idle();
        assertTrue(shown(a) instanceof QuestionsFragment);
        a.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // After leaving, the host shows no fragment at all.
        assertTrue(shown(a) == null);
    }

    private void openAnalysis(int group, int cell) {
        answerAndSubmit(open());
        waitFor(() -> !errorBook(2).isEmpty());
        cell(group, cell);
    }

    private void cell(int group, int cell) {
        LinearLayout info = (LinearLayout) a.findViewById(R.id.ll_fragment_practice_finish_info);
        // The finish layout holds three children per group, with the grid third. So group g's grid
        // is child g * 3 + 2; for example, group 1's grid is child 5.
        GridView grid = (GridView) info.getChildAt(group * 3 + 2);
        // Both position and id are the cell index.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        idle();
        assertTrue(shown(a) instanceof AnalysisFragment);
    }

    @Test
    public void gridCellOpensAnalysis() {
        openAnalysis(0, 1);                                      // q104
        assertEquals("答案与解析", text(a, R.id.tv_actionbar_title));
        // q104 is the second question of eight.
        assertEquals("2/8", text(a, R.id.tv_fragment_analysis_position));
        String shown = texts(a.findViewById(R.id.fragment_analysis_scrollViewPage));
        // The reference answer A sits against 未作答, followed by the explanation, joined by texts'
        // separators.
        assertTrue(shown, shown.contains("参考答案：A\n我的答案：未作答|解析：回答 What's this? 用 It's a ..."));
    }

    @Test
    public void clozeOpenedAtALaterSubQuestionShowsEachPagesOwnQuestion() {
        // Three sub-questions, one for each blank in the article, each with no options.
        QuestionsList list = new Gson().fromJson("{\"articleContent\":\"I _ a _. It _ red.\",\"questions\":["
                + "{\"questionType\":1,\"question\":\"one\",\"options\":[]},{\"questionType\":1,\"question\":\"two\",\"options\":[]},"
                + "{\"questionType\":1,\"question\":\"three\",\"options\":[]}]}", QuestionsList.class);
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Opening at sub-question index 2 makes the pager build the later pages before page 0.
        ClozeView cloze = new ClozeView(host, list, list.getQuestions().get(2), 0, 2, false);
        host.setContentView(cloze.getRootView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // pages 2 and 1 are built first
        ViewPager pager = all(cloze.getRootView(), ViewPager.class).get(0);
        pager.setCurrentItem(0, false);
        // Page 0 must show its own question as 1.one, not text from the pages built earlier.
        assertTrue(texts(pager), texts(pager).contains("1.one"));
    }

    @Test
    public void starInAnalysisOfALaterGroupStarsThatQuestion() {
        openAnalysis(1, 0);                                      // q201, second group
        all(a.getActionbarLayout(), CheckBox.class).get(0).performClick();
        // Waits for both the backend favourite and the model flag of the second group's first
        // question.
        waitFor(() -> !favourites().isEmpty() && starred(1, 0));    // the add's answer has reached the app
        // "2:1" is one favourite of type 2.
        assertEquals("2:1", favourites());
        a.goBack();
        idle();
        cell(1, 0);                                              // opened again on the starred q201
        // The grid opens the analysis again, and it must read the star from the model the add's
        // answer updated.
        assertTrue(all(a.getActionbarLayout(), CheckBox.class).get(0).isChecked());
    }

    @Test
    public void rebuiltAnalysisKeepsStarAndPlaysAudio() {
        openAnalysis(1, 0);                                      // q201
        rebuild();
        assertEquals(1, all(a.getActionbarLayout(), CheckBox.class).size());
        // Next from q201 moves to q202.
        a.findViewById(R.id.tv_fragment_analysis_next).performClick();   // q202 colours.wav
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mPlayer).getState());
    }

    @Test
    public void backFromAnalysisListsEachWrongAnswerOnce() {
        openAnalysis(0, 1);
        a.goBack();
        idle();
        assertTrue(shown(a) instanceof FinishFragment);
        // mErrorBookList of the finish screen holds q104 and q202 once each, so returning from the
        // analysis does not add them again.
        assertEquals(2, QuestionsTest.<List<?>>field(shown(a), "mErrorBookList").size());   // q104 q202
    }

    @Test
    public void leavingBeforeTheErrorBookAnswerIsFine() {
        answer(open());
        a.findViewById(R.id.tv_fragment_question_next).performClick();   // 提交, then leave before the error book's answer
        // Running only the pending fragment transactions reaches the finish screen without idling
        // the looper, so the error book's answer can still be on its way.
        a.getSupportFragmentManager().executePendingTransactions();
        // The finish fragment is kept, so its field can be read after it has left the screen.
        Fragment finish = shown(a);
        a.onBackPressed();
        a.getSupportFragmentManager().executePendingTransactions();
        // mIsSubmitErrorBook turning true proves that the answer was handled even though the
        // screen had already gone.
        waitFor(() -> !errorBook(2).isEmpty() && QuestionsTest.<Boolean>field(finish, "mIsSubmitErrorBook"));   // the answer reached the left screen
    }

    @Test
    public void pagesBuiltOutOfOrderAndAfterADeleteShowTheirOwnQuestions() {
        // Template for a type 1 question whose text fills %s.
        String q = "{\"questionType\":1,\"question\":\"%s\",\"options\":[]}";
        Gson gson = new Gson();
        List<QuestionsList> lists = Arrays.asList(
                gson.fromJson("{\"questions\":[" + String.format(q, "one") + "," + String.format(q, "two") + "]}", QuestionsList.class),
                gson.fromJson("{\"questions\":[" + String.format(q, "three") + "]}", QuestionsList.class));
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The adapter spans two lists and gives three pages: one, two and three.
        QuestionViewPageAdapter adapter = new QuestionViewPageAdapter(host, lists, false);
        ViewPager pager = new ViewPager(host);
        pager.setAdapter(adapter);
        pager.setCurrentItem(2, false);                          // pages 2 and 1 are built first
        host.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pager.setCurrentItem(0, false);
        // Page 0 must show its own question, numbered 1.one.
        assertTrue(texts(pager), texts(pager).contains("1.one"));
        // Removes the first question of the first list. After the notify and idle, no page may
        // still show "one", and "three" must stay.
        adapter.deleteDate(0, 0);
        adapter.notifyDataSetChanged();
        idle();
        assertFalse(texts(pager), texts(pager).contains("one"));
        assertTrue(texts(pager), texts(pager).contains("three"));
    }
}
