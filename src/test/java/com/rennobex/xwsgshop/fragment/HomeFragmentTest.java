/*
 * Tests MainActivity's home tab against the shop server that ShopServerRule starts for each test.
 * home() builds the activity and waits until the recommendations, the four-cell news grid and the
 * banner's pager have loaded, then returns the content frame. tap() clicks a view and turns the
 * intent Robolectric recorded into a short string, which the tests compare. home() must run before
 * tap(), since tap() reads the activity that home() stores. Other tests cover the banner's timer,
 * the shortcuts, refresh and return-to-top, and answers that fail or arrive after the screen
 * closed.
 */
package com.rennobex.xwsgshop.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.rennobex.xwsgshop.MainActivity;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.view.LoginActivity;
import com.rennobex.xwsgshop.view.MessageCenterActivity;
import com.rennobex.xwsgshop.view.MessageListActivity;
import com.rennobex.xwsgshop.view.SearchActivity;
import com.rennobex.xwsgshop.view.ShopDetailActivity;
import com.rennobex.xwsgshop.view.WebViewActivity;
import com.rennobex.xwsgshop.view.home.HomeHotActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import library.PullToRefreshRecyclerView;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    /**
     * Set by home() and replaced in the failure test; tap() reads its recorded intents.
     */
    private MainActivity main;

    private View home() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("0") != null
                && Screens.text(main.findViewById(R.id.recycler_view)).contains("猜你喜欢")
                && ((GridView) main.findViewById(R.id.gv_news)).getCount() == 4
                && Screens.findPager(main.findViewById(R.id.share_cardview)).getAdapter() != null);
        return main.findViewById(R.id.fl_content);
    }

    private String tap(View view) {
        view.performClick();
        // If nothing was started this is null, and the next line throws.
        Intent started = shadowOf(main).getNextStartedActivity();
        // Keeps the class name after the last dot, then appends the extras sorted by key with no
        // separator. Two extras give "WebViewActivity type=3url=…"; no extras give a trailing
        // space, as in "LoginActivity ".
        return started.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                + (started.getExtras() == null ? "" : started.getExtras().keySet().stream().sorted()
                .map(k -> k + "=" + started.getExtras().get(k)).reduce("", String::concat));
    }

    @Test
    public void homeShowsBannersAndGoodsThatOpenTheirScreens() {
        View home = home();
        View ico3 = home.findViewById(R.id.layout_ico3);
        assertTrue(Screens.text(home.findViewById(R.id.gv_news)).contains("高筋面粉 2.5kg\n积分1200"));
        ViewPager banner = Screens.findPager(home.findViewById(R.id.share_cardview));
        List<String> banners = new ArrayList<>();
        // Every page the pager holds is tapped. Page order is not checked, only that both targets
        // are among them.
        for (int i = 0; i < banner.getChildCount(); i++) {
            banners.add(tap(banner.getChildAt(i).findViewById(R.id.iv)));
        }
        String base = server.server().baseUrl();
        assertTrue(banners.toString(), banners.contains("ShopDetailActivity goodId=7")
                && banners.contains("WebViewActivity type=3url=" + base + "/v1/h5/news-detail?id=1"));

        assertEquals("ShopDetailActivity goodId=2", tap(home.findViewById(R.id.iv_hot2)));
        ViewGroup newCell = (ViewGroup) ((GridView) home.findViewById(R.id.gv_news)).getChildAt(0);
        assertEquals("ShopDetailActivity goodId=3", tap(newCell.findViewById(R.id.layout_p)));
        assertEquals("HomeHotActivity type=1", tap(home.findViewById(R.id.layout_more_hot)));
        assertEquals("HomeHotActivity type=2", tap(home.findViewById(R.id.layout_more_new)));
        RecyclerView grid = ((PullToRefreshRecyclerView) home.findViewById(R.id.recycler_view)).getRecyclerView();
        // Brings row 1 into layout so its view holder exists.
        grid.scrollToPosition(1);
        Screens.waitFor(() -> Screens.text(grid).contains("东北大米 5kg\n￥59.00\n花生油 5L\n￥49.90 + 积分500"));
        assertEquals("ShopDetailActivity goodId=1", tap(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_good_name)));
        // six recommended goods; the seventh (黑巧克力) is cut off
        grid.scrollBy(0, 100000);
        Screens.waitFor(() -> Screens.text(grid).contains("坚果礼盒\n￥88.00 + 积分1000\n已经到底了"));
        // The adapter has two more items than the six goods shown.
        assertEquals(6, grid.getAdapter().getItemCount() - 2);

        // This shortcut switches to the category tab, tagged "2", and shows it.
        ico3.performClick();
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("2") != null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("2").isVisible());
    }

    @Test
    public void theBannerAdvancesAfterACancelledTouchAndRestsWhileDetached() {
        View card = home().findViewById(R.id.share_cardview);
        ViewPager banner = Screens.findPager(card);
        banner.setCurrentItem(0);
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Even after a touch that ends in a cancel, the banner must go on advancing by itself to
        // page 1.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0)); // a parent took the gesture
        Screens.waitFor(() -> banner.getCurrentItem() == 1);

        banner.setCurrentItem(0);
        ViewGroup parent = (ViewGroup) card.getParent();
        int index = parent.indexOfChild(card);
        // While the card is detached, 3.5 s must pass without the page changing; once reattached,
        // it advances again.
        parent.removeView(card);
        long end = System.nanoTime() + 3_500_000_000L;
        Screens.waitFor(() -> System.nanoTime() > end);
        assertEquals(0, banner.getCurrentItem());
        parent.addView(card, index);
        Screens.waitFor(() -> banner.getCurrentItem() == 1);
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void shortcutsBellSearchRefreshAndReturnToTop() {
        View home = home();
        assertEquals("MessageListActivity type=" + MessageListActivity.TYPE_NEWS, tap(home.findViewById(R.id.layout_ico1)));
        // Without a session this shortcut opens login; after the login below it opens the system
        // messages.
        assertEquals("LoginActivity ", tap(home.findViewById(R.id.layout_ico2)));
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        assertEquals("MessageListActivity type=" + MessageListActivity.TYPE_SYSTEM, tap(home.findViewById(R.id.layout_ico2)));
        assertEquals("MessageCenterActivity ", tap(home.findViewById(R.id.iv_message)));
        Screens.waitFor(() -> true); // ButterKnife takes one click per frame
        assertEquals("SearchActivity ", tap(home.findViewById(R.id.layout_search)));

        PullToRefreshRecyclerView list = home.findViewById(R.id.recycler_view);
        list.setRefreshing(true);
        ((HomeFragment) main.getSupportFragmentManager().findFragmentByTag("0")).onRefresh();
        Screens.waitFor(() -> !list.isRefreshing() && Screens.text(list).contains("高筋面粉 2.5kg"));

        View top = home.findViewById(R.id.iv_return_top);
        // Scrolling far down brings up the return-to-top button, and tapping it hides it again.
        list.getRecyclerView().scrollBy(0, 100000);
        Screens.waitFor(() -> top.getVisibility() == View.VISIBLE);
        top.performClick();
        Screens.waitFor(() -> top.getVisibility() == View.GONE);
    }

    @Test
    public void failedLoadsLeaveTheHotImagesInertEndTheRefreshAndAClosedTabTakesNoAnswer() {
        Thread looper = Thread.currentThread(); // whose uncaught exceptions end the app on a device
        Thread.UncaughtExceptionHandler handler = looper.getUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        looper.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.waitFor(() -> closed.get().getSupportFragmentManager().findFragmentByTag("0") != null);
        ((HomeFragment) closed.get().getSupportFragmentManager().findFragmentByTag("0")).onRefresh();
        closed.pause().stop().destroy(); // before the answers arrive, which no longer reach the home tab
        long end = System.nanoTime() + 1_000_000_000L;
        Screens.waitFor(() -> System.nanoTime() > end);
        looper.setUncaughtExceptionHandler(handler);
        assertEquals(List.of(), crashes);

        // With the server stopped before the screen opens, no hot goods load, so the refresh ends
        // with the error toast and a hot image opens nothing.
        server.server().stop();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("0") != null);
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("0");
        PullToRefreshRecyclerView list = home.getView().findViewById(R.id.recycler_view);
        list.setRefreshing(true);
        home.onRefresh();
        Screens.waitFor(() -> !list.isRefreshing());
        assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());
        home.getView().findViewById(R.id.iv_hot3).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
