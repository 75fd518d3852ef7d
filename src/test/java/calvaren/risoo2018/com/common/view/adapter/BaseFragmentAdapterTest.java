/*
 * Checks that BaseFragmentAdapter serves pages from the list it is handed and picks titles by
 * position modulo the title count, with an empty title when none are given.
 */
package calvaren.risoo2018.com.common.view.adapter;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentAdapterTest {

    @Test
    public void pagesFollowTheListAndTitlesWrap() {
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        List<Fragment> pages = new ArrayList<>(Arrays.asList(new Fragment(), new Fragment(), new Fragment()));
        BaseFragmentAdapter<Fragment> titled = new BaseFragmentAdapter<>(fm, pages, Arrays.asList("热门", "新品"));
        assertEquals("热门", titled.getPageTitle(0));
        assertEquals("新品", titled.getPageTitle(1));
        // Position 2 with two titles wraps back to index 0.
        assertEquals("热门", titled.getPageTitle(2));

        BaseFragmentAdapter<Fragment> plain = new BaseFragmentAdapter<>(fm, pages);
        assertEquals("", plain.getPageTitle(1));
        // The page is added after construction and still counts, so the adapter reads the caller's
        // list rather than a copy.
        pages.add(new Fragment());
        assertEquals(4, plain.getCount());
        assertEquals(pages.get(3), plain.getItem(3));
    }
}
