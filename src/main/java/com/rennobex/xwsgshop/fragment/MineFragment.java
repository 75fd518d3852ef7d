/*
 * Shows the account page. On every resume it fills in the phone text, the order badge counts and
 * the score from a signed user-profile request when the user is logged in; when not, it shows a
 * sign-in prompt and zeroes the badges. Views are bound in onCreateView and released in
 * onDestroyView, so all view access must happen between those two calls. Tapping an order shortcut
 * opens the order list with a "pos" tab index, and shortcuts that need an account send a
 * logged-out user to the login screen instead. The network reply reaches the views through
 * setValues on the main thread.
 */
package com.rennobex.xwsgshop.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.UserInfoModel;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;
import com.rennobex.xwsgshop.view.FeedBackActivity;
import com.rennobex.xwsgshop.view.LoginActivity;
import com.rennobex.xwsgshop.view.MessageCenterActivity;
import com.rennobex.xwsgshop.view.MyOrderListActivity;
import com.rennobex.xwsgshop.view.SettingActivity;
import com.rennobex.xwsgshop.view.addresses.ChoiceAddressActivity;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.SPUtils;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.DotView;
import calvaren.risoo2018.com.common.view.widget.ItemView;

public class MineFragment extends BaseFragment {
    @BindView(R.id.layout_user)
    LinearLayout layoutUser;
    @BindView(R.id.iv_msg)
    ImageView ivMsg;
    @BindView(R.id.layout_order)
    RelativeLayout layoutOrder;
    @BindView(R.id.layoutAll)
    LinearLayout layoutAll;
    @BindView(R.id.dot_order_wait_pay)
    DotView dotOrderWaitPay;
    @BindView(R.id.layoutWaitPay)
    LinearLayout layoutWaitPay;
    @BindView(R.id.dot_order_wait_send)
    DotView dotOrderWaitSend;
    @BindView(R.id.layoutWaitSend)
    LinearLayout layoutWaitSend;
    @BindView(R.id.dot_order_take)
    DotView dotOrderTake;
    @BindView(R.id.layoutWaitReceived)
    LinearLayout layoutWaitReceived;
    @BindView(R.id.itemAddress)
    ItemView itemAddress;
    @BindView(R.id.itemJifen)
    ItemView itemJifen;
    @BindView(R.id.itemFeedBack)
    ItemView itemFeedBack;
    @BindView(R.id.itemSetting)
    ItemView itemSetting;
    /**
     * Holds the ButterKnife binding created in onCreateView and released in onDestroyView; it is
     * null until the view has been created.
     */
    Unbinder unbinder;
    @BindView(R.id.iv)
    ImageView iv;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_tel)
    TextView tvTel;

    @Override
    protected int getContentView() {
        return R.layout.fragment_mine;
    }

    /**
     * One handler serves every listed id. The shared Bundle is filled only for the four
     * order-status rows, which pass "pos" 0 for all orders, 1 for waiting payment, 2 for waiting
     * shipment and 3 for waiting receipt, so tapping the waiting-receipt row opens the list with
     * pos 3.
     */
    @OnClick({R.id.itemAddress, R.id.itemFeedBack, R.id.itemSetting, R.id.iv_msg,
            R.id.layoutAll, R.id.layoutWaitPay, R.id.layoutWaitReceived, R.id.layoutWaitSend, R.id.layout_order,
            R.id.layout_user})
    public void click(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.itemAddress://收货地址
                // There is no else branch, so a logged-out tap does nothing here, and initUser
                // hides this row when logged out; request code 1 is passed to readyGoForResult.
                if (isLogin())
                    readyGoForResult(ChoiceAddressActivity.class, 1);
                break;
            case R.id.itemFeedBack://意见反馈
                // Feedback, settings and messages open without any login check.
                readyGo(FeedBackActivity.class);
                break;
            case R.id.itemSetting://系统设置
                readyGo(SettingActivity.class);
                break;
            case R.id.iv_msg://消息
                readyGo(MessageCenterActivity.class);
                break;
            case R.id.layoutAll://查看所有订单
                if (isLogin()) {
                    bundle.putInt("pos", 0);
                    readyGo(MyOrderListActivity.class, bundle);
                } else
                    readyGo(LoginActivity.class);
                break;
            case R.id.layoutWaitPay://待付款
                if (isLogin()) {
                    bundle.putInt("pos", 1);
                    readyGo(MyOrderListActivity.class, bundle);
                } else
                    readyGo(LoginActivity.class);
                break;
            case R.id.layoutWaitReceived://待收货
                if (isLogin()) {
                    bundle.putInt("pos", 3);
                    readyGo(MyOrderListActivity.class, bundle);
                } else
                    readyGo(LoginActivity.class);
                break;
            case R.id.layoutWaitSend://待发货
                if (isLogin()) {
                    bundle.putInt("pos", 2);
                    readyGo(MyOrderListActivity.class, bundle);
                } else
                    readyGo(LoginActivity.class);
                break;
            // Unlike the status rows, no bundle is passed here, so no "pos" tab is chosen.
            case R.id.layout_order://查看所有订单
                if (isLogin())
                    readyGo(MyOrderListActivity.class);
                else
                    readyGo(LoginActivity.class);

                break;
            case R.id.layout_user://用户信息
                // A logged-in user tapping the header stays on this page.
                if (!isLogin())
                    readyGo(LoginActivity.class);
                break;
        }
    }

    @Override
    protected void init(View view) {
        super.init(view);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume rather than once in init keeps the page current after coming
        // back from another screen, such as login.
        initUser();
    }

    private void initUser() {
        if (isLogin()) {
            // The stored phone is read twice; an empty value leaves the text view as it was.
            if (!TextUtils.isEmpty((String) SPUtils.get("tel", "")))
                tvTel.setText((String) SPUtils.get("tel", ""));
            getUserCenterInfo();
        } else {
            tvTel.setText("登录/注册");
            // Passing null zeroes the three badges and hides the score.
            setValues(null);
        }

        // The address row is shown only while logged in, matching the login check in click.
        if (isLogin())
            itemAddress.setVisibility(View.VISIBLE);
        else
            itemAddress.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the binding made in onCreateView; the bound view fields must not be used after
        // this.
        unbinder.unbind();
    }

    private void getUserCenterInfo() {
        // The signature covers only the token. The map is signed twice, once for the log line and
        // once for the request, and the user key is sent alongside it.
        Map<String, String> map = new HashMap<>();
        map.put("token", getToken());
        Log.e("bm", "sign==" + getSign(map));
        // The request runs on the IO scheduler and its callbacks run on the main thread, which
        // lets onNext touch views. The subscription is added to the shared subscriptions holder.
        subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                .userprofile(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "用户中心   onCompleted");
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("bm", "用户中心   onError" + e.toString());
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        // An empty reply is ignored. A non-success status shows the server's info
                        // as a toast, and a success with null data leaves the previous values on
                        // screen.
                        if (!TextUtils.isEmpty(jsonStr)) {
                            UserInfoModel userInfoModel = getGsonData(jsonStr, UserInfoModel.class);
                            if (userInfoModel.getStatus() == C.SUCCESS) {
                                if (userInfoModel.getData() != null)
                                    setValues(userInfoModel.getData());
                            } else
                                ToastUtils.showCustomMessage(userInfoModel.getInfo());
                        }
                    }
                }));
    }


    /**
     * With data, the badges take the three waiting counts and the score row shows the score. With
     * null, all three badges are set to 0 and the score text is hidden, which is how initUser
     * clears the page after logout.
     */
    private void setValues(UserInfoModel.DataBean dataBean) {
        if (null != dataBean) {
            dotOrderTake.setNum(dataBean.getWait_get());
            dotOrderWaitPay.setNum(dataBean.getWait_pay());
            dotOrderWaitSend.setNum(dataBean.getWait_send());
            itemJifen.setRightTvVisibility(View.VISIBLE);
            itemJifen.setRightText(dataBean.getScore());
        } else {
            dotOrderTake.setNum(0);
            dotOrderWaitPay.setNum(0);
            dotOrderWaitSend.setNum(0);
            itemJifen.setRightTvVisibility(View.GONE);
        }
    }
}
