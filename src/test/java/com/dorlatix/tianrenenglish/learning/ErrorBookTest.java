/*
 * Tests the error book and the favourites screens, reached from the personal tab, against the test
 * backend. Each test logs in a new user, seeds wrong answers or favourites with direct calls, then
 * drives the list, analysis and practice screens. It checks both the UI and the stored state that
 * errorBook and the backend return. The tests cover grouping by question type, grading of blanks,
 * deleting from the analysis, paging, and favourites counted by type.
 */
package com.dorlatix.tianrenenglish.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.Questions;
import com.dorlatix.tianrenenglish.entity.QuestionsList;
import com.dorlatix.tianrenenglish.entity.QuestionsListPackage;
import com.dorlatix.tianrenenglish.frame.BaseActivity;
import com.dorlatix.tianrenenglish.frame.ui.XListView;
import com.dorlatix.tianrenenglish.learning.practice.AnalysisFragment;
import com.dorlatix.tianrenenglish.learning.practice.QuestionsFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The error book and the favourites, opened from 我的. */
public class ErrorBookTest extends LearningTestCase {

    @Test
    public void errorBookByTypeAnalysisDeleteAndPractice() {
        logIn(newUser());
        // Two choice and two blank questions are seeded, so the type radio group has something to
        // switch between. Each item pairs a question id with the answer stored as mine.
        call("POST", "/user/errorBook/add", "[{\"questionId\":\"q101\",\"myAnswer\":\"B\"},{\"questionId\":\"q103\",\"myAnswer\":\"A\"},"
                + "{\"questionId\":\"q201\",\"myAnswer\":\"fine\"},{\"questionId\":\"q204\",\"myAnswer\":\"goes,panda\"}]");
        // Row 0 of the personal tab opens the error book; the favourites test below uses row 1.
        BaseActivity a = row(personalTab(), 0);
        ListView list = (ListView) a.findViewById(R.id.lv_fragment_error_book);
        waitFor(() -> list.getCount() == 2 && ((Questions) list.getItemAtPosition(1)).getId().equals("q103"));  // 选择题: q101 q103, one page, no load-more footer
        assertEquals(0, list.getFooterViewsCount());
        ((RadioGroup) a.findViewById(R.id.rg_fragment_error_book)).getChildAt(1).performClick();   // 填空题
        waitFor(() -> list.getCount() == 2 && ((Questions) list.getItemAtPosition(1)).getId().equals("q204"));
        // Opens q204 in the analysis. The asserts then read the question package that was handed
        // to it as fragment arguments.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertTrue(shown(a) instanceof AnalysisFragment);
        assertEquals("错题本", text(a, R.id.tv_actionbar_title));
        // every blank must match: "fine" is one of fine/good, "goes,panda" misses the first blank
        List<Questions> book = ((QuestionsListPackage) shown(a).getArguments().getSerializable("questionsListPackage"))
                .getQuestionsLists().get(0).getQuestions();
        assertEquals(2, book.get(0).getMyAnswerStatus());
        assertEquals(3, book.get(1).getMyAnswerStatus());
        // While the analysis is shown, the right action-bar image deletes. The wait checks the
        // backend's type 2 list and also that the counter dropped to 1/1, so the analysis stays
        // open on the remaining question.
        a.getRightImage().performClick();                        // delete q204
        waitFor(() -> errorBook(2).equals(Collections.singletonList("q201=fine")) && "1/1".equals(text(a, R.id.tv_fragment_analysis_position)));
        // After going back, the list must reload to one item, and the right image must lose both
        // its icon and its listener.
        a.goBack();
        waitFor(() -> list.getCount() == 1);
        assertNull(a.getRightImage().getDrawable());             // the delete icon stays with the analysis
        assertFalse(a.getRightImage().hasOnClickListeners());
        // The 错题练习 button is found by its text among every TextView in the action bar.
        for (TextView t : all(a.getActionbarLayout(), TextView.class)) {
            if ("错题练习".equals(t.getText().toString())) {
                t.performClick();
            }
        }
        idle();
        assertTrue(shown(a) instanceof QuestionsFragment);
        assertEquals("错题集", text(a, R.id.tv_actionbar_title));
        // Only q201 is left of type 2, so the practice holds a single question.
        assertEquals("1/1", text(a, R.id.tv_fragment_question_position));
    }

