/*
 * Runs the home screen: a five-tab bottom bar whose tabs swap fragments through FragmentFactory,
 * and a cart-count badge on tab 3 filled from a server call. EventBus handling lets other screens
 * switch tabs or refresh that badge. Tab 3 needs a login: when the user is logged out,
 * LoginActivity is launched for a result and onActivityResult decides which tab to show. onCreate
 * starts an app update check, which runs again after the unknown-sources install request returns,
 * and back presses go through a two-press exit within two seconds.
 */
package com.rennobex.xwsgshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.ShopCartNumberModel;
import com.rennobex.xwsgshop.bean.UpdateAppModel;
import com.rennobex.xwsgshop.fragment.FragmentFactory;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;
import com.rennobex.xwsgshop.upgrade.AppUpgradeUtil;
import com.rennobex.xwsgshop.view.BaseActivity;
import com.rennobex.xwsgshop.view.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.ActivityManager;
import calvaren.risoo2018.com.common.utils.ActivityStack;
import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.SPUtils;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.commontablayout.CommonTabLayout;
import calvaren.risoo2018.com.common.view.widget.commontablayout.CustomTabEntity;
import calvaren.risoo2018.com.common.view.widget.commontablayout.OnTabSelectListener;
import calvaren.risoo2018.com.common.view.widget.commontablayout.TabEntity;

public class MainActivity extends BaseActivity{

