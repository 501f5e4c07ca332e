/*
 * Robolectric tests of the teaching tab: eight entries spread over two lists, each opening a
 * SecondaryFragment whose "marking" argument runs from 1 to 8 across both lists. The paging tests
 * rely on the first section holding 13 items served ten to a page, so page one shows 10 rows plus
 * a 加载更多 footer, and page two adds 3 and removes the footer. Pull-to-refresh is fired by reading
 * SwipeRefreshLayout's private listener through reflection and calling it directly. rows() counts
 * through the wrapped adapter so footer views never count as items.
 */
package com.dorlatix.tianrenenglish.teaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dorlatix.tianrenenglish.AppTestCase;
import com.dorlatix.tianrenenglish.MainActivity;
import com.dorlatix.tianrenenglish.R;
import com.dorlatix.tianrenenglish.entity.TeachingList;
import com.dorlatix.tianrenenglish.frame.ui.XListView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** 教学 tab: the eight sections, their paged lists and the details page. */
public class SectionsTest extends AppTestCase {

    /**
     * Rebuilt before every test with the teaching tab already selected.
     */
    private MainActivity main;

    @Before
    public void openTeachingTab() {
        main = startMain();
        click(main, R.id.rb_main_teaching);
    }

    @Test
    public void eachEntryOpensItsSection() {
        int[] lists = {R.id.teaching_listView, R.id.teaching_gridView2};
        // Numbering continues across both lists, so teaching_gridView2's first entry follows the
        // last of teaching_listView; eight entries end the loop at 9.
        int marking = 1;
        for (int list : lists) {
            int count = ((AdapterView<?>) main.findViewById(list)).getCount();
            for (int i = 0; i < count; i++, marking++) {
                open(list, i);
                SecondaryFragment section = section();
                assertEquals(marking, section.getArguments().getInt("marking"));
                // A section counts as loaded when it has rows or shows its empty view, since one
                // section has no items.
                waitFor(() -> rows(section) > 0 || section.getView().findViewById(R.id.fs_empty).isShown());
                // Returns to the tab so the next entry is opened from the same lists.
                main.goBack();
                idle();
            }
        }
        assertEquals(9, marking);
    }

    @Test
    public void loadMoreAppendsUntilTheLastPageAndRefreshReloadsPageOne() throws Exception {
        open(R.id.teaching_listView, 0); // 13 items: 10 + 3
        SecondaryFragment section = section();
        XListView list = section.getView().findViewById(R.id.sf_listView);
        waitFor(() -> rows(section) == 10);
        ListAdapter adapter = list.getAdapter();
        // The last adapter position is the 加载更多 footer; clicking it asks for page 2.
        adapter.getView(adapter.getCount() - 1, null, list).performClick(); // 加载更多
        waitFor(() -> rows(section) == 13);
        assertEquals(13, list.getAdapter().getCount()); // last page: no 加载更多 footer

        // Refresh reloads page one only, so the rows drop back from 13 to 10.
        refresher(section).onRefresh();
        waitFor(() -> rows(section) == 10);
    }

    @Test
    public void failedLoadMoreAndRefreshKeepTheirPage() throws Exception {
        open(R.id.teaching_listView, 0); // 13 items: 10 + 3
        SecondaryFragment section = section();
        XListView list = section.getView().findViewById(R.id.sf_listView);
        waitFor(() -> rows(section) == 10);
        // Position 10 is the footer, one past the ten rows of page one.
        TextView footer = (TextView) list.getAdapter().getView(10, null, list);
        // The click runs inside offline(...), so the page-2 request fails; the footer must return
        // to 加载更多 and the next click must ask for page 2 again.
        offline(footer::performClick);
        waitFor(() -> footer.getText().toString().equals("加载更多"));
        footer.performClick(); // page 2 again, not page 3
        waitFor(() -> rows(section) == 13);

        // Toasts are counted first so an earlier toast cannot satisfy the wait for the failed
        // refresh.
        int toasts = ShadowToast.shownToastCount();
        offline(refresher(section)::onRefresh);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // Opening a row and going back rebuilds the fragment's view, which must still hold both
        // pages, so the failed refresh did not clear page two.
        list.performItemClick(null, 0, 0);
        idle();
        main.goBack();
        idle();
        XListView again = section.getView().findViewById(R.id.sf_listView);
        assertEquals(13, again.getAdapter().getCount()); // both pages held: no 加载更多 footer
    }

    private static SwipeRefreshLayout.OnRefreshListener refresher(SecondaryFragment section) throws Exception {
        // SwipeRefreshLayout has no getter for its listener, so the private field is read; if the
        // support library renames it, getDeclaredField throws NoSuchFieldException.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) f.get(section.getView().findViewById(R.id.fs_refresh));
    }

    @Test
    public void emptySectionShowsItsText() {
        open(R.id.teaching_gridView2, 1); // 夏令营 has no items
        TextView empty = section().getView().findViewById(R.id.empty_tv);
        // isShown is true only once the empty text and all its parents are visible.
        waitFor(() -> empty.isShown());
        assertEquals("暂无内容", empty.getText().toString());
    }

    /** Fresco decodes into reused bitmaps, which only the native graphics mode supports. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowOpensDetailsWithItsImage() {
        // Marks the window's view root as visible so the details page's views count as shown
        // before its image is requested.
        main.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        open(R.id.teaching_listView, 0);
        SecondaryFragment section = section();
        XListView list = section.getView().findViewById(R.id.sf_listView);
        waitFor(() -> rows(section) > 0);
        TeachingList item = (TeachingList) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        idle();
        View details = shown(main).getView();
        assertTrue(shown(main) instanceof DetailsFragment);
        assertEquals(item.getTitle(), text(details, R.id.tdl_tittle_tv));
        // The date label shows only the part of createTime before the first space.
        assertEquals(item.getCreateTime().split(" ")[0], text(details, R.id.tdl_time_tv));
        assertFalse(text(details, R.id.tdl_content).isEmpty());
        SimpleDraweeView image = details.findViewById(R.id.tdl_iv_round);
        assertEquals(View.VISIBLE, image.getVisibility());
        // hasImage turns true only after Fresco has fetched and set the image from the item's URL.
        waitFor(() -> image.getHierarchy().hasImage());
    }

    private void open(int list, int position) {
        ((AdapterView<?>) main.findViewById(list)).performItemClick(null, position, position);
        idle();
    }

    private SecondaryFragment section() {
        return (SecondaryFragment) shown(main);
    }

    private static int rows(SecondaryFragment section) {
        XListView list = section.getView().findViewById(R.id.sf_listView);
        ListAdapter adapter = list.getAdapter();
        // XListView wraps its adapter in a HeaderViewListAdapter once it has header or footer
        // views; counting the wrapped adapter leaves the 加载更多 footer out, so page one gives 10,
        // not 11.
        return adapter instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount() : adapter.getCount();
    }
}
