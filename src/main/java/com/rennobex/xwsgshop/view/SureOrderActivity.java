/*
 * Shows an order confirmation screen for the goods passed in the "data" extra, finds a shipping
 * address and distributor, and submits the order. onCreate binds the views, sets up the goods list
 * adapter and the distributor popup, then initData fills the price labels and asks the server for
 * the default address. When an address arrives, from that lookup or from an address screen via
 * onActivityResult, it is stored in addressBean and setAddress shows it and fetches the
 * distributors serving its region. submitOrder sends a signed form plus a JSON goods list from
 * getOrderInfo; on success it broadcasts a cart refresh event and opens PayActivity.
 * sureOrderModel and addressBean are the shared state that the requests and checks read.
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
import com.rennobex.xwsgshop.adapter.OrderSureItemAdapter;
import com.rennobex.xwsgshop.bean.AddressListBean;
import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.DefaultAddressBean;
import com.rennobex.xwsgshop.bean.DistributorListBean;
import com.rennobex.xwsgshop.bean.SubmitOrderBean;
import com.rennobex.xwsgshop.bean.SureOrderModel;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;
import com.rennobex.xwsgshop.view.addresses.AddAddressActivity;
import com.rennobex.xwsgshop.view.addresses.ChoiceAddressActivity;
import com.rennobex.xwsgshop.widget.PopDistributorUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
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
 * Implements the popup's change listener so that a distributor picked in the popup is written to
 * the distributor label through onChange.
 */
