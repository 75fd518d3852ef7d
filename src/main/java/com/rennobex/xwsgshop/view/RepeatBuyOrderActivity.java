/*
 * Shows a confirm-order screen that loads an earlier order by id, lets the user change item
 * quantities, the delivery address and the distributor, then submits it as a new order. onCreate
 * binds the views and calls initData, which fetches the order detail. When that succeeds, it fills
 * the totals and address, asks for distributors in the order's region and gives the items to the
 * adapter. The adapter's add and reduce callbacks shift the shared price and score fields through
 * setTotal, and an address picked in ChoiceAddressActivity is written into the loaded order bean.
 * submitOrder sends those fields with the item JSON, posts a refresh event and moves on to
 * PayActivity.
 */
package com.rennobex.xwsgshop.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.OrderRepeatBuyItemAdapter;
import com.rennobex.xwsgshop.bean.AddressListBean;
import com.rennobex.xwsgshop.bean.DistributorListBean;
import com.rennobex.xwsgshop.bean.OrderDetailBean;
import com.rennobex.xwsgshop.bean.OrderEvent;
import com.rennobex.xwsgshop.bean.SubmitOrderBean;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;
import com.rennobex.xwsgshop.view.addresses.ChoiceAddressActivity;
import com.rennobex.xwsgshop.widget.PopDistributorUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.ClearableEditText;
import calvaren.risoo2018.com.common.view.widget.NoScrollListView;

/**
 * Implements PopDistributorUtil.OnChangeListener so that a distributor picked in the popup comes
 * back through onChange.
 */
