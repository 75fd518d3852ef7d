/*
 * Shows one goods item's detail screen and lets the user change a quantity, add the item to the
 * cart, buy it at once or jump to the cart. On init it reads the goods id from the arguments and
 * fires three independent requests: goods detail, cart count and a short suggestion list. Each
 * request is signed with getSign, added to subscriptions, run on the IO scheduler and delivered on
 * the main thread. The detail response fills shopDetailModel and the views, the buy tap turns that
 * model and count into a SureOrderModel, and a successful add-to-cart posts an event and reloads
 * the cart badge through getCartNum.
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
import com.rennobex.xwsgshop.MainActivity;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.CommonLikeAdapter;
import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.bean.GoodsListModel;
import com.rennobex.xwsgshop.bean.ShopCarModel;
import com.rennobex.xwsgshop.bean.ShopCartNumberModel;
import com.rennobex.xwsgshop.bean.ShopDetailModel;
import com.rennobex.xwsgshop.bean.SureOrderModel;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;
import com.rennobex.xwsgshop.view.LoginActivity;
import com.rennobex.xwsgshop.view.SureOrderActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.GlideUtils;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.Banner;
import calvaren.risoo2018.com.common.view.widget.MyGridView;
import calvaren.risoo2018.com.common.view.widget.jazzyviewpager.JazzyViewPager;

public class ShopShowlFragment extends BaseFragment {
    @BindView(R.id.shop_banner)
    Banner shopBanner;
    @BindView(R.id.iv_del)
    ImageView ivDel;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.iv_add)
    ImageView ivAdd;
    @BindView(R.id.tvGoodsTitle)
    TextView tvGoodsTitle;
    @BindView(R.id.tvSpec)
    TextView tvSpec;
    @BindView(R.id.tvSold)
    TextView tvSold;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.tvSellType)
    TextView tvSellType;
    @BindView(R.id.gv_like)
    MyGridView gvLike;
    @BindView(R.id.tvBuy)
    TextView tvBuy;
    @BindView(R.id.tvAddShop)
    TextView tvAddShop;
    @BindView(R.id.tvCircleNum)
    TextView tvCircleNum;
    @BindView(R.id.layoutGoShop)
    RelativeLayout layoutGoShop;
    @BindView(R.id.layoutSold)
    LinearLayout layoutSold;
    @BindView(R.id.tvXiajia)
    TextView tvXiajia;
    /**
     * Assigned from every non-empty detail response before its status is checked, so it can hold a
     * failed response; the buy tap only checks that getData is non-null.
     */
    private ShopDetailModel shopDetailModel;
    private CommonLikeAdapter commonLikeAdapter;
    private String goodsId;
    private boolean isHave;
    /**
     * Quantity shared by the add-to-cart and buy actions; it starts at 1, the minus button never
     * takes it below 1, and a reload of the detail does not reset it.
     */
    private int count =1;
    /**
     * Number of cart item kinds reported by the server, set only in getCartNum and read only by
     * showCarNum; a blank value from the server stores 0.
     */
    private int shop_type_count = 0;
    /**
     * Created in onCreateView and released in onDestroyView, so it is non-null only while the view
     * exists.
     */
    Unbinder unbinder;
    @Override
    protected int getContentView() {
        return R.layout.fragment_shopshow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView =  super.onCreateView(inflater, container, savedInstanceState);
        // Binds the BindView fields to the view built by the base class; until this runs every
        // bound view field is null.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings made in onCreateView after the base class has torn down its
        // view.
        unbinder.unbind();
    }

    @Override
    protected void init(View view) {
        super.init(view);
        // Arguments must be present; a missing "id" leaves goodsId null, and that null is then
        // sent as goods_id in both the detail and add-to-cart requests.
        goodsId = getArguments().getString("id");
        isHave = getArguments().getBoolean("isHave");
        // The detail, cart-count and suggestion requests run concurrently and each response
        // updates its own views, so their completion order does not matter.
        getShopDetail();
        // The adapter is created here, before getLikeDate starts, so it already exists when the
        // suggestion response arrives and calls setDatas.
        commonLikeAdapter = new CommonLikeAdapter(getActivity());
        gvLike.setAdapter(commonLikeAdapter);
        // false keeps this call from showing its own loading dialog, so only the detail request's
        // dialog appears on entry.
        getCartNum(false);
        getLikeDate();
    }

    @OnClick({R.id.iv_del, R.id.iv_add,R.id.tvAddShop,R.id.tvBuy,R.id.layoutGoShop})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_del:
                // Lower bound of 1: tapping minus at 1 changes neither count nor the label.
                if (count > 1) {
                    count--;
                    setCount(count);
                }
                break;
            case R.id.iv_add:
                // No upper limit is applied here; stock is not checked before the value is sent.
                count++;
                setCount(count);
                break;
            case R.id.layoutGoShop:
                if(!isLogin()){
                    readyGo(LoginActivity.class);
                }else {
                    BaseEvent baseEvent = new BaseEvent();
                    // The refresh event is posted before MainActivity is started, so it is already
                    // dispatched when the navigation begins.
                    baseEvent.setCode(C.EVENTBUS_CODE.HOME_SKIP_REFRESH_CARTNUM);
                    EventBusUtil.sendEvent(baseEvent);
                    readyGo(MainActivity.class);
                }
                break;
            case R.id.tvAddShop:
                if (isLogin()) {
                    // Uses the current count and goodsId only, so adding to the cart works even
                    // before the detail response has arrived.
                    addShopCart(count, goodsId);
                } else {
                    readyGo(LoginActivity.class);
                }
                break;
            case R.id.tvBuy:
                if (!isLogin()) {
                    readyGo(LoginActivity.class);
                } else if (shopDetailModel != null && shopDetailModel.getData() != null) {
                    SureOrderModel sureOrderModel = new SureOrderModel();
                    // Only once the goods detail has loaded; until then the tap does nothing.
                    // Totals depend on sell_type: 1 charges only score, 2
                    // charges only price, and any other value charges both part_price and
                    // part_score. Each unit value is parsed as a float and multiplied by count, so
                    // price "12.5" with count 3 gives "37.5", and "10" with count 2 gives "20.0".
                    // A null or non-numeric value makes parseFloat throw.
                    if(shopDetailModel.getData().getSell_type()==C.PRICE_TYPE.TYPE_SCORE){
                        sureOrderModel.setPrice("0");
                        sureOrderModel.setScore(""+(Float.parseFloat(shopDetailModel.getData().getScore()))*count);
                    }else if(shopDetailModel.getData().getSell_type()==C.PRICE_TYPE.TYPE_MONEY){
                        sureOrderModel.setPrice(""+(Float.parseFloat(shopDetailModel.getData().getPrice()))*count);
                        sureOrderModel.setScore("0");
                    }else {
                        sureOrderModel.setPrice(""+(Float.parseFloat(shopDetailModel.getData().getPart_price()))*count);
                        sureOrderModel.setScore(""+(Float.parseFloat(shopDetailModel.getData().getPart_score()))*count);
                    }

                    // The direct purchase is packed as a one-element list of cart rows
                    // (ShopCarModel ListBean), the same shape a cart checkout uses.
                    List<ShopCarModel.DataBean.ListBean>  data = new ArrayList<>();
                    ShopCarModel.DataBean.ListBean listBean = new ShopCarModel.DataBean.ListBean();

                    listBean.setGoods_id(shopDetailModel.getData().getId());
                    listBean.setName(shopDetailModel.getData().getName());
                    // Unit price, score and part values are copied unchanged, while the totals on
                    // sureOrderModel are already multiplied by count.
                    listBean.setPrice(shopDetailModel.getData().getPrice());
                    listBean.setScore(shopDetailModel.getData().getScore());
                    listBean.setPart_price(shopDetailModel.getData().getPart_price());
                    listBean.setPart_score(shopDetailModel.getData().getPart_score());
                    listBean.setThum(shopDetailModel.getData().getThum());
                    listBean.setSell_type(shopDetailModel.getData().getSell_type());
                    listBean.setSpec(shopDetailModel.getData().getSpec());
                    listBean.setIs_on_sale(shopDetailModel.getData().getIs_on_sale());
                    // Quantity travels as a string, so count 3 becomes "3".
                    listBean.setGoods_num(""+count);
                    data.add(listBean);
                    sureOrderModel.setData(data);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data",sureOrderModel);
                    readyGo(SureOrderActivity.class,bundle);
                }
                break;
            default:
                break;
        }
    }

    /****
     * 设置购买数量
     * @param count
     */
    private void setCount(int count){
        // Only updates the label; the count field stays the source of truth and the label is never
        // read back.
        tvCount.setText(count+"");
    }

    /**
     * 显示购物车数量
     */
    private void showCarNum() {
        // The badge is visible only when logged in and the count is positive: shop_type_count 3
        // shows "3", while 0 or a logged-out user hides it.
        if (isLogin()) {
            if (shop_type_count > 0) {
                tvCircleNum.setVisibility(View.VISIBLE);
                tvCircleNum.setText(shop_type_count + "");
            } else {
                tvCircleNum.setVisibility(View.GONE);
            }
        } else {
            tvCircleNum.setVisibility(View.GONE);
        }
    }


    /**
     * 加载图片
     *
     * @param bannerUrl
     */
    private void loadZoomView(List<String> bannerUrl) {
        //设置banner样式
        shopBanner.setBannerStyle(1);
        //设置指示器位置
        shopBanner.setIndicatorGravity(Banner.CENTER);
        //设置自动轮播
        shopBanner.isAutoPlay(true);
        //设置是否循环播放
        shopBanner.isCirculation(true);
        //设置轮播时间
        shopBanner.setDelayTime(3000);
        //设置切换效果
        shopBanner.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);

        //设置数据源
        shopBanner.setImages(bannerUrl, ImageView.ScaleType.FIT_XY, new Banner.OnLoadImageListener() {
            @Override
            public void OnLoadImage(ImageView view, Object url) {
                // Each banner entry is cast to String, which holds for the picarr list passed in;
                // the same placeholder image is used both while loading and on failure.
                GlideUtils.imageLoader(getActivity(), (String) url, view, R.mipmap.loading_good_detail, R.mipmap.loading_good_detail);
            }
        });
    }

    /****
     * 获取商品详情
     */
    private void getShopDetail() {
        // Without a network connection only a toast is shown; no dialog opens and no request is
        // sent.
        if (!isNetworkConnected(getActivity())) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
        } else {
            showLoadingDialog("");
            Map<String, String> map = new HashMap<>();
            map.put("goods_id", goodsId);
            Log.e("bm", "sign==" + getSign(map));
            // getSign(map) is computed twice, once for the log line and once for the request, and
            // the request carries the signed goods_id together with the user key.
            subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).goodsinfo(getSign(map), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            Log.e("bm", "商品详情   onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("bm", "商品详情   onError" + e.toString());
                            // The loading dialog opened before the request is closed here on
                            // failure and in onNext on success.
                            dismissLoadingDialog();
                            showServiceErrorToast();
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            dismissLoadingDialog();
                            if (!TextUtils.isEmpty(jsonStr)) {
                                // The parsed model is used without a null check, and its fields
                                // are read only after status equals C.SUCCESS and data is
                                // non-null.
                                shopDetailModel = getGsonData(jsonStr, ShopDetailModel.class);
                                if (shopDetailModel.getStatus() == C.SUCCESS && shopDetailModel.getData() != null) {
                                    // The banner is configured only when picarr has at least one
                                    // picture; an empty or null list leaves it untouched while the
                                    // text fields are still filled.
                                    if (shopDetailModel.getData().getPicarr() != null && shopDetailModel.getData().getPicarr().size() > 0) {
                                        loadZoomView(shopDetailModel.getData().getPicarr());
                                    }
                                    setData(shopDetailModel.getData());

                                }
                            }
                        }
                    }));
        }
    }

    /**
     * 设置数据
     * @param model
     */

    private void setData(ShopDetailModel.DataBean model){
        // Spec and sales totals go through formatted string resources, so the surrounding wording
        // comes from resources and only the value comes from the model.
        tvGoodsTitle.setText(model.getName());
        tvSpec.setText(getActivity().getResources().getString(R.string.shop_spec,model.getSpec()));
        tvSold.setText(getActivity().getResources().getString(R.string.shop_sold,model.getTotal_salenum()));
        // The price label depends on sell_type: price "12" shows "￥12", and part_price "5" with
        // part_score "100" shows "￥5 + 积分100". A sell_type matching none of the three constants
        // leaves tvPrice and tvSellType unchanged.
        if(model.getSell_type()==C.PRICE_TYPE.TYPE_MONEY){
            tvPrice.setText("￥"+model.getPrice());
            tvSellType.setVisibility(View.GONE);
        }else if(model.getSell_type()==C.PRICE_TYPE.TYPE_SCORE){
            tvPrice.setText("积分"+model.getScore());
            tvSellType.setVisibility(View.VISIBLE);
        }else if(model.getSell_type()==C.PRICE_TYPE.TYPE_SCORE_MONEY){
            tvPrice.setText("￥"+model.getPart_price()+" + "+"积分"+model.getPart_score());
            tvSellType.setVisibility(View.VISIBLE);
        }
        // Only the on-sale status shows the sales row; every other value hides it and shows
        // tvXiajia instead.
        if(model.getIs_on_sale()==C.GOODS_STATUS.STATUS_ON_SALE){
            layoutSold.setVisibility(View.VISIBLE);
            tvXiajia.setVisibility(View.GONE);
        }else {
            layoutSold.setVisibility(View.GONE);
            tvXiajia.setVisibility(View.VISIBLE);
        }

    }

    /****
     * 猜你喜欢商品列表
     */
    private void getLikeDate() {

        Map<String, String> map = new HashMap<>();
        // Fixed request parameter; it is the only value in the signed map for this call.
        map.put("type", "3");
        Log.e("bm", "sign==" + getSign(map));
        // Unlike the other requests there is no network check here, so an offline attempt reaches
        // onError.
        subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).homeGoods(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "猜你喜欢列表   onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged: no toast and no dialog handling, and the grid
                        // keeps whatever it showed.
                        Log.e("bm", "猜你喜欢商品列表   onError" + e.toString());
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        dismissLoadingDialog();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            GoodsListModel baseModel = getGsonData(jsonStr, GoodsListModel.class);
                            if (baseModel.getStatus() == C.SUCCESS) {
                                List<GoodsListModel.DataBean> list = new ArrayList<>();
                                if (baseModel.getData() != null && baseModel.getData().size() >0) {
                                    // At most the first four items are kept: a list of 10 yields
                                    // items 0 to 3, and a list of 2 is passed through whole. A
                                    // null or empty list skips setDatas entirely.
                                    if(baseModel.getData().size()>=4){
                                        for(int i = 0;i<4;i++){
                                            list.add(baseModel.getData().get(i));
                                        }
                                    }else {
                                        list.addAll(baseModel.getData());
                                    }
                                    commonLikeAdapter.setDatas(list);
                                }
                            }
                        }
                    }
                }));
    }

    /****
     * 获取购物车商品种类
     */
    private void getCartNum(boolean isShowDialog) {
        if (!isNetworkConnected(getActivity())) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
        } else {
            // The dialog is shown only on request; the same flag is checked before every dismiss
            // below, so this call never closes a dialog it did not open.
            if (isShowDialog) {
                showLoadingDialog("");
            }
            Map<String, String> map = new HashMap<>();
            // The token is part of the signed map, so the signature covers the user's session.
            map.put("token", getToken());
            subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).getShopCartNum(getSign(map), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            Log.e("bm", "购物车的商品种类数目   onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("bm", "购物车的商品种类数目   onError" + e.toString());
                            if (isShowDialog) {
                                dismissLoadingDialog();
                            }
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            if (isShowDialog) {
                                dismissLoadingDialog();
                            }
                            if (!TextUtils.isEmpty(jsonStr)) {
                                ShopCartNumberModel baseModel = getGsonData(jsonStr, ShopCartNumberModel.class);
                                Log.e("bm", "购物车的商品种类数目getInfo：    " + baseModel.getInfo());
                                if (baseModel.getStatus() == C.SUCCESS) {
                                    if (baseModel.getData() != null) {
                                        // A blank count is treated as 0; a non-blank value that is
                                        // not an integer makes parseInt throw inside onNext.
                                        if (!TextUtils.isEmpty(baseModel.getData().getCount())) {
                                            shop_type_count = Integer.parseInt(baseModel.getData().getCount());
                                        } else {
                                            shop_type_count = 0;
                                        }
                                        // The badge is redrawn only for a successful status with
                                        // data; any other response keeps the previous count on
                                        // screen.
                                        showCarNum();
                                    }
                                }
                            }
                        }
                    }));
        }
    }

    /***
     * 添加购物车
     */
    private void addShopCart(int num, String goods_id) {
        if (!isNetworkConnected(getActivity())) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
        } else {
            // The dialog shown here is closed in onError or at the top of onNext, before any
            // follow-up request opens its own.
            showLoadingDialog("");
            Map<String, String> map = new HashMap<>();
            map.put("goods_id", goods_id);
            // The quantity is sent as a string inside the signed map, so num 2 becomes "2".
            map.put("goods_num", num + "");
            map.put("token", getToken());
            subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).addShopCart(getSign(map), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            Log.e("bm", "添加购物车   onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("bm", "添加购物车   onError" + e.toString());
                            dismissLoadingDialog();
                            showServiceErrorToast();
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            dismissLoadingDialog();
                            if (!TextUtils.isEmpty(jsonStr)) {
                                BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                                Log.e("bm", "添加购物车  getInfo：    " + baseModel.getInfo());
                                if (baseModel.getStatus() == C.SUCCESS) {
                                    BaseEvent baseEvent = new BaseEvent();
                                    // On success the refresh event goes out first, then
                                    // getCartNum(true) reloads this screen's badge with its own
                                    // loading dialog.
                                    baseEvent.setCode(C.EVENTBUS_CODE.HOME_REFRESH_CARTNUM);
                                    EventBusUtil.sendEvent(baseEvent);
                                    getCartNum(true);
                                }
                                // The server's info message is shown for both success and failure
                                // statuses; only an empty body falls back to the generic service
                                // error toast.
                                ToastUtils.showCustomMessage(baseModel.getInfo());
                            } else {
                                showServiceErrorToast();
                            }
                        }
                    }));
        }
    }
}
