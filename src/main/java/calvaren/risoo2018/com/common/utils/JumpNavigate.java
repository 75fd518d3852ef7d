/*
 * Hands navigation off to an installed map app. isInstalled scans the installed package list.
 * getNavigationArr uses it to pick which string-array resource of choices to offer. jumpNavigation
 * checks the com.baidu.BaiduMap package first and passes it a destination name; otherwise it uses
 * com.autonavi.minimap with latitude and longitude. Each jump method builds an app-specific intent
 * URI and starts it directly from the given context.
 */
package calvaren.risoo2018.com.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URISyntaxException;
import java.util.List;

import calvaren.risoo2018.com.common.R;

public class JumpNavigate {

    /**
     * Scans every installed package's name in a linear pass and requires an exact, case-sensitive
     * match. The context must be non-null.
     */
    public static boolean isInstalled(Context mContext, String packageName) {
        PackageManager manager = mContext.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int j = 0; j <packageInfos.size() ; j++) {
                String pkName = packageInfos.get(j).packageName;
                if (pkName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 获取可用的运单详情导航位置
     * @param mContext
     * @return
     */
    public static String[] getNavigationArr(Context mContext){
        // Stays empty when neither map package is installed, so callers get a zero-length array
        // instead of null.
        String[] mArr = new String[0];
        //内置百度和高德
        if(isInstalled(mContext,"com.baidu.BaiduMap")
                && isInstalled(mContext,"com.autonavi.minimap")){
            mArr = mContext.getResources().getStringArray(R.array.navigation_type);

        //内置百度和没有高德
        }else if(isInstalled(mContext,"com.baidu.BaiduMap")
                && !isInstalled(mContext,"com.autonavi.minimap")){
            mArr = mContext.getResources().getStringArray(R.array.navigation_baidu);

        //没有内置百度 , 内置高德
        }else if(!isInstalled(mContext,"com.baidu.BaiduMap")
                && isInstalled(mContext,"com.autonavi.minimap")){
            mArr = mContext.getResources().getStringArray(R.array.navigation_gaode);
        }
        return mArr;
    }

    /**
     * 进入导航
     * @param mContext
     * @param loaded_city
     * @param lat
     * @param lon
     */
    public static void jumpNavigation(Context mContext,String loaded_city,String lat, String lon){

        if (mContext != null) {
            // The first package wins whenever it is installed. If loaded_city is empty in that
            // case, nothing is launched and the second app is not tried.
            if (isInstalled(mContext, "com.baidu.BaiduMap")) {

                if(!TextUtils.isEmpty(loaded_city)){
                    jumpBaidu(mContext, loaded_city);
                }

            } else if (isInstalled(mContext, "com.autonavi.minimap")) {
                if(!TextUtils.isEmpty(lat)
                        && !TextUtils.isEmpty(lon)){
                    double mLat,mLon;
                    try {
                        mLat = Double.parseDouble(lat);
                        mLon = Double.parseDouble(lon);
                        // The call ends silently when either coordinate is below 0.1 or the text
                        // does not parse as a number. For example, lat '0' or lon 'abc' launches
                        // nothing. The unparsed strings, not the parsed doubles, go into the URI.
                        if(mLat >= 0.1 && mLon >= 0.1){

                        }else {
                            return;
                        }
                    }catch (Exception e){
                        return;
                    }

                    jumpGaode(mContext, lat, lon);
                }

            } else {
                ToastUtils.showCustomMessage("没有安装地图应用，不能导航");
            }
        }

    }



    /**
     * The destination text is put into the intent URI as is, without encoding.
     */
    public static void jumpBaidu(Context mContext, String destination){
        Intent intent = new Intent();

        try {
            // Intent.getIntent parses the intent: URI, including its scheme and package parts. A
            // URISyntaxException is printed and nothing is started.
            intent = Intent.getIntent("intent://map/direction?destination="
                    + destination
                    + "&mode=transit&src=示例科技#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            mContext.startActivity(intent); //启动调用
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

    }


    /**
     * 启动高德App，指定路线方式
     * @param mContext
     * @param lat
     * @param lon
     * @param drivingRoute
     */
    public static void jumpGaode(Context mContext, String lat, String lon, int drivingRoute){
        // drivingRoute becomes the style parameter of the navi URI; the two-argument overload
        // fixes it at 2. setPackage sends the intent only to that map app, so startActivity throws
        // ActivityNotFoundException if the app is absent.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("androidamap://navi?sourceApplication=appname&poiname=&lat="+ lat+"&lon="+ lon+"&dev=0&style="+ drivingRoute));
        intent.setPackage("com.autonavi.minimap");
        mContext.startActivity(intent);
    }

    /**
     * 启动高德App
     * @param mContext
     * @param lat
     * @param lon
     */
    public static void jumpGaode(Context mContext, String lat, String lon){
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("androidamap://navi?sourceApplication=appname&poiname=&lat="+ lat+"&lon="+ lon+"&dev=0&style=2"));
        intent.setPackage("com.autonavi.minimap");
        mContext.startActivity(intent);
    }

}