    @Test
    public void deleteInTheSecondListDeletesItsOwnQuestion() {
        logIn(newUser());
        call("POST", "/user/errorBook/add", "[{\"questionId\":\"q101\",\"myAnswer\":\"B\"},{\"questionId\":\"q103\",\"myAnswer\":\"A\"},"
                + "{\"questionId\":\"q201\",\"myAnswer\":\"good\"},{\"questionId\":\"q204\",\"myAnswer\":\"panda\"}]");
        // Builds the same two-list package that fetching types 1 and 2 separately gives. Index 2
        // across the lists lands on q201, the first question of the second list.
        List<QuestionsList> lists = new ArrayList<>();
        for (int type = 1; type <= 2; type++) {
            lists.addAll(new Gson().<List<QuestionsList>>fromJson(call("POST", "/user/errorBook/list", "questionType=" + type
                    + "&contextType=0&pageNumber=1&pageSize=100").get("data"), new TypeToken<List<QuestionsList>>() {}.getType()));
        }
        BaseActivity a = host(AnalysisFragment.newInstance(new QuestionsListPackage(lists), 2, true));   // q201
        a.getRightImage().performClick();
        // The delete must remove q201 from its own list only; type 1 keeps both of its entries.
        waitFor(() -> errorBook(2).equals(Collections.singletonList("q204=panda")));
        assertEquals(2, errorBook(1).size());
        click(a, R.id.tv_fragment_analysis_back);                // q103
        a.getRightImage().performClick();
        // Back is clicked right after the delete without idling, so the page has moved to q101
        // before the delete's answer comes in. The wait then proves that q103 was the one removed
        // and that the screen shows 1/2.
        a.findViewById(R.id.tv_fragment_analysis_back).performClick();   // q101, before the delete's answer
        waitFor(() -> errorBook(1).equals(Collections.singletonList("q101=B")) && "1/2".equals(text(a, R.id.tv_fragment_analysis_position)));
        String shown = texts(a.findViewById(R.id.fragment_analysis_scrollViewPage));
        // The visible page must hold "Listen and choose" and not "Which words", so after the
        // delete the pager shows the surviving question rather than a stale page.
        assertTrue(shown, shown.contains("Listen and choose") && !shown.contains("Which words"));
    }

    @Test
    public void loadMoreAppendsTheSecondPageThenStops() {
        logIn(newUser());
        StringBuilder wrong = new StringBuilder();
        // Eleven wrong answers, all stored as C, go into the choice list. A first page of ten
        // leaves one question for a second page.
        for (String id : new String[]{"q101", "q102", "q103", "q104", "q105", "q106", "q107", "q108", "q109", "r1q1", "r1q2"}) {
            // The first item opens the JSON array and each later one is preceded by a comma; the
            // closing bracket is added at the call.
            wrong.append(wrong.length() == 0 ? "[" : ",").append("{\"questionId\":\"").append(id).append("\",\"myAnswer\":\"C\"}");
        }
        call("POST", "/user/errorBook/add", wrong.append(']').toString());
        XListView list = (XListView) row(personalTab(), 0).findViewById(R.id.lv_fragment_error_book);
        waitFor(() -> list.getCount() == 11);                   // ten choice questions and the 加载更多 footer
        assertEquals(1, list.getFooterViewsCount());
        // Position 10 is the footer. Clicking the view the adapter gives for it asks for the next
        // page.
        list.getAdapter().getView(10, null, list).performClick();
        waitFor(() -> list.getFooterViewsCount() == 0);          // the page of one ends paging
        // The count is 11 again, but now as ten items from page one plus r1q2 from page two, with
        // no footer.
        assertEquals(11, list.getCount());
        assertEquals("r1q2", ((Questions) list.getItemAtPosition(10)).getId());
    }

    @Test
    public void favouritesCountedByTypeOpenTheirQuestions() {
        logIn(newUser());
        // Two choice questions and one reading question are starred on the backend before the
        // screen opens.
        for (String id : new String[]{"q101", "q103", "r1"}) {
            call("POST", "/user/favorites/add", "questionId=" + id);
        }
        BaseActivity a = row(personalTab(), 1);
        ListView list = (ListView) a.findViewById(R.id.lv_collect_view);
        // Two children means both type rows are laid out. texts joins each TextView with '|',
        // which gives the 选择题|共2题| form checked below.
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(texts(list), texts(list).contains("选择题|共2题|") && texts(list).contains("阅读题|共1题|"));
        // Opening the first row shows the two choice favourites from 1/2, with the action-bar star
        // already checked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> "1/2".equals(text(a, R.id.tv_fragment_question_position)));
        assertEquals("收藏夹", text(a, R.id.tv_actionbar_title));
        assertTrue(all(a.getActionbarLayout(), CheckBox.class).get(0).isChecked());
    }
}
