package com.dorlatix.tianrenenglish.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowToast;

public class TrainingTest extends LearningTestCase {

    private void waitForQuestions(BaseActivity a, int pages) {
        waitFor(() -> shown(a) instanceof QuestionsFragment
                && ("1/" + pages).equals(text(a, R.id.tv_fragment_question_position)));
    }

    @Test
    public void unitsKeyPointsThenQuestions() {
        login();
        BaseActivity a = host(new SynchronousTrainingFragment());
        GridView units = (GridView) a.findViewById(R.id.stf_unit_choice_list);
        waitFor(() -> units.getChildCount() == 3);
        assertEquals("Unit 1 Hello!", text(a, R.id.unit_tv));
        units.getChildAt(0).performClick();
        idle();
        assertTrue(shown(a) instanceof KeyPointFragment);
        assertEquals("Unit 1 Hello!知识点", text(a, R.id.fkp_unit_keypoint));
        waitFor(() -> ((ListView) a.findViewById(R.id.fkp_keypoint_tv)).getCount() == 3);
        a.findViewById(R.id.fkp_begin_training).performClick();
        // unit 1: two choice questions, a translation and a writing
        waitForQuestions(a, 4);
        assertEquals("同步训练", text(a, R.id.tv_actionbar_title));
    }

    @Test
    public void specificTilesOpenTheirQuestions() {
        login();
        BaseActivity a = host(new SpecificTrainingFragment());
        String[] titles = {"语音", "听", "阅读理解", "写作", "句子翻译"};
        int[] pages = {3, 3, 3, 3, 2};
        for (int i = 0; i < titles.length; i++) {
            GridView grid = (GridView) a.findViewById(R.id.fragment_specific_gridview2);
            View tile = i == 0 ? ((GridView) a.findViewById(R.id.fragment_specific_gridview1)).getChildAt(0)
                    : grid.getChildAt(i == 1 ? 0 : i);
            tile.findViewById(R.id.specifictranning_gridview_image).performClick();
            waitForQuestions(a, pages[i]);
            assertEquals(titles[i], text(a, R.id.tv_actionbar_title));
            a.getSupportFragmentManager().popBackStack();
            idle();
        }
        ((GridView) a.findViewById(R.id.fragment_specific_gridview2)).getChildAt(1)
                .findViewById(R.id.specifictranning_gridview_image).performClick();
        assertEquals("该功能暂未推出，敬请期待！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vocabularyTicksWordTypes() {
        login();
        BaseActivity a = host(new SpecificTrainingFragment());
        ((GridView) a.findViewById(R.id.fragment_specific_gridview1)).getChildAt(1)
                .findViewById(R.id.specifictranning_gridview_image).performClick();
        idle();
        assertTrue(shown(a) instanceof VocabularyTrainingFragment);
        GridView types = (GridView) a.findViewById(R.id.vtf_choice_list);
        waitFor(() -> types.getChildCount() == 5);
        a.findViewById(R.id.vtf_commit_tv).performClick();
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
        ((CheckBox) types.getChildAt(2)).performClick();   // 水果
        ((CheckBox) types.getChildAt(3)).performClick();   // 身体部位
        ((CheckBox) types.getChildAt(0)).performClick();   // 颜色, then off again
        ((CheckBox) types.getChildAt(0)).performClick();
        a.findViewById(R.id.vtf_commit_tv).performClick();
        waitForQuestions(a, 2);
        assertTrue(shown(a).getArguments().getString("questionsUrl").endsWith("&wordTypeId=3,4"));
        assertEquals("词汇", text(a, R.id.tv_actionbar_title));
    }

    @Test
    public void grammarPagesInTheActionBar() {
        login();
        BaseActivity a = host(new SpecificTrainingFragment());
        ((GridView) a.findViewById(R.id.fragment_specific_gridview1)).getChildAt(2)
                .findViewById(R.id.specifictranning_gridview_image).performClick();
        idle();
        assertTrue(shown(a) instanceof GrammarTrainingFragment);
        assertEquals(View.VISIBLE, a.getActionbarRadio().getVisibility());
        assertEquals("句型", a.getmLeftBtn().getText().toString());
        assertEquals("时态", a.getmRightBtn().getText().toString());
        waitFor(() -> a.findViewById(R.id.fgt_commit_tv).isEnabled());
        a.findViewById(R.id.fgt_commit_tv).performClick();
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
        GridView patterns = (GridView) all(a.findViewById(R.id.fgt_viewpage), GridView.class).get(0);
        ((CheckBox) patterns.getChildAt(0)).performClick();
        a.getmRightBtn().performClick();   // 时态 page: its ticks only
        idle();
        GridView tenses = (GridView) all(a.findViewById(R.id.fgt_viewpage), GridView.class).get(1);
        ((CheckBox) tenses.getChildAt(1)).performClick();
        ((CheckBox) tenses.getChildAt(2)).performClick();
        a.findViewById(R.id.fgt_commit_tv).performClick();
        // tenses 2 and 3: q105 and q204
        waitForQuestions(a, 2);
        assertTrue(shown(a).getArguments().getString("questionsUrl").endsWith("tenseQuestion?gradeId=1&textbookId=1&tenseId=2,3"));
        assertEquals("时态", text(a, R.id.tv_actionbar_title));
        // back to the picker
        a.onBackPressed();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shown(a) instanceof GrammarTrainingFragment);
        a.findViewById(R.id.fgt_viewpage).measure(0, 0);
        assertEquals(2, all(a.findViewById(R.id.fgt_viewpage), GridView.class).size());
    }
}
