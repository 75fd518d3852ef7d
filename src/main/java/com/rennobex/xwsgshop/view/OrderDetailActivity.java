/*
 * Shows the full details of one order, fetched by the id passed in the launching intent, and lets
 * the user act on it according to its status. initData requests the order, stores the parsed
 * result in orderDetailBean and hands its data to initView. initView fills in the text, shows only
 * the action buttons that fit the status, and starts a per-second countdown for orders awaiting
 * payment or receipt. onClick reads the same stored status to decide what each of the three bottom
 * buttons does. The cancel, delete and confirm actions send a signed request, then broadcast a
 * REFRESH_ORDER event so other screens can update, and either reload the order or close the page.
 */
package com.rennobex.xwsgshop.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.OrderItemAdapter;
import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.bean.OrderDetailBean;
import com.rennobex.xwsgshop.bean.OrderEvent;
import com.rennobex.xwsgshop.dialog.TwoBtnDialog;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.DateUtils;
import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.NoScrollListView;

/**
 * 订单详情页面
 */

public class OrderDetailActivity extends BaseActivity {
    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.tvStatus)
    TextView tvStatus;
    @BindView(R.id.tvinfo)
    TextView tvinfo;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvAddress)
    TextView tvAddress;
    @BindView(R.id.shopLv)
    NoScrollListView shopLv;
    @BindView(R.id.tvPayType)
    TextView tvPayType;
    @BindView(R.id.tvFreight)
    TextView tvFreight;
    @BindView(R.id.tvShopPrice)
    TextView tvShopPrice;
    @BindView(R.id.tvRealPay)
    TextView tvRealPay;
    @BindView(R.id.tvOrderNo)
    TextView tvOrderNo;
    @BindView(R.id.tvCopy)
    TextView tvCopy;
    @BindView(R.id.tvOrderTime)
    TextView tvOrderTime;
    @BindView(R.id.tvOrderSStatus)
    TextView tvOrderSStatus;

    /**
     * The three bottom action buttons. initView sets their labels and visibility from the order
     * status, and onClick branches on that same status, so the two methods must be changed
     * together.
     */
    @BindView(R.id.bottomTv1)
    TextView bottomTv1;
    @BindView(R.id.bottomTv2)
    TextView bottomTv2;
    @BindView(R.id.bottomTv3)
    TextView bottomTv3;

    /**
     * Fills the product list from the order's orderinfo list once the details arrive.
     */
    private OrderItemAdapter orderItemAdapter;
    /**
     * Null until the first successful response. After that it is read by the click handlers and by
     * the countdown handler, which changes its status locally.
     */
    private OrderDetailBean orderDetailBean;
    /**
     * Sent to the server as "id" in every request made from this page.
     */
    private String orderId;
    /**
     * Defaults to 0 when the intent has no "pos" extra. It is echoed back in the cancel, delete
     * and confirm events.
     */
    private int pos;//当前点击订单的位置
    /**
     * Loaded from the order by initView and counted down by one on each tick while the order
     * awaits payment.
     */
    private long pay_limit_time;
    /**
     * Loaded from the order's confirm limit by initView and counted down by one on each tick while
     * the order awaits receipt.
     */
    private long remainder_time;
    /**
     * The self-reposting tick task made by countDown. It is kept in a field so the handler and
     * onDestroy can remove it.
     */
    private Runnable runnable;
    private TwoBtnDialog afrimDialog;
    private TwoBtnDialog cancelDialog;
    private TwoBtnDialog deleteDialog;
    /**
     * Message codes used by the countdown. The handler tells payment ticks from receipt ticks by
     * these codes.
     */
    private final int HANDLER_COUNT_DOWN_WAIT_PAY = 3333;
    private final int HANDLER_COUNT_DOWN_WAIT_RECEIVED = 3334;
    /**
     * Request code for PayActivity, matched again in onActivityResult.
     */
    private final int REQUEST_CODE_PAY = 3335;
    /**
     * Created on the main thread during construction, so it runs on the main looper and can update
     * views directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case HANDLER_COUNT_DOWN_WAIT_PAY:

                    // arg1 carries the remaining count after the decrement. For example, with
                    // pay_limit_time at 2, the ticks send 1 and then 0, and the 0 ends the
                    // countdown here.
                    if (msg.arg1 <= 0) {
                        // The tick has already reposted itself before this message is handled, so
                        // removing the runnable here cancels that pending repost and stops the
                        // ticks.
                        mHandler.removeCallbacks(runnable);
                        OrderEvent orderEvent = new OrderEvent();
                        orderEvent.setCode(C.EVENTBUS_CODE.REFRESH_ORDER);
                        EventBusUtil.sendEvent(orderEvent);

                        // The status is changed only on this page, without a request. Re-rendering
                        // with CANCEL shows just the delete button and starts no new countdown.
                        orderDetailBean.getData().setStatus(C.ORDER.STATUS.CANCEL);
                        initView(orderDetailBean.getData(),bottomTv1,bottomTv2,bottomTv3);
                    } else {
                        tvinfo.setText("您的订单已提交请在" + DateUtils.getHours(msg.arg1) + "小时之前完成支付，超时订单会自动取消");
                    }
                    break;

                case HANDLER_COUNT_DOWN_WAIT_RECEIVED:
                    if (msg.arg1 <= 0) {
                        mHandler.removeCallbacks(runnable);
                        OrderEvent orderEvent = new OrderEvent();
                        orderEvent.setCode(C.EVENTBUS_CODE.REFRESH_ORDER);
                        EventBusUtil.sendEvent(orderEvent);

                        orderDetailBean.getData().setStatus(C.ORDER.STATUS.COMPLETE);
                        initView(orderDetailBean.getData(),bottomTv1,bottomTv2,bottomTv3);
                    } else {
                        // The text reads the remainder_time field rather than arg1. Both hold the
                        // same count, because arg1 is the int cast of that field.
                        tvinfo.setText("还剩" + DateUtils.getFormatTimeminute(remainder_time) + "自动确认");
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // Both extras are read once. orderId is used for every later request.
        orderId = getIntent().getStringExtra("orderId");
        pos = getIntent().getIntExtra("pos", 0);

        tvTitle.setText("订单详情");
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        tvTitle.setTextColor(getResources().getColor(R.color.C3));

        // The adapter is attached before any data arrives. It receives items only in the onNext
        // branch of initData.
        orderItemAdapter = new OrderItemAdapter(this);
        shopLv.setAdapter(orderItemAdapter);

        initData();//获取数据
    }


    //获取订单详情
    private void initData() {
        // With no connection, only a toast is shown and the page keeps whatever it already
        // displays.
        if (!isNetworkConnected(this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
            return;
        }
        // Errors and completion are ignored, so a failed load leaves the screen unchanged.
        Subscriber<String> subscriber = new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String jsonStr) {
                // The page is rendered only when the body is non-empty, the status equals
                // C.SUCCESS and data is present. The product list is set only when orderinfo has
                // at least one item.
                if (!TextUtils.isEmpty(jsonStr)) {
                    orderDetailBean = getGsonData(jsonStr, OrderDetailBean.class);
                    if (orderDetailBean.getStatus() == C.SUCCESS) {
                        if (orderDetailBean.getData() != null) {
                            initView(orderDetailBean.getData(),bottomTv1,bottomTv2,bottomTv3);
                            if (orderDetailBean.getData().getOrderinfo() != null && orderDetailBean.getData().getOrderinfo().size() > 0) {
                                orderItemAdapter.setDatas(orderDetailBean.getData().getOrderinfo());
                            }
                        }
                    }
                }
            }
        };

        ApiClient apiClient = RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class);

        // Token and id are the signed parameters. getSign receives the whole map, and the user key
        // is sent alongside.
        Map<String, String> map = new HashMap<>();
        map.put("token", getToken());
        map.put("id", orderId);
        // The request runs on the IO scheduler and the result is delivered on the main thread, so
        // the subscriber can touch views.
        apiClient.getOrderDetail(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    @OnClick({R.id.btn_back, R.id.tvCopy, R.id.bottomTv1,R.id.bottomTv2,R.id.bottomTv3})
    public void onClick(View view){
        switch (view.getId()) {
            // Does nothing until the order details have loaded. The branch uses the text-only
            // clipboard before API 11 and ClipData from API 11 on. The order number serves as both
            // the clip label and the clip text.
            case R.id.tvCopy:
                if (orderDetailBean == null || orderDetailBean.getData() == null) {
                    break;
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    clipboard.setText(orderDetailBean.getData().getOrder_no());
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(orderDetailBean.getData().getOrder_no(), orderDetailBean.getData().getOrder_no());
                    clipboard.setPrimaryClip(clip);
                }
                ToastUtils.showCustomMessage("复制成功!");
                break;
            case R.id.btn_back:
                finish();
                break;
            // With COMPLETE this opens logistics, with CANCEL it asks to delete, and with
            // WAIT_RECEIVED it opens repeat purchase. Any other status does nothing.
            case R.id.bottomTv1:

                if (orderDetailBean.getData().getStatus() == C.ORDER.STATUS.COMPLETE) {
                    Bundle b=new Bundle();
                    // Logistics receives the id from the launching intent, while repeat purchase
                    // receives the id from the loaded data.
                    b.putString("orderId", orderId);
                    readyGo(LogisticsActivity.class,b);
                } else if (orderDetailBean.getData().getStatus() == C.ORDER.STATUS.CANCEL) {
                    showDelDialog();
                } else if (orderDetailBean.getData().getStatus() == C.ORDER.STATUS.WAIT_RECEIVED) {
                    Bundle b=new Bundle();
                    b.putString("orderId", orderDetailBean.getData().getId());
                    readyGo(RepeatBuyOrderActivity.class,b);
                }


                break;
            // With COMPLETE this asks to delete, with WAIT_PAY it asks to cancel, and with
            // WAIT_SEND or WAIT_RECEIVED it opens logistics.
            case R.id.bottomTv2:

                if (orderDetailBean.getData().getStatus() == C.ORDER.STATUS.COMPLETE) {
                    showDelDialog();
                } else if (orderDetailBean.getData().getStatus() == C.ORDER.STATUS.WAIT_PAY) {
                    showCancelDialog();
                } else if (orderDetailBean.getData().getStatus() == C.ORDER.STATUS.WAIT_SEND || orderDetailBean.getData().getStatus() == C.ORDER.STATUS.WAIT_RECEIVED) {
                    Bundle b=new Bundle();
                    b.putString("orderId", orderId);
                    readyGo(LogisticsActivity.class,b);
                }

                break;

            // Repeat purchase is opened for WAIT_SEND and COMPLETE. WAIT_RECEIVED asks to confirm
            // receipt, and WAIT_PAY opens payment.
            case R.id.bottomTv3:

                if (orderDetailBean.getData().getStatus() == C.ORDER.STATUS.WAIT_SEND) {
                    Bundle b=new Bundle();
                    b.putString("orderId", orderDetailBean.getData().getId());
                    readyGo(RepeatBuyOrderActivity.class,b);
                } else if (orderDetailBean.getData().getStatus() == C.ORDER.STATUS.WAIT_RECEIVED) {
                    showAfrimDialog();
                } else if (orderDetailBean.getData().getStatus() == C.ORDER.STATUS.COMPLETE) {
                    Bundle b=new Bundle();
                    b.putString("orderId", orderDetailBean.getData().getId());
                    readyGo(RepeatBuyOrderActivity.class,b);
                }else if (orderDetailBean.getData().getStatus() == C.ORDER.STATUS.WAIT_PAY) {
                    // The payment screen gets the order id, the order number, and the price and
                    // score as the strings from the order.
                    Bundle b = new Bundle();
                    b.putString("orderId", orderDetailBean.getData().getId());
                    b.putString("orderNo", orderDetailBean.getData().getOrder_no());
                    b.putString("price", orderDetailBean.getData().getTotal_price());
                    b.putString("score", orderDetailBean.getData().getTotal_score());
                    // Started for a result so that a successful payment closes this page in
                    // onActivityResult.
                    readyGoForResult(PayActivity.class, REQUEST_CODE_PAY, b);
                }

                break;
        }
    }



    /**
     * The parameter shadows the field of the same name, so inside this method orderDetailBean is
     * the DataBean. tvs is indexed 0 to 2, and every caller passes bottomTv1, bottomTv2 and
     * bottomTv3 in that order.
     */
    private void initView(OrderDetailBean.DataBean orderDetailBean, TextView... tvs) {

        // Copied into fields so that countDown can decrement them.
        pay_limit_time = orderDetailBean.getPay_limit_time();
        remainder_time = orderDetailBean.getConfirm_limit_time();

        String title="";
        String content="";
        String bottomTv1Str = "";
        String bottomTv2Str = "";
        String bottomTv3Str = "";

        // All optional views are hidden first, so that re-rendering after a status change does not
        // leave buttons from the previous status showing.
        tvinfo.setVisibility(View.GONE);
        for (int i = 0; i < tvs.length; i++) {
            tvs[i].setVisibility(View.GONE);
        }
        // A status that matches no case leaves the title, the info text and all three labels
        // empty, with every button hidden.
        switch (orderDetailBean.getStatus()) {
            case C.ORDER.STATUS.WAIT_PAY:
                    title = "待付款";
                    content = "您的订单已提交请在" + DateUtils.getHours(pay_limit_time) + "小时之前完成支付，超时订单会自动取消";
                    tvinfo.setVisibility(View.VISIBLE);

                    tvs[1].setVisibility(View.VISIBLE);
                    tvs[2].setVisibility(View.VISIBLE);

                    bottomTv2Str = "取消订单";
                    bottomTv3Str = "立即支付";

                    // Only WAIT_PAY and WAIT_RECEIVED start a countdown. It runs only while the
                    // page shows one of those statuses.
                    countDown(C.ORDER.STATUS.WAIT_PAY);
                break;

            case C.ORDER.STATUS.WAIT_SEND:
                title = "待发货";
                content = "您的订单已完成支付，请耐心等待卖家发货";
                tvinfo.setVisibility(View.VISIBLE);

                tvs[1].setVisibility(View.VISIBLE);
                tvs[2].setVisibility(View.VISIBLE);

                bottomTv2Str = "物流追踪";
                bottomTv3Str = "再次购买";

                break;

            case C.ORDER.STATUS.WAIT_RECEIVED:
                title = "待收货";
                content = "还剩" + DateUtils.getFormatTimeminute(remainder_time) + "自动确认";
                tvinfo.setVisibility(View.VISIBLE);

                tvs[0].setVisibility(View.VISIBLE);
                tvs[1].setVisibility(View.VISIBLE);
                tvs[2].setVisibility(View.VISIBLE);

                bottomTv1Str = "再次购买";
                bottomTv2Str = "物流追踪";
                bottomTv3Str = "确认收货";


                countDown(C.ORDER.STATUS.WAIT_RECEIVED);

                break;
            case C.ORDER.STATUS.COMPLETE:
                title = "已完成";

                tvs[0].setVisibility(View.VISIBLE);
                tvs[1].setVisibility(View.VISIBLE);
                tvs[2].setVisibility(View.VISIBLE);

                bottomTv1Str = "查看物流";
                bottomTv2Str = "删除订单";
                bottomTv3Str = "再次购买";

                break;

            case C.ORDER.STATUS.CANCEL:
                title = "已取消";

                tvs[0].setVisibility(View.VISIBLE);

                bottomTv1Str = "删除订单";


                break;

        }
        tvStatus.setText(title);
        tvinfo.setText(content);

        // All three labels are set even when a button is hidden. The labels line up with the
        // branches in onClick.
        tvs[0].setText(bottomTv1Str);
        tvs[1].setText(bottomTv2Str);
        tvs[2].setText(bottomTv3Str);

        String payway = "";
        // A pay-way code that matches no case leaves the pay type blank.
        switch (orderDetailBean.getPayway()) {
            case C.PAYWAY.PAY_WX:
                payway = "微信";
                break;

            case C.PAYWAY.PAY_ALIPAY:
                payway = "支付宝";
                break;

            case C.PAYWAY.PAY_SCORE:
                payway = "积分";
                break;

            case C.PAYWAY.PAY_WX_SCORE:
                payway = "微信 + 积分";
                break;

            case C.PAYWAY.PAY_ALIPAY_SCORE:
                payway = "支付宝 + 积分";
                break;
        }

        tvPayType.setText(getString(R.string.pay_type, payway));
        // The delivery fee is turned into a string by concatenation and placed into the freight
        // template.
        tvFreight.setText(getString(R.string.freight, orderDetailBean.getDis_fee() + ""));

        //前端显示 1 订单金额显示项为“积分”字段+“余额”字段
        //2. 当“积分”字段=0 时显示余额，如“￥8.8”；当“余额”字段为 0 时显示积分，如“积分 18”；
        //当积分与余额都不为零时显示积分+余额格式，如“￥8.8+积分 3688”。“实付款”字段同上处理
        String total_price = "";
        // This is blank if either string is empty. With price "8.8" and score "3688" it shows
        // "￥8.8 + 积分3688". With score "0" it shows "￥8.8", with price "0" it shows "积分3688", and
        // with both zero it stays blank. The same string fills both the goods price and the paid
        // amount.
        if (!TextUtils.isEmpty(orderDetailBean.getTotal_score()) && !TextUtils.isEmpty(orderDetailBean.getTotal_price())) {
            if (Float.parseFloat(orderDetailBean.getTotal_score()) > 0 && Float.parseFloat(orderDetailBean.getTotal_price()) > 0) {
                total_price = "￥" + orderDetailBean.getTotal_price() + " + 积分" + orderDetailBean.getTotal_score();
            } else {
                if (Float.parseFloat(orderDetailBean.getTotal_price()) > 0) {
                    total_price = "￥" + orderDetailBean.getTotal_price();
                }
                if (Float.parseFloat(orderDetailBean.getTotal_score()) > 0) {
                    total_price = "积分" + orderDetailBean.getTotal_score();
                }
            }
        }

        tvName.setText(orderDetailBean.getReceive_name() + "  " + orderDetailBean.getReceive_mobile());
        tvAddress.setText(orderDetailBean.getProvence_name() + orderDetailBean.getCity_name() + orderDetailBean.getArear_name() + orderDetailBean.getStreet_name() + orderDetailBean.getAddress());
        tvOrderNo.setText(getString(R.string.order_num, orderDetailBean.getOrder_no()));
        tvOrderTime.setText(getString(R.string.order_time, orderDetailBean.getCreated_at()));
        tvShopPrice.setText(getString(R.string.shop_price, total_price));
        tvRealPay.setText(getString(R.string.real_payment, total_price));

        // Unpaid and cancelled orders show the success label with an empty payment time.
        if (orderDetailBean.getStatus() == C.ORDER.STATUS.CANCEL||orderDetailBean.getStatus() == C.ORDER.STATUS.WAIT_PAY) {
            tvOrderSStatus.setText(getString(R.string.order_success,""));
        }else{
            tvOrderSStatus.setText(getString(R.string.order_success,orderDetailBean.getPayment_time()));
        }

    }

    /**
     * 倒计时功能
     */
    public void countDown(int status) {


        // Shows the starting text at once, then ticks every 1000 ms. Each tick decrements the
        // matching field and sends its new value to mHandler, which updates the text or ends the
        // countdown.
        if (status == C.ORDER.STATUS.WAIT_PAY) {
            tvinfo.setText("您的订单已提交请在" + DateUtils.getHours(pay_limit_time) + "小时之前完成支付，超时订单会自动取消");
        } else {
            tvinfo.setText("还剩" + DateUtils.getFormatTimeminute(remainder_time) + "自动确认");
        }
        // status is captured by the runnable, so each countdown keeps to the field chosen when it
        // was created.
        runnable = new Runnable() {
            @Override
            public void run() {

                Message message = mHandler.obtainMessage();
                if (status == C.ORDER.STATUS.WAIT_PAY) {
                    pay_limit_time--;
                    message.what = HANDLER_COUNT_DOWN_WAIT_PAY;
                    message.arg1 = (int) pay_limit_time;
                } else {
                    remainder_time--;
                    message.what = HANDLER_COUNT_DOWN_WAIT_RECEIVED;
                    message.arg1 = (int) remainder_time;
                }
                // The message is queued before the repost, so the handler's removeCallbacks finds
                // the next tick already pending.
                mHandler.sendMessage(message);
                mHandler.postDelayed(this, 1000);
            }
        };
        // The first decrement happens one second after the call, so the initial text shows the
        // full loaded value.
        mHandler.postDelayed(runnable, 1000);
    }


    /*取消订单弹窗*/
    private void showCancelDialog() {
        // A new dialog is created on each tap and stored in the field. cancelOrder's callbacks
        // dismiss it through that field.
        cancelDialog = new TwoBtnDialog(this);
        cancelDialog.setContent("是否取消该订单?");

        cancelDialog.show();
        // The left button only closes the dialog. The right button leaves it open while
        // cancelOrder runs.
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_left:
                        cancelDialog.dismiss();
                        break;

                    case R.id.tv_right:
                        cancelOrder();
                        break;
                }
            }
        });
    }


    /*删除订单弹窗*/
    private void showDelDialog() {
        // Stored in the field so that deleteOrder's callbacks can close it.
        deleteDialog = new TwoBtnDialog(this);
        deleteDialog.setContent("确定删除该订单?");

        deleteDialog.show();
        deleteDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_left:
                        deleteDialog.dismiss();
                        break;

                    case R.id.tv_right:
                        deleteOrder();
                        break;
                }
            }
        });
    }

    /*确认收货弹窗*/
    private void showAfrimDialog() {
        // Stored in the field so that confirmOrder's callbacks can close it.
        afrimDialog = new TwoBtnDialog(this);
        afrimDialog.setContent("是否确认收货?");
        afrimDialog.show();
        afrimDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_left:
                        afrimDialog.dismiss();
                        break;
                    case R.id.tv_right:
                        confirmOrder();
                        break;
                }
            }
        });
    }

    /**
     * 删除订单接口
     */
    private void deleteOrder() {
        // Stops before showing the loading dialog when there is no connection, so no spinner is
        // left open.
        if (!isNetworkConnected(this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
            return;
        }
        showLoadingDialog("");
        Subscriber<String> subscriber = new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The loading and confirm dialogs are closed on both failure and response, before
                // the result is shown.
                dismissLoadingDialog();
                deleteDialog.dismiss();
                showServiceErrorToast();
            }

            @Override
            public void onNext(String jsonStr) {
                dismissLoadingDialog();
                // The confirm dialog stays open while the request runs and is closed only once a
                // response arrives or the request fails.
                deleteDialog.dismiss();
                if (!TextUtils.isEmpty(jsonStr)) {
                    BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                    Log.e("bm", "删除订单getInfo：    " + baseModel.getInfo());

                    // Only C.SUCCESS and C.FAIL get a specific message. Any other status closes
                    // the dialogs silently.
                    if (baseModel.getStatus() == C.SUCCESS) {
                        ToastUtils.showCustomMessage("删除成功");

                        OrderEvent orderEvent = new OrderEvent();
                        orderEvent.setCode(C.EVENTBUS_CODE.REFRESH_ORDER);
                        orderEvent.setPos(pos);
                        // The event carries the list position and the DEL status, then this page
                        // closes, because the order no longer exists.
                        orderEvent.setStatus(C.ORDER.STATUS.DEL);
                        EventBusUtil.sendEvent(orderEvent);

                        finish();

                    } else if (baseModel.getStatus() == C.FAIL) {
                        ToastUtils.showCustomMessage(baseModel.getInfo());
                    }

                } else {
                    showServiceErrorToast();
                }
            }
        };

        ApiClient apiClient = RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class);

        Map<String, String> map = new HashMap<>();
        // The same signed id and token pair is used by the cancel and confirm requests.
        map.put("id", orderId);
        map.put("token", getToken());
        apiClient.deleteOrder(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 取消订单接口
     */
    private void cancelOrder() {
        // Same flow as deleteOrder, but it closes cancelDialog, and on success it reloads the
        // order instead of finishing.
        if (!isNetworkConnected(this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
            return;
        }
        showLoadingDialog("");
        Subscriber<String> subscriber = new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissLoadingDialog();
                cancelDialog.dismiss();
                showServiceErrorToast();
            }

            @Override
            public void onNext(String jsonStr) {
                dismissLoadingDialog();
                cancelDialog.dismiss();
                if (!TextUtils.isEmpty(jsonStr)) {
                    BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                    Log.e("bm", "取消订单getInfo：    " + baseModel.getInfo());

                    if (baseModel.getStatus() == C.SUCCESS) {
                        ToastUtils.showCustomMessage("取消订单");

                        OrderEvent orderEvent = new OrderEvent();
                        orderEvent.setCode(C.EVENTBUS_CODE.REFRESH_ORDER);
                        orderEvent.setPos(pos);
                        orderEvent.setStatus(C.ORDER.STATUS.CANCEL);
                        EventBusUtil.sendEvent(orderEvent);
                        // Reloading re-renders the page from the server's new status, which
                        // initView then uses to pick the buttons.
                        initData();

                    } else if (baseModel.getStatus() == C.FAIL) {
                        ToastUtils.showCustomMessage(baseModel.getInfo());
                    }

                } else {
                    showServiceErrorToast();
                }
            }
        };

        ApiClient apiClient = RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class);

        Map<String, String> map = new HashMap<>();
        map.put("id", orderId);
        map.put("token", getToken());
        apiClient.cancelOrder(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 确认收货接口
     */
    public void confirmOrder() {
        // Same request flow as cancelOrder, using afrimDialog and the confirm endpoint.
        if (!isNetworkConnected(this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
            return;
        }
        showLoadingDialog("");
        Subscriber<String> subscriber = new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissLoadingDialog();
                afrimDialog.dismiss();
                showServiceErrorToast();
            }

            @Override
            public void onNext(String jsonStr) {
                dismissLoadingDialog();
                afrimDialog.dismiss();
                if (!TextUtils.isEmpty(jsonStr)) {
                    BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                    Log.e("bm", "确认收货getInfo：    " + baseModel.getInfo());

                    if (baseModel.getStatus() == C.SUCCESS) {
                        ToastUtils.showCustomMessage("确认收货成功");

                        OrderEvent orderEvent = new OrderEvent();
                        orderEvent.setCode(C.EVENTBUS_CODE.REFRESH_ORDER);
                        orderEvent.setPos(pos);
                        // The broadcast reports the order as COMPLETE at the clicked position, and
                        // the reload that follows shows the server's state.
                        orderEvent.setStatus(C.ORDER.STATUS.COMPLETE);
                        EventBusUtil.sendEvent(orderEvent);
                        initData();

                    } else if (baseModel.getStatus() == C.FAIL) {
                        ToastUtils.showCustomMessage(baseModel.getInfo());
                    }

                } else {
                    showServiceErrorToast();
                }
            }
        };
        ApiClient apiClient = RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class);
        Map<String, String> map = new HashMap<>();
        map.put("id", orderId);
        map.put("token", getToken());
        apiClient.confrimOrder(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the countdown stops touching views and posting events after
        // the page is gone.
        mHandler.removeCallbacks(runnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from PayActivity closes this page. Other results keep it open
        // with the data already shown.
        if (requestCode==REQUEST_CODE_PAY&& resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