public class SureOrderActivity extends BaseActivity implements PopDistributorUtil.OnChangeListener {
    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.tv_distributor)
    TextView tvDistributor;
    @BindView(R.id.tv_name_tel)
    TextView tvNameTel;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.layout_address)
    RelativeLayout mainlayoutAddress;
    @BindView(R.id.layout_distributor)
    RelativeLayout layoutDistributor;
    @BindView(R.id.tv_total)
    TextView tvTotal;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.et_remark)
    ClearableEditText etRemark;
    @BindView(R.id.lv_goods)
    NoScrollListView lvGoods;
    @BindView(R.id.tv_total_all)
    TextView tvTotalAll;
    @BindView(R.id.addressLayout)
    LinearLayout addressLayout;
    @BindView(R.id.noAddressTv)
    TextView noAddressTv;
    @BindView(R.id.orangeLocationIv)
    ImageView orangeLocationIv;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_expend_scores)
    TextView tvExpendScores;
    private OrderSureItemAdapter orderItemAdapter;
    /**
     * Starts true so the popup can open before any distributor list has loaded; a server reply
     * with exactly one distributor sets it false.
     */
    private boolean isSelectDistributor = true;
    private PopDistributorUtil popDistributorUtil;
    /**
     * Null when the activity was started without a "data" extra; submitOrder then refuses to
     * submit.
     */
    private SureOrderModel sureOrderModel;
    /**
     * Both the add-address and choose-address screens are started with this code, so
     * onActivityResult handles their results the same way.
     */
    private int REQUEST_CODE_ADDRESS = 1201;
    /**
     * Null until a default or chosen address arrives; it decides which address screen a tap opens
     * and whether an order may be submitted.
     */
    private AddressListBean.DataBean.ListBean addressBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sure_order);
        ButterKnife.bind(this);
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        tvTitle.setTextColor(getResources().getColor(R.color.C3));
        tvTitle.setText("确认订单");
        orderItemAdapter = new OrderSureItemAdapter(this);
        lvGoods.setAdapter(orderItemAdapter);
        popDistributorUtil = new PopDistributorUtil(this, lvGoods);
        // Registering this activity routes popup selections to onChange.
        popDistributorUtil.setOnChangeListener(this);
        // Runs last because it fills the adapter and starts the address request, whose callbacks
        // use the popup created above.
        initData();
    }


    @Override
    protected void onStart() {
        super.onStart();
        EventBusUtil.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    /**
     * Delivered on the main thread so the refresh can touch views; only REFRESH_ADDRESS acts, by
     * reloading the default address, and every other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(BaseEvent event) {
        if (null == event) return;
        switch (event.getCode()) {
            case C.EVENTBUS_CODE.REFRESH_ADDRESS:
                getDefalutAddress();
                break;
            default:
                break;
        }
    }

    private void initData() {
        // A missing extra yields null, which skips all label setup below but still loads the
        // address.
        sureOrderModel = (SureOrderModel) getIntent().getSerializableExtra("data");
        if (sureOrderModel != null) {
            // A null or empty goods list leaves the adapter untouched.
            if (sureOrderModel.getData() != null && sureOrderModel.getData().size() > 0) {
                orderItemAdapter.setDatas(sureOrderModel.getData());
            }

            // Stays empty when price or score is an empty string, so both total labels are then
            // cleared.
            String title = "";
            if (!TextUtils.isEmpty(sureOrderModel.getPrice()) && !TextUtils.isEmpty(sureOrderModel.getScore())) {
                // When both are positive, price "12.5" and score "100" give the title "￥12.5 + 积分
                // 100".
                if (Float.parseFloat(sureOrderModel.getPrice()) > 0 && Float.parseFloat(sureOrderModel.getScore()) > 0) {
                    title = "￥" + sureOrderModel.getPrice() + " + 积分 " + sureOrderModel.getScore();
                    tvPrice.setText("￥" + sureOrderModel.getPrice());
                } else {
                    // Otherwise at most one is positive. The score check runs second, so a
                    // score-only order gets a score-only title; with neither positive the title
                    // stays empty and the price label shows "0". For price "0" and score "50", the
                    // title is "积分50".
                    if (Float.parseFloat(sureOrderModel.getPrice()) > 0) {
                        title = "￥" + sureOrderModel.getPrice();
                        tvPrice.setText("￥" + sureOrderModel.getPrice());
                    } else {
                        tvPrice.setText("0");
                    }
                    if (Float.parseFloat(sureOrderModel.getScore()) > 0) {
                        title = "积分" + sureOrderModel.getScore();
                    }
                }
            }
            tvTotal.setText(title);
            tvTotalAll.setText(title);
        }
        getDefalutAddress();
    }

    @OnClick({R.id.btn_back, R.id.layout_address, R.id.tv_submit, R.id.layout_distributor})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_submit:
                submitOrder();
                break;
            case R.id.layout_distributor:
                // When the server returned a single distributor, taps here do nothing because the
                // choice is already fixed.
                if (isSelectDistributor) popDistributorUtil.show(view);
                break;
            case R.id.layout_address:
                // With no address yet the user is sent to add one; otherwise the address chooser
                // opens in order-choice mode. Both return through REQUEST_CODE_ADDRESS.
                if (addressBean==null) {
                    readyGoForResult(AddAddressActivity.class, REQUEST_CODE_ADDRESS);
                }else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",ChoiceAddressActivity.TYPE_ORDER_CHIOCE);
                    readyGoForResult(ChoiceAddressActivity.class, REQUEST_CODE_ADDRESS,bundle);
                }

                break;
        }
    }

    /**
     * Loads the distributors for the address's region. When offline it only shows a toast and
     * leaves the current distributor state as it is.
     */
    private void getDispatchShopData(AddressListBean.DataBean.ListBean listBean) {
        //调取经销商列表
        if (!isNetworkConnected(this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
        } else {
            showLoadingDialog("");

            // The four region ids are folded into the signature from getSign; the request passes
            // only that signature and the user key.
            Map<String, String> data = new HashMap<>();
            data.put("province_id", listBean.getProvence_id());
            data.put("city_id", listBean.getCity_id());
            data.put("area_id", listBean.getArear_id());
            data.put("street_id", listBean.getStreet_id());


            Log.e("bm", "sign==" + getSign(data));
            // The request runs on the io scheduler and its callbacks are observed on the main
            // thread so they can update views.
            RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                    .dispatchShop(getSign(data), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // The loading dialog is dismissed in both onError and onNext, so it
                            // closes whichever way the request ends.
                            dismissLoadingDialog();
                            showServiceErrorToast();
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            dismissLoadingDialog();
                            if (!TextUtils.isEmpty(jsonStr)) {
                                DistributorListBean distributorListBean = getGsonData(jsonStr, DistributorListBean.class);
                                // A non-success status or an empty list leaves the label, the
                                // popup list and isSelectDistributor as they were.
                                if (distributorListBean.getStatus() == C.SUCCESS && distributorListBean.getData() != null && distributorListBean.getData().size() > 0) {
                                    // With exactly one distributor its area name is shown and the
                                    // popup is disabled; with more, the popup gets the list and
                                    // the label waits for the user's pick.
                                    if (distributorListBean.getData().size() == 1) {
                                        isSelectDistributor = false;
                                        tvDistributor.setText(distributorListBean.getData().get(0).getWhole_area_name());
                                    } else {
                                        isSelectDistributor = true;
                                        popDistributorUtil.setList(distributorListBean.getData());
                                    }
                                }
                            }

                        }
                    });
        }

    }

    /**
     * Called from initData and on REFRESH_ADDRESS events; the signature covers only the token.
     */
    private void getDefalutAddress() {
        if (!isNetworkConnected(this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
        } else {
            showLoadingDialog("");
            Map<String, String> data = new HashMap<>();
            data.put("token", getToken());
            RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).getDefaultAddress(getSign(data), getUserKey())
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
                                DefaultAddressBean defaultAddressBean = getGsonData(jsonStr, DefaultAddressBean.class);
                                // A non-success status changes nothing on screen.
                                if (defaultAddressBean.getStatus() == C.SUCCESS) {
                                    // With data, the address block is shown and setAddress chains
                                    // into the distributor lookup. Without data, the "no address"
                                    // hint is shown instead, but addressBean keeps any earlier
                                    // value.
                                    if (defaultAddressBean.getData() != null) {
                                        addressBean = defaultAddressBean.getData();
                                        noAddressTv.setVisibility(View.GONE);
                                        addressLayout.setVisibility(View.VISIBLE);
                                        orangeLocationIv.setVisibility(View.VISIBLE);
                                        setAddress(addressBean);
                                    } else {
                                        noAddressTv.setVisibility(View.VISIBLE);
                                        addressLayout.setVisibility(View.GONE);
                                        orangeLocationIv.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    private void submitOrder() {
         // Checks run in this order: there must be goods (the "data" extra), an address must
         // exist, the remark must be at most 60 characters (exactly 60 passes), then the network
         // must be available.
         if (sureOrderModel == null) {
             ToastUtils.showCustomMessage("您还没有选择商品哦~");
         } else if (addressBean==null){
             ToastUtils.showCustomMessage("请添加收货地址");
         }else {
             if (etRemark.getText().toString().length()>60){
                ToastUtils.showCustomMessage("字数大于60");
             }else {
                 //提交订单
                 if (!isNetworkConnected(this)) {
                     ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
                 } else {
                     showLoadingDialog("");

                     // All fields are signed together. The remark is sent exactly as typed,
                     // including an empty one.
                     Map<String, String> data = new HashMap<>();
                     data.put("token", getToken());
                     data.put("remark", etRemark.getText().toString());
                     data.put("province_id", addressBean.getProvence_id());
                     data.put("city_id", addressBean.getCity_id());
                     data.put("area_id", addressBean.getArear_id());
                     data.put("street_id", addressBean.getStreet_id());
                     data.put("address", addressBean.getAddress());
                     // The totals are the model's strings passed through unchanged, not recomputed
                     // from the items.
                     data.put("total_score", sureOrderModel.getScore());
                     data.put("total_price", sureOrderModel.getPrice());
                     data.put("receive_name", addressBean.getName());
                     data.put("receive_mobile", addressBean.getMobile());
                     // The goods are sent as a single JSON array string.
                     data.put("orderinfo", getOrderInfo());

                     RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                             .createOrder(getSign(data), getUserKey())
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
                                         // Only a success status with non-null data moves on;
                                         // otherwise the dialog closes and the screen stays
                                         // without a message.
                                         if (submitOrderBean.getStatus() == C.SUCCESS) {
                                             if (submitOrderBean.getData()!=null){
                                                 // The cart count refresh event is sent before
                                                 // navigating so that listeners update the cart
                                                 // number for the order just placed.
                                                 BaseEvent baseEvent = new BaseEvent();
                                                 baseEvent.setCode(C.EVENTBUS_CODE.HOME_REFRESH_CARTNUM);
                                                 EventBusUtil.sendEvent(baseEvent);
                                                 Bundle bundle = new Bundle();
                                                 // PayActivity receives the server's order id and
                                                 // order number together with the model's price and
                                                 // score strings.
                                                 bundle.putString("orderId",submitOrderBean.getData().getId());
                                                 bundle.putString("orderNo",submitOrderBean.getData().getOrder_no());
                                                 bundle.putString("price",sureOrderModel.getPrice());
                                                 bundle.putString("score",sureOrderModel.getScore());
                                                 readyGoThenKill(PayActivity.class,bundle);
                                             }
                                         }
                                     }
                                 }
                             });
                 }
             }
         }

    }

    /**
     * Popup callback: only the address text is shown, and the distributor id is not stored.
     */
    @Override
    public void onChange(String id, String address) {
        tvDistributor.setText(address);
    }

    /**
     * Name and mobile are joined by three spaces, and the address parts are joined with no
     * separator. Every address change therefore also refreshes the distributor list.
     */
    private void setAddress(AddressListBean.DataBean.ListBean listBean) {
        tvNameTel.setText(listBean.getName() + "   " + listBean.getMobile());
        tvAddress.setText(listBean.getProvence_name() + listBean.getCity_name() + listBean.getArear_name() + listBean.getStreet_name() + listBean.getAddress());
        getDispatchShopData(listBean);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a non-null "data" extra replaces the address; a cancelled pick keeps
        // the current one.
        if (requestCode == REQUEST_CODE_ADDRESS) {
            if (resultCode == RESULT_OK) {
                if (data.getSerializableExtra("data") != null) {
                    addressBean = (AddressListBean.DataBean.ListBean) data.getSerializableExtra("data");
                    noAddressTv.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.VISIBLE);
                    orangeLocationIv.setVisibility(View.VISIBLE);
                    setAddress(addressBean);
                }
            }
        }
    }

    /**
     * Builds one JSON object per goods item, in model order, with goods_id, goods_name, goods_num
     * and sell_type; two items give "[{…},{…}]". It is reached only from submitOrder after
     * sureOrderModel has been checked for null, and it reads getData() without a null check.
     */
    private String getOrderInfo() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < sureOrderModel.getData().size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("goods_id", sureOrderModel.getData().get(i).getGoods_id());
                jsonObject.put("goods_name", sureOrderModel.getData().get(i).getName());
                jsonObject.put("goods_num", sureOrderModel.getData().get(i).getGoods_num());
                jsonObject.put("sell_type", sureOrderModel.getData().get(i).getSell_type());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(jsonObject);
        }
        return array.toString();
    }
}
