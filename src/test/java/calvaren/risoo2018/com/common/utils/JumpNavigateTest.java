/*
 * Checks map-app selection with packages faked through the shadow package manager.
 * getNavigationArr gives the labels of the installed map packages. jumpNavigation shows a toast
 * when there are none, and otherwise may start an intent aimed at one of them. With only the first
 * package installed, the call depends on the coordinates. Once both are installed, it depends on
 * the address.
 */
package calvaren.risoo2018.com.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JumpNavigateTest {

    /**
     * Registers a bare PackageInfo, which is enough for the package to count as installed; no
     * activity is declared.
     */
    private static void install(Activity activity, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void navigationGoesToTheInstalledMapApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, JumpNavigate.getNavigationArr(activity).length);
        JumpNavigate.jumpNavigation(activity, "武汉", "30.5", "114.3");
        assertEquals("没有安装地图应用，不能导航", ShadowToast.getTextOfLatestToast());

        install(activity, "com.autonavi.minimap");
        assertArrayEquals(new String[]{"高德地图"}, JumpNavigate.getNavigationArr(activity));
        JumpNavigate.jumpNavigation(activity, "武汉", "0.05", "114.3");
        JumpNavigate.jumpNavigation(activity, "武汉", "北纬30", "114.3");
        // getNextStartedActivity takes from the queue, so null proves that neither call above
        // started anything.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        JumpNavigate.jumpNavigation(activity, "", "30.5", "114.3");
        // The intent comes from the empty-address call; with only this package installed, the
        // address is not needed.
        Intent gaode = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", gaode.getPackage());
        assertEquals("androidamap://navi?sourceApplication=appname&poiname=&lat=30.5&lon=114.3&dev=0&style=2",
                gaode.getDataString());

        install(activity, "com.baidu.BaiduMap");
        // The later-installed package is listed first, so the order does not follow install order.
        assertEquals(Arrays.asList("百度地图", "高德地图"), Arrays.asList(JumpNavigate.getNavigationArr(activity)));
        JumpNavigate.jumpNavigation(activity, "", "30.5", "114.3");
        // With both packages installed, an empty address starts nothing, though the same call
        // started an intent before the second install.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        JumpNavigate.jumpNavigation(activity, "武汉", "30.5", "114.3");
        Intent baidu = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertEquals("bdapp", baidu.getScheme());
    }
}
