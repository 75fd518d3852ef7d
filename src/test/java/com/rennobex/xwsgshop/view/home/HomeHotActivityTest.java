/*
 * Tests the goods list screen, opened with type 1 (titled 热门推荐) or type 2 (新品首发), against the
 * server's demo catalogue. The list loads and fetches more on scroll, and a row opens the goods
 * detail. Starting offline shows an error view whose retry loads the list. The cart icon opens a
 * quantity dialog whose confirm adds to the cart and updates MainActivity's cart badge. Network
 * state is switched by setting ConnectivityManager's active network info to null and later
 * restoring the saved info. Failed adds are checked for three causes: an unknown token, no network
 * and a stopped server.
 */
package com.rennobex.xwsgshop.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rennobex.xwsgshop.MainActivity;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.adapter.HomeHotAdapter;
import com.rennobex.xwsgshop.view.LoginActivity;
import com.rennobex.xwsgshop.view.ShopDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.SPUtils;
import library.PullToRefreshRecyclerView;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class HomeHotActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    private static HomeHotActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeHotActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(HomeHotActivity.class, intent).setup().get();
    }

    private static RecyclerView list(HomeHotActivity screen) {
        // The RecyclerView sits inside PullToRefreshRecyclerView, which is where the scroll and
        // the adapter are reached.
        return ((PullToRefreshRecyclerView) screen.findViewById(R.id.ptrrv)).getRecyclerView();
    }

    @Test
    public void listsTheHotOrNewGoodsThatOpenTheirDetail() {
        HomeHotActivity hot = open(1);
        assertEquals("热门推荐", ((TextView) hot.findViewById(R.id.tv_title)).getText().toString());
        Screens.waitFor(() -> Screens.text(list(hot)).contains("东北大米 5kg\n￥59.00\n花生油 5L"));
        // Scrolling far past the end triggers the next fetch; only after it does 抽纸 24包 appear,
        // and the adapter then holds five goods.
        list(hot).scrollBy(0, 100000);
        Screens.waitFor(() -> Screens.text(list(hot)).contains("抽纸 24包"));
        assertEquals(5, list(hot).getAdapter().getItemCount());

        HomeHotActivity fresh = open(2);
        assertEquals("新品首发", ((TextView) fresh.findViewById(R.id.tv_title)).getText().toString());
        // The new-goods list prices its first item in points (积分1200) rather than yuan.
        Screens.waitFor(() -> Screens.text(list(fresh)).startsWith("高筋面粉 2.5kg\n积分1200\n红富士苹果"));
        // findViewById returns the first tv_good_name in the tree; its detail intent carries
        // goodId "3".
        fresh.findViewById(R.id.tv_good_name).performClick();
        Intent detail = shadowOf(fresh).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("goodId"));
    }

    @Test
    public void offlineShowsTheErrorViewWhoseRetryLoadsTheList() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the same network info can be restored once the offline check is done.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        HomeHotActivity hot = open(1);
        View root = hot.getWindow().getDecorView();
        assertTrue(Screens.text(root).contains("网络连接失败"));

        shadowOf(network).setActiveNetworkInfo(online);
        // The retry control is found by its text rather than by id.
        tapText(root, "重新加载");
        Screens.waitFor(() -> !Screens.text(root).contains("网络连接失败") && Screens.text(list(hot)).contains("东北大米 5kg"));
    }

    /**
     * Depth-first walk that clicks every TextView whose text equals the given string exactly, not
     * only the first match.
     */
    private static void tapText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tapText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void addToCartWithAQuantityRefreshesTheCartBadge() {
        HomeHotActivity guest = open(1);
        Screens.waitFor(() -> Screens.text(list(guest)).contains("花生油 5L"));
        // As a guest, the cart icon starts LoginActivity with request code 1 instead of opening
        // the quantity dialog.
        guest.findViewById(R.id.iv_good_shop).performClick();
        ShadowActivity.IntentForResult login = shadowOf(guest).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);

        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The badge is the second child of the fourth tab. MainActivity is created before the add,
        // so the badge is seen updating in place.
        TextView badge = (TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(3)).getChildAt(1);
        HomeHotActivity hot = open(1);
        Screens.waitFor(() -> Screens.text(list(hot)).contains("花生油 5L"));
        ((ViewGroup) list(hot).getChildAt(1)).findViewById(R.id.iv_good_shop).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pro_add).performClick();
        dialog.findViewById(R.id.tv_sure).performClick();
        Screens.waitFor(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()) && badge.getVisibility() == View.VISIBLE);
        // The badge counts cart lines, so one line with quantity 2 shows "1".
        assertEquals("1", badge.getText().toString());
        JsonObject line = server.server().cart(ShopServer.DEMO_MOBILE).get(0).getAsJsonObject();
        assertEquals("2", line.get("goods_id").getAsString());
        assertEquals(2, line.get("goods_num").getAsInt());
    }

    @Test
    public void aFailedAddToCartLeavesTheRowAndClosesTheLoadingDialog() {
        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        HomeHotActivity hot = open(1);
        Screens.waitFor(() -> Screens.text(list(hot)).contains("花生油 5L"));
        // Remembers the row's goods_num so the test can show that a failed add leaves it
        // unchanged.
        String count = ((HomeHotAdapter) list(hot).getAdapter()).getDatas().get(1).getGoods_num();
        Screens.EventCodes events = new Screens.EventCodes();
        EventBusUtil.register(events);
        // With a token the server rejects, the add ends in the re-login toast, posts no event and
        // leaves the row's count as it was.
        SPUtils.put("token", "0123456789abcdef0123456789abcdef"); // a session the server no longer knows
        addSecondRowToCart(hot);
        Screens.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        EventBusUtil.unregister(events);
        assertEquals(List.of(), events.codes);
        assertEquals(count, ((HomeHotAdapter) list(hot).getAdapter()).getDatas().get(1).getGoods_num());

        Screens.login(server.server(), ShopServer.DEMO_MOBILE);
        HomeHotActivity again = open(1);
        Screens.waitFor(() -> Screens.text(list(again)).contains("花生油 5L"));
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        addSecondRowToCart(again);
        // With no network the loading dialog is already hidden right after confirm, without any
        // wait.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(network).setActiveNetworkInfo(online);
        // With the network back but the server down, the request is sent and fails; the dialog
        // hides and the server-error toast shows.
        server.server().stop();
        addSecondRowToCart(again);
        Screens.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("服务器异常，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Confirms the quantity dialog of the second row at its starting quantity.
     */
    private static void addSecondRowToCart(HomeHotActivity screen) {
        ((ViewGroup) list(screen).getChildAt(1)).findViewById(R.id.iv_good_shop).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
    }
}
