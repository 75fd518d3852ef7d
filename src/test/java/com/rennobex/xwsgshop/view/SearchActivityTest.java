/*
 * Robolectric tests of SearchActivity against the local shop server. The search helper types a
 * term and taps the search button, and results() reads the result list's text. They cover search
 * history kept in a local SQLite table through MySQLiteUtils, adding a result to the cart through
 * a quantity dialog, and paging. The last test stops and restarts the server on the same port to
 * show how a failed cart add and a failed page load are reported and recovered.
 */
package com.rennobex.xwsgshop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.db.MySQLiteUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import calvaren.risoo2018.com.common.utils.SPUtils;
import library.PullToRefreshRecyclerView;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Each test gets its own ShopServerRule, so each starts from the server's initial goods and
     * carts.
     */
    @Rule
    public ShopServerRule server = new ShopServerRule();

    private static void search(SearchActivity screen, String term) {
        Screens.waitFor(() -> true); // ButterKnife takes one click per frame
        ((EditText) screen.findViewById(R.id.etSearch)).setText(term);
        // The click runs right after the text is set, so the search sees the new term.
        screen.findViewById(R.id.tv_search).performClick();
    }

    private static String results(SearchActivity screen) {
        View list = screen.findViewById(R.id.recycler_view); // null while the loading view stands in
        // Returns "" instead of failing while the list view is absent, so waits on results can
        // keep polling.
        return list == null ? "" : Screens.text(list);
    }

    @Test
    public void searchRemembersTermsAndRunsThemAgainFromTheHistory() {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // With no stored terms the history panel is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_search_history).getVisibility());
        // A term of spaces only counts as empty and is refused with a toast.
        search(screen, "  ");
        assertEquals("请输入搜索的商品", ShadowToast.getTextOfLatestToast());

        search(screen, "苹果");
        Screens.waitFor(() -> results(screen).contains("红富士苹果\n￥29.90"));
        // The trailing space is dropped, as the history later stores "油". The new results replace
        // the apple results and do not add to them.
        search(screen, "油 ");
        Screens.waitFor(() -> results(screen).contains("花生油 5L"));
        assertFalse(results(screen).contains("红富士苹果"));
        search(screen, "苹果");
        Screens.waitFor(() -> results(screen).contains("红富士苹果"));

        // A second screen reads the terms the first one stored, so history outlives the activity.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GridView history = again.findViewById(R.id.gv_search_history);
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_search_history).getVisibility());
        assertEquals("油\n苹果\n", Screens.text(history)); // a repeated term keeps its place
        // Tapping item 1 runs that term again and writes it back into the search field.
        history.performItemClick(history.getChildAt(1), 1, 1);
        Screens.waitFor(() -> results(again).contains("红富士苹果"));
        assertEquals("苹果", ((EditText) again.findViewById(R.id.etSearch)).getText().toString());

        // Clearing hides the panel, and a new screen still finds no history.
        again.findViewById(R.id.layout_clear).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.layout_search_history).getVisibility());
        SearchActivity cleared = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(View.GONE, cleared.findViewById(R.id.layout_search_history).getVisibility());

        search(cleared, "没有这种商品");
        // A term with no match shows the empty-results text.
        Screens.waitFor(() -> Screens.text(cleared.getWindow().getDecorView()).contains("暂无您搜索的内容~"));
    }

    @Test
    public void historyKeepsEighteenTermsWithoutDuplicatesNewestFirst() throws InterruptedException {
        // The helper is built on an activity that was created but never started.
        MySQLiteUtils history = new MySQLiteUtils(Robolectric.buildActivity(SearchActivity.class).get());
        for (int i = 0; i < 19; i++) {
            history.addGoodSearchHistoryRecordToDB("t" + i);
            // Each term is added twice in a row, so the count checks that duplicates are not
            // stored.
            history.addGoodSearchHistoryRecordToDB("t" + i);
            // The 2 ms pause makes each term added at a later moment than the one before.
            Thread.sleep(2);
        }
        Cursor rows = history.queryGoodsSearchHistory();
        // 19 distinct terms are added but 18 rows remain: t0, the oldest, is gone, and rows run
        // from t18 down to t1.
        assertEquals(18, rows.getCount());
        rows.moveToFirst();
        assertEquals("t18", rows.getString(rows.getColumnIndex("name")));
        rows.moveToLast();
        assertEquals("t1", rows.getString(rows.getColumnIndex("name")));
        rows.close();
    }

    @Test
    public void addAResultToTheCartWithAQuantity() {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search(screen, "苹果");
        Screens.waitFor(() -> results(screen).contains("红富士苹果"));
        // Without a login the cart icon starts LoginActivity for a result, with request code 1.
        screen.findViewById(R.id.iv_good_shop).performClick();
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);

        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        screen.findViewById(R.id.iv_good_shop).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Two taps on plus take the quantity from 1 to 3, and tv_sure sends it.
        dialog.findViewById(R.id.pro_add).performClick();
        dialog.findViewById(R.id.pro_add).performClick();
        dialog.findViewById(R.id.tv_sure).performClick();
        Screens.waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        // The cart holds one entry: goods "4" with goods_num 3.
        assertEquals(1, server.server().cart(ShopServer.DEMO_MOBILE).size());
        assertEquals("4", server.server().cart(ShopServer.DEMO_MOBILE).get(0).getAsJsonObject().get("goods_id").getAsString());
        assertEquals(3, server.server().cart(ShopServer.DEMO_MOBILE).get(0).getAsJsonObject().get("goods_num").getAsInt());
    }

    @Test
    public void aFailedRequestEndsItsDialogAndIndicatorsAndSaysSo() throws Exception {
        String error = "服务器异常，请稍后再试";
        server.server().copyGoods("1", 12); // 13 东北大米: a page of 10, then 3
        // The port is kept so the server can restart on the same address the app already uses.
        int port = server.server().port();
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The PullToRefreshRecyclerView wraps the RecyclerView whose adapter and rows are read
        // below.
        RecyclerView rows = ((PullToRefreshRecyclerView) screen.findViewById(R.id.recycler_view)).getRecyclerView();
        search(screen, "大米");
        // The first page holds 10 of the 13 matching goods.
        Screens.waitFor(() -> rows.getAdapter().getItemCount() == 10);

        SPUtils.put("IS_LOGIN", true);
        SPUtils.put("token", "0123456789abcdef0123456789abcdef"); // a session the server has ended
        // Records the codes posted on the default EventBus, so the test can check that no cart
        // reload was sent.
        Screens.EventCodes events = new Screens.EventCodes();
        EventBus.getDefault().register(events);
        Screens.tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_good_shop));
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        Screens.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(events.codes.contains(2)); // nothing for the cart to reload

        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        // Logged in now, but with the server down the cart add must show the service error and
        // close its dialog.
        server.server().stop();
        Screens.tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_good_shop));
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        Screens.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The reset makes the next wait need a fresh error toast from the page load.
        ShadowToast.reset();
        // Scrolling far down asks for the next page, which fails while the server is down.
        rows.scrollBy(0, 100000);
        Screens.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 搜索中…
        server.server().start(port);
        Screens.tap(screen, R.id.emptyBtn); // the error view's 重新加载
        Screens.waitFor(() -> rows.getAdapter().getItemCount() == 10);
        // Scrolling up and then down again asks for the next page, which now brings the count from
        // 10 to 13, that is 10 plus 3.
        rows.scrollBy(0, -500);
        rows.scrollBy(0, 100000);
        Screens.waitFor(() -> rows.getAdapter().getItemCount() == 13);
    }
}
