/*
 * Pages through GuideActivity's pager and checks that the next button is shown only on page 2 and
 * hides again on going back. Tapping it starts MainActivity and finishes the guide.
 */
package com.rennobex.xwsgshop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.rennobex.xwsgshop.MainActivity;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void lastPageOffersNextWhichOpensMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        View next = guide.findViewById(R.id.tv_next);
        // The ViewPager is found inside the home_banner view; page changes on it drive the
        // button's visibility.
        ViewPager pages = Screens.findPager(guide.findViewById(R.id.home_banner));
        assertEquals(View.GONE, next.getVisibility());

        pages.setCurrentItem(1);
        assertEquals(View.GONE, next.getVisibility());
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, next.getVisibility());
        // Moving back from the last page must hide the button again, not only show it once.
        pages.setCurrentItem(1);
        assertEquals(View.GONE, next.getVisibility());
        pages.setCurrentItem(2);

        next.performClick();
        Intent started = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Besides starting MainActivity, the guide is finished.
        assertTrue(guide.isFinishing());
    }
}
