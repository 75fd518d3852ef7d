/*
 * Checkout screen for one order. It reads the order id, number, cash price and score from the
 * launching intent, picks payType (cash, score, or both) and hides the sections that do not apply.
 * It then fetches the remaining pay time and the user's score balance, which starts a
 * once-per-second countdown driven through mHandler. Submit routes by payType: score payments need
 * a result from the password screen before payScore runs, and cash payments call payPrice, which
 * hands server-signed parameters to the Alipay or WXpay helper. A score success, an Alipay result
 * on mHandler or a PAY_SUCCESS bus event all end in skipOrderDetail; an expired countdown also
 * returns to order detail.
 */
package com.rennobex.xwsgshop.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.common.paylibrary.alipay.Alipay;
import com.common.paylibrary.alipay.PayResult;
import com.common.paylibrary.wxpay.utils.WXpay;
import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.bean.OrderEvent;
import com.rennobex.xwsgshop.bean.PayBean;
import com.rennobex.xwsgshop.bean.PayPriceModel;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.DateUtils;
import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.ToastUtils;

/**
 * 收银台
 */
public class PayActivity extends BaseActivity {

    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.tv_order_number)
    TextView tvOrderNumber;
    @BindView(R.id.tv_order_price)
    TextView tvOrderPrice;
    @BindView(R.id.layout_money)
    LinearLayout layoutMoney;
    @BindView(R.id.layout_alipay)
    RelativeLayout layoutAlipay;
    @BindView(R.id.layout_wx)
    RelativeLayout layoutWx;
    @BindView(R.id.ck_zhifubao)
    RadioButton ckZhifubao;
    @BindView(R.id.ck_weixin)
    RadioButton ckWeixin;
    @BindView(R.id.layout_jifen)
    LinearLayout layoutJifen;
    @BindView(R.id.tv_jifen_num)
    TextView tvJifenNum;
    @BindView(R.id.layout_pay_jifen)
    RelativeLayout layoutPayJifen;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.limitTv)
    TextView limitTv;

    private String orderId;
    private String orderNo;
    private String price;
    private String score;
    /**
     * Message code for countdown ticks on mHandler. It must differ from 1, which the Alipay result
     * case below handles.
     */
    private final int HANDLER_COUNT_DOWN_WAIT_PAY = 3333;
    /**
     * Remaining pay time from the server, lowered by one on every countdown tick.
     */
    private long pay_limit_time;
    /**
     * Kept in a field so onDestroy can remove the self-reposting countdown from mHandler.
     */
    private Runnable runnable;
    /**
     * User's available score from initData. It stays 0 until that request succeeds with data, so
     * before then any positive useScore fails the balance checks in onClick.
     */
    private int allScore;
    /**
     * The default of 1 is what remains when the price or score extra is empty, because onCreate
     * then never reassigns it.
     */
    private int payType=1;//0=现金，1=积分，2=积分+现金
    private float useScore;
    /**
     * Set to 1 only by onActivityResult and never reset, so a later submit goes straight to
     * payment.
     */
    private int isInputJifenPwd = 0;//0 未输入积分密码、1=已输入积分密码
    private static final int REQUEST_PWD_SCORE = 1121;
    /**
     * Changed by the Alipay and WX clicks in onClick. NO_PAY is set for score-only orders, and
     * onCreate then disables submit.
     */
    private int pay_xianshang = C.PAYWAY.PAY_WX;//1=微信，2=支付宝，-1=无线上支付

    private Alipay alipay;
    private WXpay wxPay;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ButterKnife.bind(this);
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        tvTitle.setTextColor(getResources().getColor(R.color.C3));
        tvTitle.setText("收银台");

        // The Alipay helper gets mHandler, so its result arrives as a what == 1 message handled in
        // mHandler.
        alipay = new Alipay(this, mHandler);
        wxPay = new WXpay(this);

        orderId = getIntent().getStringExtra("orderId");
        orderNo = getIntent().getStringExtra("orderNo");
        price = getIntent().getStringExtra("price");
        score = getIntent().getStringExtra("score");

        tvOrderNumber.setText(orderNo);
        // Example: score "50" and price "12.5" give payType 2 and the text "￥12.5 + 积分50". Score
        // "0" and price "10" give payType 0. Score "0" and price "0" match neither inner branch,
        // so payType stays 1 and the total is empty.
        if (!TextUtils.isEmpty(score) && !TextUtils.isEmpty(price)) {
            String total = "";
            if (Float.parseFloat(score) > 0 && Float.parseFloat(price) > 0) {
                useScore = Float.parseFloat(score);
                payType = 2;//积分+现金
                total = "￥" + price + " + 积分" + score;
            } else {
                if (Float.parseFloat(score) > 0) {
                    useScore = Float.parseFloat(score);
                    payType = 1;//积分
                    total = " 积分 " + score;
                }
                // Checked after the score branch, so if the score branch ran here this assignment
                // would win. That can only happen when the outer both-positive test failed.
                if (Float.parseFloat(price) > 0) {
                    payType = 0;//现金
                    total = "￥" + price;
                }
            }
            tvOrderPrice.setText(total);
        }
        // Cash-only orders hide the score section. Score-only orders hide the cash section and
        // mark online payment as unused. Mixed orders keep both sections.
        if (payType == 0) {
            layoutJifen.setVisibility(View.GONE);
        } else if (payType == 1) {
            layoutMoney.setVisibility(View.GONE);
            pay_xianshang = C.PAYWAY.NO_PAY;
        }
        // For score-only orders, submit stays disabled until onActivityResult enables it from the
        // password screen's success flag.
        if (pay_xianshang != C.PAYWAY.NO_PAY) {
            tvSubmit.setEnabled(true);
        } else {
            tvSubmit.setEnabled(false);
        }
        // Runs only after payType is settled, because the countdown and allScore it loads feed the
        // later click checks.
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onDestroy. The subscription lets onEventMain receive bus
        // events while this screen exists.
        EventBusUtil.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(BaseEvent event) {
        if (event == null) {
            return;
        }
        int code = event.getCode();
        switch (code) {
            case C.EVENTBUS_CODE.PAY_SUCCESS:
                skipOrderDetail();
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.btn_back, R.id.layout_pay_jifen, R.id.layout_alipay, R.id.layout_wx, R.id.ck_zhifubao, R.id.ck_weixin, R.id.tv_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // Back leaves for this order's detail screen rather than simply closing the
                // checkout.
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                readyGoThenKill(OrderDetailActivity.class, bundle);
                break;
            case R.id.layout_pay_jifen:
                // The balance is checked before the password screen opens. useScore comes from the
                // score extra, and allScore comes from initData.
                if (useScore <= allScore) {//积分够用
                    skipToInputJiFenPwdActivity(payType);
                } else {
                    ToastUtils.showCustomMessage("积分金额不足");
                }
                break;
            case R.id.tv_submit:
                // Score-only orders take two taps: the first opens the password screen, and once
                // it returns OK the next tap calls payScore. Mixed orders refuse the cash step
                // until the password has been entered, then pay the cash part through payPrice. A
                // cash method that is neither Alipay nor WX does nothing.
                switch (payType) {
                    case 0://现金
                        if (pay_xianshang == C.PAYWAY.PAY_ALIPAY) {
                            payPrice(C.PAYWAY.PAY_ALIPAY);
                        } else if (pay_xianshang == C.PAYWAY.PAY_WX) {
                            payPrice(C.PAYWAY.PAY_WX);
                        }
                        break;
                    case 1://积分支付
                        if (isInputJifenPwd == 0) {
                            if (useScore <= allScore) {//积分够用
                                skipToInputJiFenPwdActivity(payType);
                            } else {
                                ToastUtils.showCustomMessage("积分金额不足");
                            }
                        } else {
                            payScore();
                        }
                        break;
                    case 2://积分+现金
                        if (isInputJifenPwd == 0) {
                            showToast("请输入福袋积分支付密码", 0);
                        } else {
                            if (pay_xianshang == C.PAYWAY.PAY_ALIPAY) {
                                payPrice(C.PAYWAY.PAY_ALIPAY);
                            } else if (pay_xianshang == C.PAYWAY.PAY_WX) {
                                payPrice(C.PAYWAY.PAY_WX);
                            }
                        }

                        break;
                    default:
                }
                break;
            case R.id.ck_zhifubao:
                // The two radio buttons are kept exclusive here by hand. Clicking one records the
                // method and unchecks the other.
                pay_xianshang = C.PAYWAY.PAY_ALIPAY;
                if (ckWeixin.isChecked())
                    ckWeixin.setChecked(false);
                break;
            case R.id.ck_weixin:
                pay_xianshang = C.PAYWAY.PAY_WX;
                if (ckZhifubao.isChecked())
                    ckZhifubao.setChecked(false);
                break;
            case R.id.layout_alipay:
                // Tapping a whole row does the same as its radio button and also checks that
                // button, so the row and the radio stay in step.
                pay_xianshang = C.PAYWAY.PAY_ALIPAY;
                if (ckWeixin.isChecked())
                    ckWeixin.setChecked(false);
                ckZhifubao.setChecked(true);
                break;
            case R.id.layout_wx:
                pay_xianshang = C.PAYWAY.PAY_WX;
                if (ckZhifubao.isChecked())
                    ckZhifubao.setChecked(false);
                ckWeixin.setChecked(true);
                break;
            default:
                break;
        }
    }


    /**
     * 点击返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key does the same as the title back button. Other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putString("orderId", orderId);
            readyGoThenKill(OrderDetailActivity.class, bundle);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * The type tells the password screen which payment mode it serves. Its answer comes back to
     * onActivityResult under REQUEST_PWD_SCORE.
     */
    private void skipToInputJiFenPwdActivity(int type) {
        Intent intent = new Intent(PayActivity.this, InputJiFenPwdActivity.class);
        intent.putExtra("payType", type);
        startActivityForResult(intent, REQUEST_PWD_SCORE);
        overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result counts as an entered password. Submit's enabled state then follows the
        // "success" extra, which defaults to false.
        if (requestCode == REQUEST_PWD_SCORE && resultCode == RESULT_OK) {
            isInputJifenPwd = 1;
            boolean isClick = data.getBooleanExtra("success", false);
            tvSubmit.setEnabled(isClick);
        }
    }

    /**
     * Pays the whole order from score. The request sends payway "3" and is_score_pay "1", signed
     * by getSign over the map.
     */
    private void payScore() {
        if (!isNetworkConnected(PayActivity.this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
            return;
        }
        showLoadingDialog("提交中...");
        Map<String, String> map = new HashMap<>();
        map.put("token", getToken());
        map.put("id", orderId);
        map.put("payway", "3");
        map.put("is_score_pay", "1");
        // getSign is computed twice, once for the log and once for the request, over the same
        // unchanged map.
        Log.e("bm", "sign==" + getSign(map));
        RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).payScore(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoadingDialog();
                        showServiceErrorToast();
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        dismissLoadingDialog();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                            // Only a success status leaves the screen. Any other status just
                            // closes the loading dialog without a message.
                            if (baseModel.getStatus() == C.SUCCESS) {
                                skipOrderDetail();
                            }
                        }

                    }
                });
    }

    /**
     * Shared exit after a successful payment. It posts REFRESH_ORDER so subscribers can reload
     * order data, returns RESULT_OK to any caller waiting for a result, then opens this order's
     * detail and closes the screen.
     */
    private void skipOrderDetail() {
        OrderEvent orderEvent = new OrderEvent();
        orderEvent.setCode(C.EVENTBUS_CODE.REFRESH_ORDER);
        EventBusUtil.sendEvent(orderEvent);
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderId);
        readyGoThenKill(OrderDetailActivity.class, bundle);
    }

    /**
     * 获取订单获取支付剩余时间
     */
    private void initData() {
        // Without a network, neither the countdown nor allScore is ever set, so the remaining-time
        // text stays unset.
        if (!isNetworkConnected(PayActivity.this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
            return;
        }
        showLoadingDialog("");
        Map<String, String> map = new HashMap<>();
        map.put("token", getToken());
        map.put("id", orderId);
        Log.e("bm", "sign==" + getSign(map));


        RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).orderRemainderTime(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoadingDialog();
                        showServiceErrorToast();
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        dismissLoadingDialog();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            PayBean payBean = getGsonData(jsonStr, PayBean.class);
                            // The countdown starts only when the status is success and data is
                            // present. Otherwise pay_limit_time stays 0 and no ticks are
                            // scheduled.
                            if (payBean.getStatus() == C.SUCCESS) {
                                if (payBean.getData() != null) {
                                    pay_limit_time = payBean.getData().getPay_limit_time();
                                    allScore = payBean.getData().getScore();
                                    tvJifenNum.setText(allScore + "可用");
                                    countDown();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Shows the starting time at once, then schedules a runnable that, every 1000 ms, lowers
     * pay_limit_time, posts it as a tick message and reposts itself. Example: a start of 120
     * produces ticks with arg1 119, 118 and so on, and the tick where arg1 reaches 0 leaves the
     * screen. The chain only stops when onDestroy removes the runnable.
     */
    public void countDown() {
        limitTv.setText("剩余支付时间" + DateUtils.getHours(pay_limit_time));
        runnable = new Runnable() {
            public void run() {
                Message message = mHandler.obtainMessage();
                pay_limit_time--;
                message.what = HANDLER_COUNT_DOWN_WAIT_PAY;
                // The long is narrowed to int for the message field; arg1 is what handleMessage
                // compares against 0.
                message.arg1 = (int) pay_limit_time;
                mHandler.sendMessage(message);
                mHandler.postDelayed(this, 1000);
            }
        };
        mHandler.postDelayed(runnable, 1000);
    }

    /**
     * Main-thread handler for both the countdown ticks and the Alipay helper's results. Because it
     * runs on the main thread, it can update limitTv and change screens directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_COUNT_DOWN_WAIT_PAY:
                    // When the time reaches zero or below, the screen returns to order detail
                    // without paying.
                    if (msg.arg1 <= 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderId);
                        readyGoThenKill(OrderDetailActivity.class, bundle);
                    } else {
                        limitTv.setText("剩余支付时间" + DateUtils.getHours(msg.arg1));
                    }
                    break;
                case 1:
                    // msg.obj is the result map that the Alipay helper posts with what == 1.
                    // PayResult reads the status and info from it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.i("alipay", "resultInfo----------->" + resultInfo);
                    Log.i("alipay", "-----------resultStatus----------->" + resultStatus);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showCustomMessage("支付成功");
                        skipOrderDetail();
                    } else {
                        ToastUtils.showCustomMessage("支付失败");
                    }

                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops future countdown ticks. The bus registration made in onStart is released right
        // after.
        mHandler.removeCallbacks(runnable);
        EventBusUtil.unregister(this);
    }

    /**
     * Pays the cash part with the method given in type. The request sends type as payway and
     * is_score_pay "0". A successful response carries either an alipay_sign string or a wxpay_sign
     * object, chosen by the same type captured here.
     */
    private void payPrice(int type) {
        if (!isNetworkConnected(PayActivity.this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
            return;
        }
        showLoadingDialog("提交中...");
        Map<String, String> map = new HashMap<>();
        map.put("token", getToken());
        map.put("id", orderId);
        map.put("payway", type+"");
        map.put("is_score_pay", "0");
        Log.e("bm", "sign==" + getSign(map));
        RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).payPrice(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissLoadingDialog();
                        showServiceErrorToast();
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        dismissLoadingDialog();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            PayPriceModel payPriceModel = getGsonData(jsonStr, PayPriceModel.class);
                            if (payPriceModel.getStatus() == C.SUCCESS) {
                                if (type == C.PAYWAY.PAY_ALIPAY) {
                                    Log.i("bm", "alipay----------------------->" + payPriceModel.getData().getAlipay_sign());
                                    alipay.pay(payPriceModel.getData().getAlipay_sign());
                                } else if (type == C.PAYWAY.PAY_WX) {
                                    // The WX call happens only when the WeChat app is installed;
                                    // otherwise a toast asks the user to install it. The result of
                                    // a WX payment is not handled in this class, and PAY_SUCCESS
                                    // in onEventMain is the only path here that ends one.
                                    if (wxPay.mwxapi.isWXAppInstalled()) {
                                        wxPay.pay(payPriceModel.getData().getWxpay_sign().getAppid(),
                                                payPriceModel.getData().getWxpay_sign().getPartnerid(), payPriceModel.getData().getWxpay_sign().getPrepayid(),
                                                payPriceModel.getData().getWxpay_sign().getPackageX(), payPriceModel.getData().getWxpay_sign().getNoncestr(),
                                                payPriceModel.getData().getWxpay_sign().getTimestamp(), payPriceModel.getData().getWxpay_sign().getSign());
                                    } else {
                                        ToastUtils.showCustomMessage("请先安装微信客户端");
                                    }
                                }
                            }
                        }

                    }
                });
    }

}
