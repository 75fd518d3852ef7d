/*
 * Checks two things BaseActivity provides. A stored session whose token did not come from the
 * server's login is ended: the token and login flag are cleared, the phone is kept, and
 * LoginActivity is started. getSign and getUserKey build parameters the test server accepts for a
 * call with no other parameters. ShopServerRule supplies the server both tests talk to.
 */
package com.rennobex.xwsgshop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.MainActivity;
import com.rennobex.xwsgshop.Screens;
import com.rennobex.xwsgshop.ShopServerRule;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import calvaren.risoo2018.com.common.utils.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Rule
    public ShopServerRule server = new ShopServerRule();

    @Test
    public void anUnknownTokenEndsTheSessionAndOpensLogin() {
        // Phone, token and login flag are stored before MainActivity is built, so its first
        // requests carry this token.
        SPUtils.put("tel", "13800138000");
        SPUtils.put("token", "0123456789abcdef0123456789abcdef");
        SPUtils.put("IS_LOGIN", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent[] started = new Intent[1];
        // Each getNextStartedActivity call consumes one intent, so the lambda keeps it in the
        // array and the wait goes on until a LoginActivity intent turns up among whatever else
        // MainActivity starts.
        Screens.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && LoginActivity.class.getName().equals(started[0].getComponent().getClassName()));
        assertEquals("", SPUtils.get("token", ""));
        assertFalse((Boolean) SPUtils.get("IS_LOGIN", false));
        // Unlike the token and the flag, the phone number stays stored.
        assertEquals("13800138000", SPUtils.get("tel", ""));
    }

    @Test
    public void aRequestWithoutParametersIsSignedAndAnswered() {
        // Built directly rather than through Robolectric, since only its signing and parsing
        // helpers are used.
        BaseActivity app = new BaseActivity();
        String answer = RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                .homeBanner(app.getSign(new HashMap<>()), app.getUserKey()).toBlocking().first();
        // getGsonData parses the raw answer into a BaseModel, and the test takes a C.SUCCESS
        // status as the signed request being accepted.
        assertEquals(C.SUCCESS, app.<BaseModel>getGsonData(answer, BaseModel.class).getStatus());
    }
}