public class RepeatBuyOrderActivity extends BaseActivity implements PopDistributorUtil.OnChangeListener {
    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.tv_name_tel)
    TextView tvNameTel;
    @BindView(R.id.noAddressTv)
    TextView noAddressTv;
    @BindView(R.id.orangeLocationIv)
    ImageView orangeLocationIv;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.addressLayout)
    LinearLayout addressLayout;
    @BindView(R.id.layout_address)
    RelativeLayout layoutAddress;
    @BindView(R.id.lv_goods)
    NoScrollListView lvGoods;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.et_remark)
    ClearableEditText etRemark;
    @BindView(R.id.tv_expend_scores)
    TextView tvExpendScores;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_total_all)
    TextView tvTotalAll;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.layout_distributor)
    RelativeLayout layoutDistributor;
    @BindView(R.id.tv_distributor)
    TextView tvDistributor;
    /**
     * Starts true, so the distributor row opens the popup even before any list has arrived.
     * getDispatchShopData sets it to false when only one distributor is returned.
     */
    private boolean isSelectDistributor = true;
    private PopDistributorUtil popDistributorUtil;
    /**
     * Running totals, first set by setTotal from the loaded order and then moved by the adapter's
     * add and reduce deltas. submitOrder sends them, and they are passed on to PayActivity.
     */
    private float price, score;
    /**
     * Matched in onActivityResult to recognise the result of the address picker started from the
     * address row.
     */
    private int REQUEST_CODE_ADDRESS = 1202;
    private OrderRepeatBuyItemAdapter orderItemAdapter;
    private OrderDetailBean orderDetailBean;
    private String orderId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_order);
        ButterKnife.bind(this);
        // The only input used to find the order; initData sends it as the "id" parameter.
        orderId = getIntent().getStringExtra("orderId");
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        tvTitle.setTextColor(getResources().getColor(R.color.C3));
        tvTitle.setText("确认订单");
        // The adapter and the popup helper are created before initData, because initData attaches
        // the quantity listener to the adapter and the responses fill both of them.
        orderItemAdapter = new OrderRepeatBuyItemAdapter(RepeatBuyOrderActivity.this);
        lvGoods.setAdapter(orderItemAdapter);
        popDistributorUtil = new PopDistributorUtil(this, lvGoods);
        popDistributorUtil.setOnChangeListener(this);
        // The address block is shown from the start because the address comes from the loaded
        // order, not from a fresh pick.
        noAddressTv.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
        orangeLocationIv.setVisibility(View.VISIBLE);
        initData();
    }

    private void initData() {
        // Without a network there is only a toast and no retry, so orderDetailBean stays null and
        // submitOrder takes its first branch.
        if (!isNetworkConnected(RepeatBuyOrderActivity.this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
        } else {
            // The token and the order id are passed through getSign, and the signed value is what
            // getOrderDetail sends.
            Map<String, String> map = new HashMap<>();
            map.put("token", getToken());
            map.put("id", orderId);
            RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                    .getOrderDetail(getSign(map), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            showServiceErrorToast();
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            if (!TextUtils.isEmpty(jsonStr)) {
                                // The field holds the order only once it has loaded.
                                OrderDetailBean detail = getGsonData(jsonStr, OrderDetailBean.class);
                                // Needs both a success status and non-null data; otherwise the
                                // screen and the fields stay as they were.
                                if (detail.getStatus() == C.SUCCESS && detail.getData() != null) {
                                    orderDetailBean = detail;
                                    initView(orderDetailBean.getData());
                                    // The distributor lookup uses the region ids stored on the
                                    // loaded order.
                                    getDispatchShopData(orderDetailBean.getData());
                                    if (orderDetailBean.getData().getOrderinfo() != null && orderDetailBean.getData().getOrderinfo().size() > 0)
                                        orderItemAdapter.setDatas(orderDetailBean.getData().getOrderinfo());
                                }
                            }
                        }
                    });
            // Registered at once, even before the response arrives, and only on the connected
            // branch. Example: price 20.0 and score 0.0, then onAdd(_, 10, 0) makes price 30.0,
            // and setTotal("30.0", "0.0") shows "￥30.0".
            orderItemAdapter.setNumChangeListener(new OnNumChangeListener() {
                @Override
                public void onReduce(int position, float reduceM, float reduceS) {
                    price = price - reduceM;
                    score = score - reduceS;
                    setTotal(price + "", score + "");
                }

                @Override
                public void onAdd(int position, float addM, float addS) {
                    price = price + addM;
                    score = score + addS;
                    setTotal(price + "", score + "");
                }
            });
        }

    }

    /**
     * Both values positive: "￥12.5 + 积分30" and both fields are set. One positive: only that part
     * is shown, e.g. ("0", "30") gives "积分30". Neither positive or either empty: an empty label. A
     * field is only reassigned here when its value is positive.
     */
    private void setTotal(String price, String score) {
        String total_price = "";
        if (!TextUtils.isEmpty(score) && !TextUtils.isEmpty(price)) {
            if (Float.parseFloat(score) > 0 && Float.parseFloat(price) > 0) {
                total_price = "￥" + price + " + 积分" + score;
                this.price = Float.parseFloat(price);
                this.score = Float.parseFloat(score);
            } else {
                if (Float.parseFloat(price) > 0) {
                    total_price = "￥" + price;
                    this.price = Float.parseFloat(price);
                }
                if (Float.parseFloat(score) > 0) {
                    total_price = "积分" + score;
                    this.score = Float.parseFloat(score);
                }
            }
        }
        // The same combined label goes to both total views.
        tvTotalAll.setText(total_price);
        tvTotal.setText(total_price);
        // Shows the raw price argument whether or not it was positive.
        tvPrice.setText(price);
    }

    private void initView(OrderDetailBean.DataBean data) {
        setTotal(data.getTotal_price(), data.getTotal_score());
        setAddress(data);
    }

    private void setAddress(OrderDetailBean.DataBean data) {
        // Name and mobile are split by two spaces. The address parts are joined province, city,
        // area, street, detail with no separator.
        tvNameTel.setText(data.getReceive_name() + "  " + data.getReceive_mobile());
        tvAddress.setText(data.getProvence_name() + data.getCity_name() + data.getArear_name() + data.getStreet_name() + data.getAddress());
    }

    @OnClick({R.id.btn_back, R.id.layout_address, R.id.tv_submit, R.id.layout_distributor})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.layout_address:
                Bundle bundle = new Bundle();
                // The type extra marks the pick as being for an order. The chosen address comes
                // back in onActivityResult under REQUEST_CODE_ADDRESS.
                bundle.putInt("type", ChoiceAddressActivity.TYPE_ORDER_CHIOCE);
                readyGoForResult(ChoiceAddressActivity.class, REQUEST_CODE_ADDRESS, bundle);
                break;
            case R.id.tv_submit:
                submitOrder();
                break;
            case R.id.layout_distributor:
                // Opens only while more than one distributor is known, or before the lookup has
                // answered, since the flag starts true.
                if (isSelectDistributor) popDistributorUtil.show(view);
                break;
        }
    }

    @Override
    public void onChange(String id, String text) {
        // Only the label is shown. The id is not stored, and submitOrder sends no distributor
        // field.
        tvDistributor.setText(text);
    }

    //配送商
    private void getDispatchShopData(OrderDetailBean.DataBean dataBean) {
        if (!isNetworkConnected(RepeatBuyOrderActivity.this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
        } else {
            // The loading dialog is dismissed in both onError and onNext.
            showLoadingDialog("");
            Map<String, String> map = new HashMap<>();
            map.put("province_id", dataBean.getProvince_id());
            map.put("city_id", dataBean.getCity_id());
            map.put("area_id", dataBean.getArea_id());
            map.put("street_id", dataBean.getStreet_id());
            Log.e("bm", "sign==" + getSign(map));
            RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                    .dispatchShop(getSign(map), getUserKey())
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
                                DistributorListBean distributorListBean = getGsonData(jsonStr, DistributorListBean.class);
                                // A failed status, null data or an empty list leaves the row text
                                // and isSelectDistributor unchanged.
                                if (distributorListBean.getStatus() == C.SUCCESS && distributorListBean.getData() != null && distributorListBean.getData().size() > 0) {
                                    // With exactly one distributor its name is shown directly and
                                    // the popup is turned off.
                                    if (distributorListBean.getData().size() == 1) {
                                        isSelectDistributor = false;
                                        tvDistributor.setText(distributorListBean.getData().get(0).getWhole_area_name());
                                    } else//把数据转到pop去
                                    {
                                        isSelectDistributor = true;
                                        popDistributorUtil.setList(distributorListBean.getData());
                                    }
                                }
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs a loaded order, so a pick made before the detail arrives is dropped. Each address
        // field is copied onto the loaded DataBean, so submitOrder sends the new address.
        if (requestCode == REQUEST_CODE_ADDRESS && resultCode == RESULT_OK && orderDetailBean != null) {
            // A result with no "data" extra changes nothing.
            if (data.getSerializableExtra("data") != null) {
                AddressListBean.DataBean.ListBean addressBean = (AddressListBean.DataBean.ListBean) data.getSerializableExtra("data");
                orderDetailBean.getData().setProvince_id(addressBean.getProvence_id());
                orderDetailBean.getData().setProvence_name(addressBean.getProvence_name());
                orderDetailBean.getData().setCity_id(addressBean.getCity_id());
                orderDetailBean.getData().setCity_name(addressBean.getCity_name());
                orderDetailBean.getData().setStreet_id(addressBean.getStreet_id());
                orderDetailBean.getData().setStreet_name(addressBean.getStreet_name());
                orderDetailBean.getData().setArea_id(addressBean.getArear_id());
                orderDetailBean.getData().setArear_name(addressBean.getArear_name());
                orderDetailBean.getData().setAddress(addressBean.getAddress());
                orderDetailBean.getData().setReceive_mobile(addressBean.getMobile());
                orderDetailBean.getData().setReceive_name(addressBean.getName());
                setAddress(orderDetailBean.getData());
            }
        }
    }

    private void submitOrder() {
        // The order must have loaded. The remark is limited to 60 characters and is checked before
        // the network, so an over-long remark never sends a request.
        if (orderDetailBean == null) {
            // Reached when the detail never loaded, e.g. offline at start or a failed status, so
            // nothing can be submitted.
            showServiceErrorToast();
        } else if (etRemark.getText().toString().length() > 60) {
            ToastUtils.showCustomMessage("字数大于60");
        } else if (!isNetworkConnected(RepeatBuyOrderActivity.this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
        } else {
            // Dismissed again in onError and onNext whatever the response.
            showLoadingDialog("");
            Map<String, String> map = new HashMap<>();
            map.put("token", getToken());
            map.put("remark", etRemark.getText().toString());
            map.put("province_id", orderDetailBean.getData().getProvince_id());
            map.put("city_id", orderDetailBean.getData().getCity_id());
            map.put("area_id", orderDetailBean.getData().getArea_id());
            map.put("street_id", orderDetailBean.getData().getStreet_id());
            map.put("address", orderDetailBean.getData().getAddress());
            // The totals sent are the current fields after any quantity changes, not the order's
            // original total strings.
            map.put("total_score", score + "");
            map.put("total_price", price + "");
            map.put("receive_name", orderDetailBean.getData().getReceive_name());
            map.put("receive_mobile", orderDetailBean.getData().getReceive_mobile());
            // Items go as one JSON array string built by getOrderInfo from the loaded order's item
            // list.
            map.put("orderinfo", getOrderInfo());
            RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                    .createOrder(getSign(map), getUserKey())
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
                                SubmitOrderBean submitOrderBean = getGsonData(jsonStr, SubmitOrderBean.class);
                                // Needs a success status and non-null data; otherwise the dialog
                                // just closes and the user stays on this screen.
                                if (submitOrderBean.getStatus() == C.SUCCESS && submitOrderBean.getData() != null) {
                                    //利用eventBus发送刷新消息
                                    OrderEvent orderEvent = new OrderEvent();
                                    // The refresh event is posted before leaving, so listeners
                                    // registered for REFRESH_ORDER can reload their order lists.
                                    orderEvent.setCode(C.EVENTBUS_CODE.REFRESH_ORDER);
                                    EventBusUtil.sendEvent(orderEvent);
                                    //跳转付款界面
                                    Bundle b = new Bundle();
                                    // PayActivity gets the new order's id and number plus the
                                    // current price and score as strings.
                                    b.putString("orderId", submitOrderBean.getData().getId());
                                    b.putString("orderNo", submitOrderBean.getData().getOrder_no());
                                    b.putString("price", price + "");
                                    b.putString("score", score + "");
                                    readyGoThenKill(PayActivity.class, b);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Builds one object per order item with goods_id, goods_name, goods_num and sell_type. An
     * empty or missing item list yields "[]". If a put fails, the object is still added with
     * whatever keys were already set.
     */
    private String getOrderInfo() {
        JSONArray jsonArray = new JSONArray();
        // A null list returns "[]" before the loop reads its size.
        if (orderDetailBean.getData().getOrderinfo() == null) return jsonArray.toString();
        for (int i = 0; i < orderDetailBean.getData().getOrderinfo().size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("goods_id", orderDetailBean.getData().getOrderinfo().get(i).getGoods_id());
                jsonObject.put("goods_name", orderDetailBean.getData().getOrderinfo().get(i).getGoods_name());
                jsonObject.put("goods_num", orderDetailBean.getData().getOrderinfo().get(i).getGoods_num());
                jsonObject.put("sell_type", orderDetailBean.getData().getOrderinfo().get(i).getSell_type());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray.toString();
    }

    /**
     * Implemented in initData and registered on the adapter. The deltas are money and score
     * amounts added to or taken from the running totals; the position is not used here.
     */
    public interface OnNumChangeListener {
        void onReduce(int position, float reduceM, float reduceS);

        void onAdd(int position, float addM, float addS);
    }
}
