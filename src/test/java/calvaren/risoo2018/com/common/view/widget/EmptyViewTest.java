/*
 * Builds an EmptyView for each type through its builder and checks the texts, the button or title
 * visibility and the image resource for that type. Passing null as the first title keeps the
 * type's default text, and a given title replaces it.
 */
package calvaren.risoo2018.com.common.view.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calvaren.risoo2018.com.common.R;

@RunWith(RobolectricTestRunner.class)
public class EmptyViewTest {

    /**
     * setTile1 sets the first title; null keeps the type's default.
     */
    private static EmptyView build(int type, String title1) {
        return new EmptyView.Builder().setContext(RuntimeEnvironment.getApplication())
                .setType(type).setTile1(title1).build();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * getCreatedFromResId gives the resource the drawable was loaded from, so the image can be
     * compared with a mipmap id.
     */
    private static int image(View view) {
        Drawable drawable = ((ImageView) view.findViewById(R.id.emptyIV)).getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }

    @Test
    public void eachTypeShowsItsTextsAndImage() {
        EmptyView network = build(EmptyView.TYPE_EMPTY_NETWORK_FAIL, null);
        assertEquals("网络连接失败", text(network, R.id.emptyTitle1));
        assertEquals("请检查您的网络设置或重新加载", text(network, R.id.emptyTitle2));
        assertEquals("重新加载", text(network, R.id.emptyBtn));
        // The network-failure type fills both titles and the button.
        assertEquals(R.mipmap.empty_network_fail, image(network));

        EmptyView noData = build(EmptyView.TYPE_EMPTY_NO_DATA, null);
        assertEquals("您还没有相关的订单", text(noData, R.id.emptyTitle1));
        assertEquals("去随便逛逛", text(noData, R.id.emptyBtn));
        assertEquals(R.mipmap.empty_no_shop, image(noData));

        EmptyView upgrade = build(EmptyView.TYPE_EMPTY_UPGRADE, null);
        assertEquals("即将推出敬请期待", text(upgrade, R.id.emptyTitle1));
        // The upgrade type hides the button altogether.
        assertEquals(View.GONE, upgrade.findViewById(R.id.emptyBtn).getVisibility());
        assertEquals(R.mipmap.empty_ugrade, image(upgrade));

        EmptyView orders = build(EmptyView.TYPE_EMPTY_NO_ORDERS, null);
        assertEquals("您还没有订单", text(orders, R.id.emptyTitle1));
        // The orders type hides the second title.
        assertEquals(View.GONE, orders.findViewById(R.id.emptyTitle2).getVisibility());
        assertEquals(R.mipmap.empty_order, image(orders));

        EmptyView addresses = build(EmptyView.TYPE_EMPTY_NO_ADDRESES, null);
        assertEquals("您还没有添加地址", text(addresses, R.id.emptyTitle1));
        // Only the first title and the image are checked for the address type.
        assertEquals(R.mipmap.empty_no_address, image(addresses));

        // a caller's title replaces the default; search reuses the order image
        EmptyView search = build(EmptyView.TYPE_EMPTY_NO_SEARCH, "没有找到");
        assertEquals("没有找到", text(search, R.id.emptyTitle1));
        assertEquals(R.mipmap.empty_order, image(search));
    }
}
