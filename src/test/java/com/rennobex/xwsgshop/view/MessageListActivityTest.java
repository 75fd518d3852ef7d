/*
 * Drives MessageListActivity in its system and news modes against the test server. System messages
 * load ten to a page with the newest first, load more on scrolling to the end, and are deleted
 * through a long-press confirm dialog. News rows open WebViewActivity and ignore long presses. The
 * tests also cover the empty view after the last delete, a guest sent to login with the error view
 * shown, and failed load-more and refresh calls that end their indicator and show the error view.
 */
package com.rennobex.xwsgshop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.network.UrlHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import calvaren.risoo2018.com.common.utils.SPUtils;
import library.PullToRefreshRecyclerView;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    private static MessageListActivity open(int type) {
        return Robolectric.buildActivity(MessageListActivity.class,
                new Intent().putExtra(MessageListActivity.TYPE, type)).setup().get();
    }

    private static RecyclerView rows(MessageListActivity list) {
        return ((PullToRefreshRecyclerView) list.findViewById(R.id.newsLv)).getRecyclerView();
    }

    private static void waitForRows(MessageListActivity list, int count) {
        // Both parts are needed: the adapter count shows the data arrived, and a positive child
        // count shows rows were laid out, so getChildAt and text reads work.
        Screens.waitFor(() -> rows(list).getAdapter().getItemCount() == count && rows(list).getChildCount() > 0);
    }

    @Test
    public void systemMessagesPageAndDeleteByLongPress() {
        ShopServer shop = server.server();
        Screens.login(shop, ShopServer.DEMO_MOBILE);
        // The demo user already has one message, as the single row in the last-delete test shows,
        // so these 11 make 12, two more than the first page of 10.
        for (int i = 1; i <= 11; i++) {
            shop.addMessage(ShopServer.DEMO_MOBILE, "通知" + i, "内容" + i);
        }
        MessageListActivity list = open(MessageListActivity.TYPE_SYSTEM);
        waitForRows(list, 10);
        assertEquals("系统消息", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        // Row 0 holds the last message added, so the list is newest first; the row text joins
        // title and content with newlines.
        assertTrue(Screens.text(rows(list).getChildAt(0)).contains("通知11\n内容11\n"));

        // A scroll far past the content reaches the end and loads the next page, bringing the
        // count to all 12 messages.
        rows(list).scrollBy(0, 100000);
        waitForRows(list, 12);

        rows(list).scrollToPosition(0);
        // After the jump back to the top, row 0's view holder may not exist until a layout pass,
        // hence the wait.
        Screens.waitFor(() -> rows(list).findViewHolderForAdapterPosition(0) != null);
        rows(list).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.text(dialog.getWindow().getDecorView()).contains("确定删除?"));
        // tv_right is the dialog's confirm button.
        dialog.findViewById(R.id.tv_right).performClick();
        // After the delete the list reloads to a first page of 10.
        Screens.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list).getAdapter().getItemCount() == 10);
        assertFalse(dialog.isShowing());
        // 12 minus the one deleted leaves 11 on the server.
        assertEquals(11, shop.messages(ShopServer.DEMO_MOBILE).size());
        // The deleted one is the newest, 通知11.
        assertFalse(shop.messages(ShopServer.DEMO_MOBILE).toString().contains("通知11"));
    }

    @Test
    public void newsNoticesOpenTheirPage() {
        MessageListActivity list = open(MessageListActivity.TYPE_NEWS);
        waitForRows(list, 5);
        assertEquals("新闻动态", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(Screens.text(rows(list).getChildAt(0)).contains("新鲜水果每日到店\n当季水果，产地直供。\n"));

        rows(list).getChildAt(0).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Row 0 opens the news-detail page for id 5, built on HTTP_URL, with type 1 in the extras.
        assertEquals(UrlHelper.HTTP_URL + "/v1/h5/news-detail?id=5", page.getStringExtra("url"));
        assertEquals(1, page.getIntExtra("type", 0));

        rows(list).getChildAt(0).performLongClick();
        // A long press on a news row shows no dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void deletingTheLastMessageLeavesTheEmptyViewAndAGuestGetsTheErrorView() {
        ShopServer shop = server.server();
        Screens.login(shop, ShopServer.DEMO_MOBILE);
        MessageListActivity list = open(MessageListActivity.TYPE_SYSTEM);
        waitForRows(list, 1);
        rows(list).getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        View content = list.findViewById(android.R.id.content);
        Screens.waitFor(() -> Screens.text(content).contains("空空如也~"));
        assertEquals(0, shop.messages(ShopServer.DEMO_MOBILE).size());

        // Clearing the stored preferences drops the token, so the next screen opens as a guest.
        SPUtils.clear();
        MessageListActivity guest = open(MessageListActivity.TYPE_SYSTEM);
        View page = guest.findViewById(android.R.id.content);
        Screens.waitFor(() -> Screens.text(page).contains("网络连接失败"));
        // A guest on the system list gets the expired-login toast, and LoginActivity is started.
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.emptyBtn).performClick();
        // The error view's button shows this toast, and per the wait below another screen is
        // started.
        assertEquals("ddddddd", ShadowToast.getTextOfLatestToast());
        Screens.waitFor(() -> shadowOf(guest).getNextStartedActivity() != null);
    }

    @Test
    public void failedLoadsEndTheirIndicatorAndShowTheErrorView() {
        ShopServer shop = server.server();
        Screens.login(shop, ShopServer.DEMO_MOBILE);
        for (int i = 1; i <= 11; i++) {
            shop.addMessage(ShopServer.DEMO_MOBILE, "通知" + i, "内容" + i);
        }
        MessageListActivity system = open(MessageListActivity.TYPE_SYSTEM);
        waitForRows(system, 10);
        MessageListActivity news = open(MessageListActivity.TYPE_NEWS);
        waitForRows(news, 5);
        // Both lists have loaded before the server stops, so only the load-more and refresh below
        // fail.
        shop.stop();

        rows(system).scrollBy(0, 100000);
        View content = system.findViewById(android.R.id.content);
        Screens.waitFor(() -> Screens.text(content).contains("网络连接失败"));
        assertEquals(system.getString(R.string.error_service), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        PullToRefreshRecyclerView pull = news.findViewById(R.id.newsLv);
        // onRefresh is called directly rather than by a pull, so the refreshing state is set by
        // hand; the wait then shows the failure clears it.
        pull.setRefreshing(true);
        news.onRefresh();
        Screens.waitFor(() -> !pull.isRefreshing());
        assertTrue(Screens.text(news.findViewById(android.R.id.content)).contains("网络连接失败"));
        assertEquals(news.getString(R.string.error_service), ShadowToast.getTextOfLatestToast());
    }
}
