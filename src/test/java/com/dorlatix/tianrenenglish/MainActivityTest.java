/*
 * Starts the main activity, checks that the learning screen comes first, then clicks every bottom
 * tab in turn and checks which fragment is shown and that its view is on screen.
 */
package com.dorlatix.tianrenenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorlatix.tianrenenglish.learning.LearningCourseFragment;
import com.dorlatix.tianrenenglish.personal.PersonalFragment;
import com.dorlatix.tianrenenglish.scan.ScanFragment;
import com.dorlatix.tianrenenglish.teaching.TeachingFragment;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {

    @Test
    public void startsOnLearningAndEachTabShowsItsScreen() {
        MainActivity activity = startMain();
        assertTrue(shown(activity) instanceof LearningCourseFragment);

        // tabs and screens are parallel arrays, so index i pairs a tab id with the fragment it
        // must show. Learning comes last, so the loop also proves that going back to the starting
        // tab works.
        int[] tabs = {R.id.rb_main_teaching, R.id.rb_main_scan, R.id.rb_main_personal, R.id.rb_main_learning};
        Class<?>[] screens = {TeachingFragment.class, ScanFragment.class, PersonalFragment.class, LearningCourseFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(activity, tabs[i]);
            assertEquals(screens[i], shown(activity).getClass());
            // isShown also needs every ancestor to be visible and attached, so it fails for a
            // fragment that is current but whose view is hidden.
            assertTrue(shown(activity).getView().isShown());
        }
    }
}
