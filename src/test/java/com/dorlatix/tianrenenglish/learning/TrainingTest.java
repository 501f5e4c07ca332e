/*
 * Drives the learning screens through the UI and checks which question set each one opens.
 * Synchronous training goes from a unit to its key points and then to questions. Specific training
 * opens question sets straight from its tiles, or through the vocabulary and grammar pickers. A
 * test tells that a question set opened by the question fragment showing with its position at "1/"
 * plus the expected page count. The action bar title names the set. The last test checks that both
 * pickers load again after a failed first load.
 */
package com.dorlatix.tianrenenglish.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.dorlatix.tianrenenglish.learning.practice.QuestionsFragment;
import com.dorlatix.tianrenenglish.learning.specifictraining.GrammarTrainingFragment;
import com.dorlatix.tianrenenglish.learning.specifictraining.SpecificTrainingFragment;
import com.dorlatix.tianrenenglish.learning.specifictraining.VocabularyTrainingFragment;
import com.dorlatix.tianrenenglish.learning.synchronoustraining.KeyPointFragment;
import com.dorlatix.tianrenenglish.learning.synchronoustraining.SynchronousTrainingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TrainingTest extends LearningTestCase {

    /**
     * Both conditions are needed: the fragment type alone shows before the questions load, so the
     * position text "1/N" is also checked, which proves there are N pages.
     */
    private void waitForQuestions(BaseActivity a, int pages) {
        waitFor(() -> shown(a) instanceof QuestionsFragment
                && ("1/" + pages).equals(text(a, R.id.tv_fragment_question_position)));
    }

    /**
     * Every specific-training test starts with a fresh user logged in, so earlier tests' picks do
     * not carry over.
     */
    private BaseActivity specificTraining() {
        logIn(newUser());
        return host(new SpecificTrainingFragment());
    }

    /** Opens a picker tile of the first grid and checks the screen it shows. */
    private BaseActivity picker(int tile, Class<?> screen) {
        // The first grid holds the speaking tile at 0, then the two picker tiles: vocabulary at 1
        // and grammar at 2.
        BaseActivity a = specificTraining();
        tapTile(a, R.id.fragment_specific_gridview1, tile);
        idle();
        // idle() runs the pending fragment switch first, so the check sees the new screen and not
        // the tile grid.
        assertTrue(screen.isInstance(shown(a)));
        return a;
    }

    /**
     * The click goes to the image inside the grid cell, not to the cell itself, so that inner view
     * is what carries the listener.
     */
    private static void tapTile(BaseActivity a, int grid, int i) {
        ((GridView) a.findViewById(grid)).getChildAt(i).findViewById(R.id.specifictranning_gridview_image).performClick();
    }

    @Test
    public void unitsKeyPointsThenQuestions() {
        logIn(newUser());
        BaseActivity a = host(new SynchronousTrainingFragment());
        GridView units = (GridView) a.findViewById(R.id.stf_unit_choice_list);
        // Three unit cells means the unit list has loaded; the first cell's title is checked
        // before it is tapped.
        waitFor(() -> units.getChildCount() == 3);
        assertEquals("Unit 1 Hello!", text(a, R.id.unit_tv));
        units.getChildAt(0).performClick();
        idle();
        assertTrue(shown(a) instanceof KeyPointFragment);
        assertEquals("Unit 1 Hello!知识点", text(a, R.id.fkp_unit_keypoint));
        // The key points load after the screen shows, so the test waits for three rows before it
        // starts the training.
        waitFor(() -> ((ListView) a.findViewById(R.id.fkp_keypoint_tv)).getCount() == 3);
        a.findViewById(R.id.fkp_begin_training).performClick();
        // unit 1: two choice questions, a translation and a writing
        waitForQuestions(a, 4);
        assertEquals("同步训练", text(a, R.id.tv_actionbar_title));
    }

    @Test
    public void specificTilesOpenTheirQuestions() {
        BaseActivity a = specificTraining();
        // Each title goes with the page count at the same index; the last set has 2 pages and the
        // rest have 3.
        String[] titles = {"语音", "听", "阅读理解", "写作", "句子翻译"};
        int[] pages = {3, 3, 3, 3, 2};
        for (int i = 0; i < titles.length; i++) {
            // Tile choice per step: i=0 taps tile 0 of the first grid and i=1 taps tile 0 of the
            // second grid. From i=2 on, the step taps tile i of the second grid, so tiles 2 to 4
            // give 阅读理解, 写作 and 句子翻译. Tile 1 of the second grid is left for the toast check after
            // the loop.
            tapTile(a, i == 0 ? R.id.fragment_specific_gridview1 : R.id.fragment_specific_gridview2, i == 1 ? 0 : i);
            waitForQuestions(a, pages[i]);
            assertEquals(titles[i], text(a, R.id.tv_actionbar_title));
            // Popping the back stack goes back to the tile grids, so the next step finds the grid
            // children again.
            a.getSupportFragmentManager().popBackStack();
            idle();
        }
        tapTile(a, R.id.fragment_specific_gridview2, 1);
        assertEquals("该功能暂未推出，敬请期待！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vocabularyTicksWordTypes() {
        BaseActivity a = picker(1, VocabularyTrainingFragment.class);
        GridView types = (GridView) a.findViewById(R.id.vtf_choice_list);
        // The picker fills its grid after loading; five cells means every word type is bound.
        waitFor(() -> types.getChildCount() == 5);
        a.findViewById(R.id.vtf_commit_tv).performClick();
        // A commit with nothing ticked stops at this toast and opens no questions.
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
        ((CheckBox) types.getChildAt(2)).performClick();   // 水果
        ((CheckBox) types.getChildAt(3)).performClick();   // 身体部位
        ((CheckBox) types.getChildAt(0)).performClick();   // 颜色, then off again
        ((CheckBox) types.getChildAt(0)).performClick();
        // cells recycled for other word types: 水果's cell for 颜色, 动物's for 水果
        assertTrue(!((CheckBox) types.getAdapter().getView(0, types.getChildAt(2), types)).isChecked());
        // Binding 水果's position into 动物's cell must not change what is ticked, because the commit
        // that follows still sends only the first two ticks.
        types.getAdapter().getView(2, types.getChildAt(1), types);
        a.findViewById(R.id.vtf_commit_tv).performClick();
        waitForQuestions(a, 2);
        // Ticked positions 2 and 3 show up in the request as word type ids 3 and 4.
        assertTrue(shown(a).getArguments().getString("questionsUrl").endsWith("&wordTypeId=3,4"));
        assertEquals("词汇", text(a, R.id.tv_actionbar_title));
    }

    @Test
    public void grammarPagesInTheActionBar() {
        // The grammar picker puts its two pages on the action bar's radio buttons, with 句型 on the
        // left and 时态 on the right.
        BaseActivity a = picker(2, GrammarTrainingFragment.class);
        assertEquals(View.VISIBLE, a.getActionbarRadio().getVisibility());
        assertEquals("句型", a.getmLeftBtn().getText().toString());
        assertEquals("时态", a.getmRightBtn().getText().toString());
        // The commit button stays disabled until the picker has loaded, so the test waits before
        // the empty-selection check.
        waitFor(() -> a.findViewById(R.id.fgt_commit_tv).isEnabled());
        a.findViewById(R.id.fgt_commit_tv).performClick();
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
        // all() collects the pager's grids; index 0 is the 句型 page, which gets one tick here to
        // show that it is left out later.
        GridView patterns = (GridView) all(a.findViewById(R.id.fgt_viewpage), GridView.class).get(0);
        ((CheckBox) patterns.getChildAt(0)).performClick();
        // The 句型 tick from above does not show up in the request below.
        a.getmRightBtn().performClick();   // 时态 page: its ticks only
        idle();
        // The 时态 grid is looked up again after the page switch, so that the test ticks the cells
        // of the page now shown.
        GridView tenses = (GridView) all(a.findViewById(R.id.fgt_viewpage), GridView.class).get(1);
        ((CheckBox) tenses.getChildAt(1)).performClick();
        ((CheckBox) tenses.getChildAt(2)).performClick();
        a.findViewById(R.id.fgt_commit_tv).performClick();
        // tenses 2 and 3: q105 and q204
        waitForQuestions(a, 2);
        // Tense positions 1 and 2 become tenseId=2,3. The request carries only tense ids, with no
        // pattern ids.
        assertTrue(shown(a).getArguments().getString("questionsUrl").endsWith("tenseQuestion?gradeId=1&textbookId=1&tenseId=2,3"));
        assertEquals("时态", text(a, R.id.tv_actionbar_title));
        // back to the picker
        a.onBackPressed();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // The back press shows a dialog first. Its negative button is what leads back to the
        // picker, so idle() runs that switch before the check.
        idle();
        assertTrue(shown(a) instanceof GrammarTrainingFragment);
        // Measuring the pager has it lay out its pages before they are counted, so the check finds
        // both grids again after coming back.
        a.findViewById(R.id.fgt_viewpage).measure(0, 0);
        assertEquals(2, all(a.findViewById(R.id.fgt_viewpage), GridView.class).size());
    }

    @Test
    public void listShownWhenReloadAfterFailure() {
        logIn(newUser());
        // A bare BaseActivity is built and its controller kept, so the test can later take the
        // activity through stop and restart by hand.
        ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
        BaseActivity a = c.get();
        Fragment[] screens = {new VocabularyTrainingFragment(), new GrammarTrainingFragment()};
        // For each screen, id[0] is its empty view, which is shown after a failed load, and id[1]
        // is its commit button.
        int[][] ids = {{R.id.vf_empty, R.id.vtf_commit_tv}, {R.id.fgt_empty, R.id.fgt_commit_tv}};
        for (int i = 0; i < 2; i++) {
            int[] id = ids[i];
            Fragment screen = screens[i];
            offline(() -> {                                    // the first load fails
                a.switchFragment(screen, true);
                idle();
            });
            waitFor(() -> a.findViewById(id[0]).getVisibility() == View.VISIBLE);
            c.pause().stop().restart().start().resume();   // leave and come back: loads again
            // The commit button is enabled once the second load succeeds. After that the empty
            // view must be gone and the button shown, rather than both at once.
            waitFor(() -> a.findViewById(id[1]).isEnabled());
            assertEquals(View.GONE, a.findViewById(id[0]).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(id[1]).getVisibility());
        }
    }
}
