/*
 * Tests the news and category tabs of MainActivity against the shop server that ShopServerRule
 * starts fresh for each test. Each test opens a tab through tab(), then calls the fragments'
 * refresh and load-more methods itself and scrolls their lists. After each step it runs the main
 * looper with Screens.waitFor until the answer shows. It checks screen text, the intents that were
 * recorded, toasts and the server's cart. Some tests stop and restart the server, or switch the
 * network off, to reach the failure paths.
 */
package com.rennobex.xwsgshop.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennobex.xwsgshop.MainActivity;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.view.SearchActivity;
import com.rennobex.xwsgshop.view.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import calvaren.risoo2018.com.common.utils.SPUtils;
import library.PullToRefreshRecyclerView;
import shopserver.ShopServer;

/** The news tab (1) with the news page it opens, and the category tab (2) with its goods. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTabsTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    /**
     * Fragments are tagged with their tab position as a string, so tab(2) clicks the third child
     * of the tab layout and waits for the fragment tagged "2".
     */
    private static MainActivity tab(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the first tab's fragment exists, so the click lands on a screen whose tabs
        // are in place.
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("0") != null);
        ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(position).performClick();
        Screens.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("" + position) != null);
        return main;
    }

    @Test
    public void newsListOpensTheNewsPageAndRefreshesAndPages() {
        MainActivity main = tab(1);
        NewsFragment news = (NewsFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        PullToRefreshRecyclerView list = news.getView().findViewById(R.id.recycler_view);
        // Waits for a news row and for the banner's pager adapter. findPager finds the pager
        // inside the list because the banner sits in it.
        Screens.waitFor(() -> Screens.text(list).contains("新鲜水果每日到店\n2018-05-05 09:00:00")
                && Screens.findPager(list).getAdapter() != null);
        RecyclerView rows = list.getRecyclerView();
        assertEquals(6, rows.getAdapter().getItemCount());

        // Robolectric only records the started intent and does not open the activity, so the test
        // builds WebViewActivity from that intent itself.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        // The server listens on a different free port in each run, so the expected URL is built
        // from its baseUrl.
        assertEquals(server.server().baseUrl() + "/v1/h5/news-detail?id=5", page.getStringExtra("url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("资讯详情", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // setRefreshing(true) stands for the pull gesture before onRefresh; the wait then checks
        // that the spinner was turned off.
        list.setRefreshing(true);
        news.onRefresh();
        Screens.waitFor(() -> !list.isRefreshing());
        news.onLoadMoreItems();
        Screens.waitFor(() -> true);
        // Still 6 after load-more, so no further rows were added.
        assertEquals(6, rows.getAdapter().getItemCount());
    }

    /**
     * A 300dp-high screen, so the list is taller than the screen and scrolling can reach its end.
     */
    @Test
    @Config(qualifiers = "h300dp")
    public void failedOrOfflineNewsLoadsEndTheirSpinnersAndAClosedTabTakesNoAnswer() {
        MainActivity main = tab(1);
        NewsFragment news = (NewsFragment) main.getSupportFragmentManager().findFragmentByTag("1");
        PullToRefreshRecyclerView list = news.getView().findViewById(R.id.recycler_view);
        RecyclerView rows = list.getRecyclerView();
        Screens.waitFor(() -> Screens.text(list).contains("新鲜水果每日到店"));
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network means offline. The refresh spinner must stop at once, checked
        // without running the looper, and each load-more should show a toast.
        shadowOf(network).setActiveNetworkInfo(null);
        list.setRefreshing(true);
        news.onRefresh();
        assertFalse(list.isRefreshing());
        int toasts = ShadowToast.shownToastCount();
        for (int i = 0; i < 2; i++) { // the second scroll to the end asks again: the first load-more has ended
            rows.scrollToPosition(0);
            Screens.waitFor(() -> true);
            rows.scrollBy(0, 100000);
        }
        // One toast per offline scroll to the end: two scrolls, two more toasts than the count
        // taken before.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        shadowOf(network).setActiveNetworkInfo(online);
        // With the server stopped, the request fails and the refresh must still end, with the
        // server-error toast.
        server.server().stop();
        list.setRefreshing(true);
        news.onRefresh();
        Screens.waitFor(() -> !list.isRefreshing());
        assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());

        Thread looper = Thread.currentThread(); // whose uncaught exceptions end the app on a device
        Thread.UncaughtExceptionHandler handler = looper.getUncaughtExceptionHandler();
        List<Throwable> crashes = new ArrayList<>();
        // Collects uncaught exceptions instead of letting them end the run, so an answer that
        // reaches a destroyed tab fails the assertion below.
        looper.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) closed.get().findViewById(R.id.tab_layout)).getChildAt(1).performClick();
        closed.pause().stop().destroy(); // before the answers arrive, which no longer reach the news tab
        long end = System.nanoTime() + 1_000_000_000L;
        // Runs the main looper for one second, long enough for the closed screen's answers to
        // arrive.
        Screens.waitFor(() -> System.nanoTime() > end);
        // The handler is restored before asserting, so a failure leaves the thread as it was.
        looper.setUncaughtExceptionHandler(handler);
        assertEquals(List.of(), crashes);
    }

    @Test
    public void categoriesShowTheirGoodsInGridOrListAndAddToCart() {
        // Adding to the cart needs a session, so the login is stored before the screen opens.
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        MainActivity main = tab(2);
        View types = main.getSupportFragmentManager().findFragmentByTag("2").getView();
        ListView left = types.findViewById(R.id.lv_type1);
        // The left list must show exactly the four categories. The first category's goods appear
        // in the frame.
        Screens.waitFor(() -> Screens.text(left).equals("粮油米面\n生鲜果蔬\n休闲零食\n日用百货\n")
                && Screens.text(types.findViewById(R.id.frameLayout)).contains("东北大米 5kg\n￥59.00"));

        // Selecting row 1 (生鲜果蔬) swaps the goods page, so rice must no longer be shown.
        left.performItemClick(left.getChildAt(1), 1, 1);
        Screens.waitFor(() -> Screens.text(types.findViewById(R.id.frameLayout)).contains("红富士苹果"));
        assertFalse(Screens.text(types.findViewById(R.id.frameLayout)).contains("东北大米"));

        types.findViewById(R.id.iv_change_layout).performClick();
        Screens.waitFor(() -> true);
        // After the layout toggle, the goods list is taken from the visible page in the frame; if
        // several were visible, the last one would win.
        ViewGroup pages = types.findViewById(R.id.frameLayout);
        RecyclerView goods = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
                goods = ((PullToRefreshRecyclerView) pages.getChildAt(i).findViewById(R.id.ptrrv)).getRecyclerView();
            }
        }
        // The toggle leaves the goods in a list, not a grid.
        assertFalse(goods.getLayoutManager() instanceof GridLayoutManager);
        RecyclerView shown = goods;
        Screens.waitFor(() -> Screens.text(shown).contains("红富士苹果"));

        // The cart icon opens the quantity dialog, and sure sends the add; the server's cart then
        // holds goods 4, quantity 1.
        shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_good_shop).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
        Screens.waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject line = server.server().cart(ShopServer.DEMO_MOBILE).get(0).getAsJsonObject();
        assertEquals("4", line.get("goods_id").getAsString());
        assertEquals(1, line.get("goods_num").getAsInt());

        Screens.waitFor(() -> true); // ButterKnife takes one click per frame
        types.findViewById(R.id.layout_search).performClick();
        Screens.waitFor(() -> true); // and lets the next click through
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryGoodsPageAgainAfterAPullToRefresh() {
        server.server().copyGoods("1", 12); // 15 goods in 粮油米面: a page of 10, then 5
        MainActivity main = tab(2);
        FragmentManager pages = main.getSupportFragmentManager().findFragmentByTag("2").getChildFragmentManager();
        Screens.waitFor(() -> pages.getFragments().get(0).getView() != null); // once the categories have arrived
        TypeContentFragment first = (TypeContentFragment) pages.getFragments().get(0);
        PullToRefreshRecyclerView list = first.getView().findViewById(R.id.ptrrv);
        RecyclerView goods = list.getRecyclerView();
        // The first page is 10 goods; scrolling to the end loads the other 5.
        Screens.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 10);
        goods.scrollBy(0, 100000);
        Screens.waitFor(() -> goods.getAdapter().getItemCount() == 15);

        goods.scrollToPosition(0); // a pull starts at the top
        list.setRefreshing(true);
        first.onRefresh();
        // After the refresh the list is back to one page of 10, and the next scroll loads the
        // second page again, so paging restarted from the first page.
        Screens.waitFor(() -> !list.isRefreshing() && goods.getAdapter().getItemCount() == 10);
        goods.scrollBy(0, 100000);
        Screens.waitFor(() -> goods.getAdapter().getItemCount() == 15);
    }

    @Test
    public void categoryGoodsEndAFailedRequestAndAddToTheCartOnlyWhatTheServerTook() throws Exception {
        String error = "服务器异常，请稍后再试";
        server.server().copyGoods("1", 12); // a page of 10, then 5
        // Saved so the server can restart on the same port at the address the app already uses.
        int port = server.server().port();
        MainActivity main = tab(2);
        FragmentManager pages = main.getSupportFragmentManager().findFragmentByTag("2").getChildFragmentManager();
        Screens.waitFor(() -> pages.getFragments().get(0).getView() != null);
        PullToRefreshRecyclerView list = pages.getFragments().get(0).getView().findViewById(R.id.ptrrv);
        RecyclerView goods = list.getRecyclerView();
        Screens.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 10);

        SPUtils.put("IS_LOGIN", true);
        SPUtils.put("token", "0123456789abcdef0123456789abcdef"); // a session the server has ended
        Screens.EventCodes events = new Screens.EventCodes();
        EventBus.getDefault().register(events);
        // Screens.tap runs the looper after each click, so ButterKnife lets the dialog's sure
        // button through.
        Screens.tap(goods.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_good_shop));
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        Screens.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(events.codes.contains(2)); // nothing for the cart to reload

        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        // With the server down, the add fails: the error toast shows and the loading dialog
        // closes.
        server.server().stop();
        Screens.tap(goods.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_good_shop));
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        Screens.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the spinner

        // Cleared so the wait below sees a new toast and not the same text left from before.
        ShadowToast.reset();
        goods.scrollBy(0, 100000);
        Screens.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        server.server().start(port);
        // Scrolling back and then to the end again makes the list ask for the page that failed; 15
        // goods show once the restarted server answers.
        goods.scrollBy(0, -500);
        goods.scrollBy(0, 100000); // asks for the same page again
        Screens.waitFor(() -> goods.getAdapter().getItemCount() == 15);

        server.server().stop();
        goods.scrollToPosition(0);
        list.setRefreshing(true);
        ((TypeContentFragment) pages.getFragments().get(0)).onRefresh();
        // A refresh against the stopped server must still end its spinner.
        Screens.waitFor(() -> !list.isRefreshing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        long start = System.nanoTime();
        Screens.waitFor(() -> System.nanoTime() - start > 1_000_000_000L); // the home tab's requests have failed
        ShadowToast.reset();
        ((ViewGroup) again.findViewById(R.id.tab_layout)).getChildAt(2).performClick();
        Screens.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast())); // no categories came
    }
}
