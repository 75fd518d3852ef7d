/*
 * Robolectric tests for the order-search screen, run against the ShopServerRule server with the
 * demo user logged in and orders placed through MyOrderListActivityTest helpers. Each test types
 * or picks a term, taps search and waits until the recycler view's text shows the expected goods.
 * The tests check three things: a search is stored in the SQLite order-search history, a history
 * item runs its term again, and clearing removes only order terms. They also turn the network off
 * or stop the server to check the error view, the error toast, and that a failed load-more keeps
 * its page.
 */
package com.rennobex.xwsgshop.view;

import static com.rennobex.xwsgshop.Screens.tap;
import static com.rennobex.xwsgshop.view.MyOrderListActivityTest.confirmDialog;
import static com.rennobex.xwsgshop.view.MyOrderListActivityTest.order;
import static com.rennobex.xwsgshop.view.MyOrderListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.db.MySQLiteUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import library.PullToRefreshRecyclerView;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SearchOrderActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    /** The result list's texts; none while the loading view stands in for it. */
    private static String results(SearchOrderActivity screen) {
        View list = screen.findViewById(R.id.recycler_view);
        // An empty string keeps the callers' contains() checks false instead of failing on a
        // missing view.
        return list == null ? "" : Screens.text(list);
    }

    @Test
    public void searchesMyOrdersRemembersTheTermAndCancelsFromTheResults() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        // The id of the goods-1 order is kept so its server status can be read after it is
        // cancelled; the goods-4 order is the one the search must leave out.
        String rice = order("1", 1);
        order("4", 1);
        SearchOrderActivity screen = Robolectric.buildActivity(SearchOrderActivity.class).setup().get();
        // With no stored terms the history block stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_search_history).getVisibility());
        ((EditText) screen.findViewById(R.id.etSearch)).setText("大米");
        tap(screen.findViewById(R.id.tv_search));
        Screens.waitFor(() -> results(screen).contains("东北大米 5kg"));
        assertFalse(results(screen).contains("红富士苹果"));
        // One search stores exactly one order-history row.
        assertEquals(1, new MySQLiteUtils(screen).queryOrderSearchHistory().getCount());

        // The only result sits in row 0, and bottomTv2 raises the cancel prompt that is confirmed
        // next.
        row(screen.getWindow().getDecorView(), 0).findViewById(R.id.bottomTv2).performClick();
        confirmDialog("是否取消该订单?");
        Screens.waitFor(() -> results(screen).contains("已取消"));
        assertEquals("取消订单", ShadowToast.getTextOfLatestToast());
        // The server holds the cancelled order with status 100.
        assertEquals(100, MyOrderListActivityTest.status(server.server(), rice));
    }

    @Test
    public void aHistoryTermRunsAgainAndClearEmptiesTheOrderHistoryOnly() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        order("1", 1);
        // This first screen only supplies a Context for the database, so the terms below exist
        // before the second screen is built and loads its history.
        SearchOrderActivity first = Robolectric.buildActivity(SearchOrderActivity.class).setup().get();
        MySQLiteUtils db = new MySQLiteUtils(first);
        db.addOrderSearchHistoryRecordToDB("大米");
        db.addGoodSearchHistoryRecordToDB("苹果");

        SearchOrderActivity screen = Robolectric.buildActivity(SearchOrderActivity.class).setup().get();
        assertTrue(Screens.text(screen.findViewById(R.id.layout_search_history)).contains("大米"));
        GridView history = screen.findViewById(R.id.gv_search_history);
        // Clicking the first history cell runs its term as a search without any typing.
        history.performItemClick(history.getChildAt(0), 0, 0);
        Screens.waitFor(() -> results(screen).contains("东北大米 5kg"));

        tap(screen.findViewById(R.id.layout_clear));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_search_history).getVisibility());
        assertEquals(0, db.queryOrderSearchHistory().getCount());
        // The goods-history term written above survives the clear.
        assertEquals(1, db.queryGoodSearchHistory().getCount());
    }

    @Test
    public void offlineOrFailedRequestsEndInTheErrorViewAndLoadMoreKeepsItsPage() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        // Eleven matching orders fill one page of 10 and leave one for load-more.
        for (int i = 0; i < 11; i++) {
            order("1", 1);
        }
        SearchOrderActivity screen = Robolectric.buildActivity(SearchOrderActivity.class).setup().get();
        PullToRefreshRecyclerView list = screen.findViewById(R.id.recycler_view);
        View root = screen.getWindow().getDecorView();
        ((EditText) screen.findViewById(R.id.etSearch)).setText("大米");
        tap(screen.findViewById(R.id.tv_search));
        Screens.waitFor(() -> MyOrderListActivityTest.rows(list) == 10);
        // Offline, the refresh and the load-more both fail.
        MyOrderListActivityTest.online(false);
        list.setRefreshing(true);
        screen.onRefresh();
        screen.onLoadMoreItems();
        MyOrderListActivityTest.online(true);
        // The failed refresh must end the refreshing state.
        assertFalse(list.isRefreshing());
        assertTrue(Screens.text(root).contains("网络连接失败"));
        // Back online, load-more still fetches the second page, so the failed attempt did not move
        // the page on; the rows go 10 to 11.
        screen.onLoadMoreItems();
        Screens.waitFor(() -> MyOrderListActivityTest.rows(list) == 11 && results(screen).contains("东北大米 5kg"));

        row(root, 0).findViewById(R.id.bottomTv2).performClick();
        // The server stops between the click and the confirm, so only the cancel request fails.
        server.server().stop();
        confirmDialog("是否取消该订单?");
        String error = screen.getString(R.string.error_service);
        Screens.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts makes the check at the end prove the failed search raised its own toast.
        ShadowToast.reset();
        tap(screen.findViewById(R.id.tv_search));
        Screens.waitFor(() -> Screens.text(root).contains("网络连接失败"));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }
}