    protected String[] mTabList;
    protected ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    public CommonTabLayout commonTabLayout;
    public int[] mIconSelectIds;
    public int[] mIconUnselectIds;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    protected long exitTime = 0;
    private RelativeLayout bottomLayout;
    protected FragmentManager fm;
    private FragmentFactory fragmentFactory;

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered only in onDestroy, so events keep arriving on the main
        // thread even while the activity is stopped.
        EventBusUtil.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    /**
     * Codes not matched below, such as REFRESH_ADDRESS or PAY_SUCCESS, fall through and are
     * ignored by this activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(BaseEvent event) {
        if (event != null) {
           if (event.getCode() == C.EVENTBUS_CODE.HOME_SKIPTOTYPE) {
                switchFragment(2, null);
            } else if (event.getCode() == C.EVENTBUS_CODE.HOME_REFRESH_CARTNUM) { //刷新购物车数量

               getCartNum();

            } else if (event.getCode() == C.EVENTBUS_CODE.HOME_HID_CARTNUM) { //隐藏底导航右上角的红色数字

               commonTabLayout.hideMsg(3);

            } else if (event.getCode() == C.EVENTBUS_CODE.HOME_SKIP_REFRESH_CARTNUM) { //跳转到购物车界面

               switchFragment(3, null);

            } else if (event.getCode() == C.EVENTBUS_CODE.HOME_SKIPHOME) { //跳转到首页

               switchFragment(0, null);

           }
        }
    }
    /**
     * Sends the signed token map and user key, runs the request on an IO thread and handles the
     * reply on the main thread, where the tab badge can be changed. A count of "0" hides the tab 3
     * badge, and any other count, say "5", is parsed and shown as 5. Errors are only logged, so
     * the badge keeps its last state.
     */
    private void getCartNum() {
        Map<String, String> map = new HashMap<>();
        map.put("token", getToken());
        Log.e("bm", "sign==" + getSign(map));
        RetrofitHelper
                .create(UrlHelper.HTTP_URL, ApiClient.class)
                .getShopCartNum(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber< String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "轮播图列表   onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("bm", "轮播图列表   onError" + e.toString());
                    }

                    @Override
                    public void onNext( String jsonStr) {

                        if (!TextUtils.isEmpty(jsonStr)) {

                            ShopCartNumberModel baseModel = getGsonData(jsonStr, ShopCartNumberModel.class);
                            Log.e("bm", "轮播图列表getInfo：    " + baseModel.getInfo());
                            if (baseModel.getStatus() == C.SUCCESS) {
                                if (baseModel.getData() != null) {
                                    //购物车数量
                                    if (baseModel.getData().getCount().equals("0")) {
                                        commonTabLayout.hideMsg(3);
                                    } else {
                                        // Integer.valueOf throws on a count that is not a decimal
                                        // integer.
                                        commonTabLayout.showMsg(3, Integer.valueOf(baseModel.getData().getCount()));
                                        commonTabLayout.setMsgMargin(3, -15, 0);
                                    }
                                }
                            }
                        }
                    }
                });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActivityStack.getInstance().pushActivity(this);
        checkUpdate();
        // Cleared before the new factory is built, so fragments kept by an earlier MainActivity
        // are not reused with this one's FragmentManager.
        FragmentFactory.clearFragmentMap();
        fragmentFactory = new FragmentFactory();
        fm = getSupportFragmentManager();
        // Views, tab data and the listener must all be set up before switchFragment(0), which
        // selects a tab on commonTabLayout.
        initView();
        initCommonTabLayout();
        tabSelectListener();
        switchFragment(0,null);
        getCartNum();
    }


    private void initView() {
        commonTabLayout = findViewById(R.id.tab_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
    }

    private void initCommonTabLayout() {
        bottomLayout.setVisibility(View.VISIBLE);
        commonTabLayout.setVisibility(View.VISIBLE);
        mTabList = getResources().getStringArray(R.array.tabList);
        // Both icon arrays have five entries and are indexed by the loop below, so R.array.tabList
        // must hold no more than five items or the loop throws ArrayIndexOutOfBoundsException.
        mIconSelectIds = new int[]{R.mipmap.ic_home_sel, R.mipmap.ic_pak_sel,
                R.mipmap.ic_type_sel, R.mipmap.ic_shop_sel, R.mipmap.ic_mine_sel};
        mIconUnselectIds = new int[]{R.mipmap.ic_home_unsel, R.mipmap.ic_pak_unsel,
                R.mipmap.ic_type_unsel, R.mipmap.ic_shop_unsel, R.mipmap.ic_mine_unsel};
        mTabEntities.clear();
        for (int i = 0; i < mTabList.length; i++) {
            mTabEntities.add(new TabEntity(mTabList[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        commonTabLayout.setTabData(mTabEntities);
    }

    public void tabSelectListener(){
        commonTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                setOnTabSelect(position);
            }

            @Override
            public void onTabReselect(int position) {
                setOnTabReselect(position);
            }
        });
    }


    protected void setOnTabSelect(int position) {
      switchFragment(position,null);
    }

    protected void setOnTabReselect(int position) {

    }

    /**
     * Saves the position under FRAGMENTPAGE and highlights the tab before the login check. For tab
     * 3 without a login, the bar already shows tab 3 while LoginActivity opens, and the fragment
     * is shown only when onActivityResult calls this again.
     */
    public void switchFragment(int position,Bundle bundle) {
        SPUtils.put("FRAGMENTPAGE", position);
        commonTabLayout.setCurrentTab(position);
        Log.i("fragment", "" + position);
        if(position==3){
            if(isLogin()){
                fragmentFactory.showFragment(position,fm,bundle);
            }else{
                readyGoForResult(LoginActivity.class, C.REQUESTCODE.REQUSET_SHOPCAR_LOGIN);
            }
        }else{
            fragmentFactory.showFragment(position,fm,bundle);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes the activity the usual way;
        // only appExit's second press closes the app.
        appExit();
    }

    /**
     * Example: with exitTime 0, a press at 10000 ms shows the toast and stores 10000. A press at
     * 11500 is 1500 ms later, within the 2000 window, so the app exits; a press at 12500 instead
     * would show the toast again. Returns true only when exit was requested.
     */
    public boolean  appExit() {
        boolean  done= false;
        if (System.currentTimeMillis() - exitTime > 2000) {
            ToastUtils.showCustomMessage("再按一次退出程序");
            exitTime = System.currentTimeMillis();
            done= false;
        } else {
            ActivityManager.getAppManager().AppExit(this);
            done=true;
        }
        return done;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //shopCar中登录的返回来的
        if (requestCode == C.REQUESTCODE.REQUSET_SHOPCAR_LOGIN && resultCode == RESULT_OK) {
            // Reached only for RESULT_OK from the login launch; the login state is checked again
            // rather than relying on the result code, and tab 0 is the fallback.
            if(isLogin()){
                switchFragment(3,null);
            }
            else {
                //未登录则回到首页
                switchFragment(0,null);
            }
        } else if (requestCode == C.REQUESTCODE.INSTALL_UNKNOWN_APP_SOURCES) {
            // The update check reruns whatever result code the install-permission screen returns.
            checkUpdate();
        }
    }
    /**
     * Runs only with a network connection and shows a no-network toast otherwise. On a failed
     * check, the server's message is shown only when the model is non-null and its status equals
     * C.SUCCESS; cancel and no-update are only logged.
     */
    public void checkUpdate() {
        if (isNetworkConnected(this)) {
            AppUpgradeUtil appUpgradeUtil = new AppUpgradeUtil();
            appUpgradeUtil.checkUpdate(this, new AppUpgradeUtil.updateListener() {
                @Override
                public void onCancel() {
                    Log.e("bm", "取消更新");
                }

                @Override
                public void onNoUpdate() {
                    Log.e("bm", "已经是最新版本");
                }

                @Override
                public void onCheckUpdateFailed(UpdateAppModel appModel) {
                    Log.e("bm", "更新失败");
                    if (appModel != null) {
                        if (appModel.getStatus() == C.SUCCESS) {
                            showToast(appModel.getInfo(), 1);
                        }
                    }
                }
            });
        } else {
            showNoNetworkToast();
        }
    }
}
