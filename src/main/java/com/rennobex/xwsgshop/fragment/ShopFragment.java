/*
 * Shows the user's shopping cart in a pull-to-refresh list where rows can be ticked. The user can
 * switch between a checkout mode and a delete mode, then either open the order-confirmation screen
 * with the ticked rows or send a delete request. init wires the adapter, the loading/empty/error
 * helper and the total label, then initData loads the cart through onRefresh and getShopCarData
 * and adds a recommendation footer filled by getLikeDate. The flags isComplete and isSelectorAll
 * are shared by the click handler, the adapter callbacks and setLayoutChange, and each selection
 * change ends by rewriting the total text. Bus events from elsewhere reload or clear the cart; a
 * successful delete posts one tagged with a message, so this fragment's own handler skips its
 * reload.
 */
package com.rennobex.xwsgshop.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.CommonLikeAdapter;
import com.rennobex.xwsgshop.adapter.ShopAdapter;
import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.bean.GoodsListModel;
import com.rennobex.xwsgshop.bean.ShopCarModel;
import com.rennobex.xwsgshop.bean.SureOrderModel;
import com.rennobex.xwsgshop.loading.VaryViewHelper;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;
import com.rennobex.xwsgshop.view.SureOrderActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.PullToRefreshRecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.EmptyView;
import calvaren.risoo2018.com.common.view.widget.MyGridView;

/**
 * Acts as the adapter's callback for row checkbox, price and delete events through onChange,
 * onPriceChange and delItemView, and as the swipe listener through onRefresh.
 */
public class ShopFragment extends BaseFragment implements ShopAdapter.OnCheckboxChangeListener,SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.shopLv)
    PullToRefreshRecyclerView shopLv;
    /**
     * Set in onCreateView and released in onDestroyView, so the bound view fields are valid only
     * between those two calls.
     */
    Unbinder unbinder;
    @BindView(R.id.tvManager)
    TextView tvManager;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.tv_btn)
    TextView tvBtn;
    @BindView(R.id.ck_select_all)
    CheckBox ckSelectAll;
    @BindView(R.id.layout_shop_bottom)
    RelativeLayout layoutShopBottom;
    /**
     * True in delete mode: the button reads 删除, the total is hidden and tv_btn deletes the ticked
     * rows. False in checkout mode, where tv_btn opens SureOrderActivity.
     */
    private boolean isComplete = false;
    /**
     * Mirrors the select-all checkbox. It is flipped by a tap on that box and recomputed from the
     * adapter's lists in onChange and setLayoutChange.
     */
    private boolean isSelectorAll = false;
    private ShopAdapter shopAdapter;
    private VaryViewHelper mVaryViewHelper;
    private CommonLikeAdapter commonLikeAdapter;
    private MyGridView gvLike;

    private List<GoodsListModel.DataBean> likeLists = new ArrayList<>();
    /**
     * Sent with pageSize as request parameters. onRefresh resets it to 0, and no other line in
     * this class changes it.
     */
    private int page = 0;
    private int pageSize = 10000;
    /**
     * Chooses how a cart response is applied: true replaces the adapter rows and ends the refresh
     * indicator, false appends and ends the load-more indicator. onRefresh sets it, and a
     * successful refresh response clears it.
     */
    private boolean isRefresh = false;

    @Override
    protected int getContentView() {
        return R.layout.fragment_shop;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The @BindView fields stay null until this bind runs on the root view built by the base
        // class.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.ck_select_all, R.id.tvManager, R.id.tv_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ck_select_all:
                // The flag is flipped before setPriceTotal, which applies the new value to every
                // row and redraws the total.
                if (isSelectorAll) {
                    isSelectorAll = false;
                } else {
                    isSelectorAll = true;
                }
                setPriceTotal();
                break;
            case R.id.tvManager:
                // Each tap swaps the mode and the label text, then setLayoutChange pushes the mode
                // into the adapter and recomputes select-all.
                if (isComplete) {
                    isComplete = false;
                    tvManager.setText("管理");
                } else {
                    isComplete = true;
                    tvManager.setText("完成");
                }
                setLayoutChange();
                break;
            case R.id.tv_btn:
                if (isComplete) {
                    // In delete mode no request is sent when the adapter's isListNOClick check is
                    // true; a toast is shown and the method returns before the ids are joined.
                    if (this.shopAdapter.isListNOClick()) {
                        ToastUtils.showCustomMessage("您还没有选择商品哦~");
                        return;
                    }

                    // Joins the ids of ticked rows in checkModelList, each followed by a comma.
                    // For example ids 12 and 15 give "12,15,", and the substring below drops the
                    // last character to send "12,15".
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < shopAdapter.checkModelList.size(); i++) {
                        if (shopAdapter.checkModelList.get(i).isChecked()) {
                            stringBuilder.append(shopAdapter.checkModelList.get(i).getShopCarModel().getId() + ",");
                        }
                    }
                    String values = stringBuilder.toString();
                    // A null row makes delCarItem send this id string and reload the whole cart on
                    // success, instead of removing one row locally.
                    delCarItem(null, values.substring(0, values.length() - 1));
                } else {
                    // Checkout mode guards with isInvalidListNOClick and builds the order from
                    // noInvalidcheckModelList, not from checkModelList as delete mode does.
                    if (shopAdapter.isInvalidListNOClick()) {
                        ToastUtils.showCustomMessage("您还没有选择商品哦~");
                        return;
                    }
                    // The order carries the adapter's current price total and its score total
                    // turned into a string, plus the ticked rows collected below.
                    SureOrderModel sureOrderModel = new SureOrderModel();
                    sureOrderModel.setPrice(shopAdapter.getTotalPrice());
                    sureOrderModel.setScore("" + shopAdapter.getTotalScore());

                    List<ShopCarModel.DataBean.ListBean> data = new ArrayList<>();
                    for (int i = 0; i < shopAdapter.noInvalidcheckModelList.size(); i++) {
                        if (shopAdapter.noInvalidcheckModelList.get(i).isChecked()) {
                            data.add(shopAdapter.noInvalidcheckModelList.get(i).getShopCarModel());
                        }
                    }
                    sureOrderModel.setData(data);
                    Bundle bundle = new Bundle();
                    // The whole order model travels as a Serializable extra under the key "data".
                    bundle.putSerializable("data", sureOrderModel);
                    readyGo(SureOrderActivity.class, bundle);
                }
                break;
        }
    }

    /**
     * Pushes the mode into the adapter and redraws all rows, then swaps the button text and the
     * total's visibility. Select-all is recomputed with isInvalidAllClick: against
     * noInvalidcheckModelList in delete mode and against checkModelList in checkout mode. When
     * that check is true, every row is re-selected through setBtnTotalSelection. The checkbox is
     * set last so it shows the final flag.
     */
    private void setLayoutChange() {
        shopAdapter.setIsComplete(isComplete);
        shopAdapter.notifyDataSetChanged();
        if (isComplete) {
            tvBtn.setText("删除");
            tvTotal.setVisibility(View.GONE);
            if (shopAdapter.isInvalidAllClick(shopAdapter.noInvalidcheckModelList)) {
                isSelectorAll = true;
                shopAdapter.setBtnTotalSelection(isSelectorAll, shopAdapter.getDatas());
            } else {
                isSelectorAll = false;
            }
        } else {
            tvBtn.setText("去结算");
            tvTotal.setVisibility(View.VISIBLE);
            if (shopAdapter.isInvalidAllClick(shopAdapter.checkModelList)) {
                isSelectorAll = true;
                shopAdapter.setBtnTotalSelection(isSelectorAll, shopAdapter.getDatas());
            } else {
                isSelectorAll = false;
            }
        }
        ckSelectAll.setChecked(isSelectorAll);
    }

    /**
     * Applies isSelectorAll to every adapter row and redraws them. A cleared flag writes the
     * price_total format with "0" directly; a set flag computes the label through showTotalValues.
     */
    private void setPriceTotal() {
        shopAdapter.setBtnTotalSelection(isSelectorAll, shopAdapter.getDatas());
        shopAdapter.notifyDataSetChanged();
        Log.i("bm", "price" + shopAdapter.getTotalPrice());
        if (!isSelectorAll) {
            tvTotal.setText(getString(R.string.price_total, "0"));
        } else {
            Log.i("bm", "price----------" + shopAdapter.getTotalPrice());
            Log.i("bm", "积分----------" + shopAdapter.getTotalScore());
            showTotalValues();
        }
    }

    @Override
    protected void init(View view) {
        super.init(view);
        shopLv.setSwipeEnable(true);
        shopLv.setLayoutManager(new LinearLayoutManager(getActivity()));
        shopLv.setOnRefreshListener(this);
        // Passes this fragment as the adapter's listener, which is how the row callbacks below are
        // reached.
        shopAdapter = new ShopAdapter(shopLv.getRecyclerView(), this);
        shopLv.setAdapter(shopAdapter);
        setEmptyView(view);
        tvTotal.setText(getString(R.string.price_total, "0"));
        initData();
    }

    /**
     * The helper swaps the shopLv view among loading, empty and error views. A tap on the error
     * view runs ErrorClickListener, and the empty view's skip action runs RefreshClickListener.
     */
    private void setEmptyView(View view) {
        mVaryViewHelper = new VaryViewHelper.Builder()
                .setContext(getActivity())
                .setDataView(view.findViewById(R.id.shopLv))
                .setLoadingView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_loadingview, null))
                .setEmptyView(new EmptyView.Builder()
                        .setContext(getActivity())
                        .setType(EmptyView.TYPE_EMPTY_NO_DATA)
                        .build())
                .setErrorView(new EmptyView.Builder()
                        .setContext(getActivity())
                        .setType(EmptyView.TYPE_EMPTY_NETWORK_FAIL)
                        .build())
                .setRefreshListener(new ErrorClickListener())
                .setSkipToDetailListener(new RefreshClickListener())
                .build();
    }

    /**
     * Logged in, the cart is requested and the recommendation footer added. Logged out, both
     * selection lists are cleared, the footer removed and the empty view shown, with no network
     * request.
     */
    private void initData() {
        if (isLogin()) {
            onRefresh();
            addFooterView();
        } else {
            shopAdapter.checkModelList.clear();
            shopAdapter.noInvalidcheckModelList.clear();
            shopAdapter.removeFooterView();
            mVaryViewHelper.showEmptyView();
        }
    }

    @Override
    public void onChange(boolean isChecked, int position) {
        Log.i("bm", "checkModelList.size:" + shopAdapter.checkModelList.size());
        Log.i("bm", "shopAdapter.getDatas().size:" + shopAdapter.getDatas().size());
        if (isComplete) {
            if (shopAdapter.isAllClick(shopAdapter.checkModelList)) {
                isSelectorAll = true;
            } else {
                isSelectorAll = false;
            }
        } else {
            if (shopAdapter.isInvalidAllClick(shopAdapter.noInvalidcheckModelList)) {
                isSelectorAll = true;
            } else {
                isSelectorAll = false;
            }
        }
        ckSelectAll.setChecked(isSelectorAll);
        shopAdapter.setSelectorAll(isSelectorAll);
        showTotalValues();
    }

    @Override
    public void onPriceChange() {
        showTotalValues();
    }

    /**
     * Picks one of three formats from the adapter totals. Score 0 gives price_total with the
     * price. A non-zero score with a price that parses to 0, e.g. "0.00" and 50, gives 积分50. Both
     * non-zero gives price_total2 with price and score. The price string must parse as a float
     * whenever the score is non-zero.
     */
    public void showTotalValues() {
        if (shopAdapter.getTotalScore() == 0) {
            tvTotal.setText(getString(R.string.price_total, shopAdapter.getTotalPrice()));
        } else {
            if (Float.parseFloat(shopAdapter.getTotalPrice()) == 0) {
                tvTotal.setText("积分" + shopAdapter.getTotalScore());
            } else {
                tvTotal.setText(getString(R.string.price_total2, shopAdapter.getTotalPrice(), shopAdapter.getTotalScore() + ""));
            }
        }
    }

    @Override
    public void delItemView(ShopCarModel.DataBean.ListBean listBean, int pos) {
        delCarItem(listBean, null);
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        page = 0;
        shopAdapter.checkModelList.clear();
        shopAdapter.noInvalidcheckModelList.clear();
        showTotalValues();
        getShopCarData();
    }

    /**
     * 底部推荐商品
     **/
    private void addFooterView() {
        // The footer is inflated with no parent and handed to the adapter. gvLike, which
        // getShopCarData and clearAllData show and hide, is assigned only here.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_common_like, null);
        gvLike = footerView.findViewById(R.id.gv_like);
        shopAdapter.setFooterView(footerView);
        commonLikeAdapter = new CommonLikeAdapter(getActivity());
        gvLike.setAdapter(commonLikeAdapter);
        getLikeDate();
    }

    /**
     * 获取商品列表（猜你喜欢）
     **/
    private void getLikeDate() {
        // Asks for type 3 goods with a signed parameter map; the response fills the footer grid
        // through commonLikeAdapter.
        Map<String, String> map = new HashMap<>();
        map.put("type", "" + 3);
        Log.e("bm", "sign==" + getSign(map));
        // Work runs on the io scheduler and callbacks on the main thread, so onNext can touch
        // views. The subscription is kept in the base class's subscriptions.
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
                        Log.e("bm", "猜你喜欢商品列表   onError" + e.toString());
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        // Errors here are only logged, so a failed fetch leaves the footer grid as
                        // it was.
                        dismissLoadingDialog();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            GoodsListModel baseModel = getGsonData(jsonStr, GoodsListModel.class);
                            if (baseModel.getStatus() == C.SUCCESS) {
                                List<GoodsListModel.DataBean> list = new ArrayList<>();
                                if (baseModel.getData() != null && baseModel.getData().size() > 0) {
                                    // Keeps at most the first four items: ten returned items give
                                    // four, three give all three. Null or empty data leaves the
                                    // adapter unchanged.
                                    if (baseModel.getData().size() >= 4) {
                                        for (int i = 0; i < 4; i++) {
                                            list.add(baseModel.getData().get(i));
                                        }
                                    } else {
                                        list.addAll(baseModel.getData());
                                    }
                                    commonLikeAdapter.setDatas(list);
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * 获取购物车列表
     **/
    private void getShopCarData() {
        // When offline no request is made and no loading dialog is shown; the toast appears and
        // whichever indicator isRefresh points to is stopped.
        if (!isNetworkConnected(getActivity())) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
            if (isRefresh) {
                shopLv.setOnRefreshComplete();
            } else {
                shopLv.setOnLoadMoreComplete();
            }
        } else {
            // The token, page and pageSize are signed together, and the signature is what the
            // request sends along with the user key.
            showLoadingDialog("");
            Map<String, String> map = new HashMap<>();
            map.put("token", getToken());
            map.put("page", "" + page);
            map.put("pageSize", "" + pageSize);
            Log.e("bm", "sign==" + getSign(map));
            subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).getShopCarList(getSign(map), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            Log.e("bm", "购物车列表   onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A transport failure closes the dialog, shows the error view and
                            // stops the indicator chosen by isRefresh.
                            Log.e("bm", "购物车列表   onError" + e.toString());
                            dismissLoadingDialog();
                            showServiceErrorToast();
                            mVaryViewHelper.showErrorView();
                            if (isRefresh) {
                                shopLv.setOnRefreshComplete();
                            } else {
                                shopLv.setOnLoadMoreComplete();
                            }
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            dismissLoadingDialog();
                            if (!TextUtils.isEmpty(jsonStr)) {
                                ShopCarModel shopCarModel = getGsonData(jsonStr, ShopCarModel.class);
                                // Three outcomes: success with data shows the list with the footer
                                // and C7 background, success with null data shows the empty view
                                // on white, and any other status shows the error view on white.
                                if (shopCarModel.getStatus() == C.SUCCESS) {
                                    if (shopCarModel.getData() != null) {
                                        mVaryViewHelper.showDataView();
                                        gvLike.setVisibility(View.VISIBLE);
                                        shopLv.setBackgroundColor(getResources().getColor(R.color.C7));
                                        // A refresh with a non-empty list replaces the adapter
                                        // rows and shows the bottom bar; an empty or null list
                                        // resets the screen through clearAllData.
                                        if (isRefresh) {
                                            if (shopCarModel.getData().getList() != null && shopCarModel.getData().getList().size() > 0) {
                                                shopAdapter.setDatas(shopCarModel.getData().getList());
                                                layoutShopBottom.setVisibility(View.VISIBLE);
                                            } else {
                                                clearAllData();
                                            }
                                            isRefresh = false;
                                            shopLv.setOnRefreshComplete();
                                        } else {
                                            // A load-more response appends to the rows, and if the
                                            // adapter still holds none the screen is reset to its
                                            // empty state.
                                            shopAdapter.addMoreDatas(shopCarModel.getData().getList());
                                            shopLv.setOnLoadMoreComplete();
                                            if (shopAdapter.getDatas().size() <= 0) {
                                                clearAllData();
                                            }
                                        }
                                        // After every data-bearing success, false is applied to
                                        // all rows through setBtnTotalSelection.
                                        shopAdapter.setBtnTotalSelection(false, shopAdapter.getDatas());
                                    } else {
                                        gvLike.setVisibility(View.GONE);
                                        mVaryViewHelper.showEmptyView();
                                        shopLv.setBackgroundColor(getResources().getColor(R.color.white));
                                    }
                                } else {
                                    gvLike.setVisibility(View.GONE);
                                    mVaryViewHelper.showErrorView();
                                    shopLv.setBackgroundColor(getResources().getColor(R.color.white));
                                    if (isRefresh) {
                                        shopLv.setOnRefreshComplete();
                                    } else {
                                        shopLv.setOnLoadMoreComplete();
                                    }
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * 删除购物车列表项
     **/
    private void delCarItem(final ShopCarModel.DataBean.ListBean listBean, String ids) {
        // When offline only a toast is shown. Otherwise a non-null row sends its own id, and a
        // null row sends the comma-joined ids string.
        if (!isNetworkConnected(getActivity())) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
        } else {
            showLoadingDialog("");
            Map<String, String> map = new HashMap<>();
            map.put("token", getToken());
            if (listBean == null) {
                map.put("id", ids);
            } else {
                map.put("id", listBean.getId());
            }
            Log.e("bm", "sign==" + getSign(map));
            subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).delCarItem(getSign(map), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            Log.e("bm", "购物车列表   onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("bm", "购物车列表   onError" + e.toString());
                            dismissLoadingDialog();
                            showServiceErrorToast();
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            dismissLoadingDialog();
                            if (!TextUtils.isEmpty(jsonStr)) {
                                BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                                // On success the cart-count event carries the message "noRefresh".
                                // onEventMain reloads only when the message is empty, so this
                                // fragment does not reload from its own event.
                                if (baseModel.getStatus() == C.SUCCESS) {
                                    ToastUtils.showCustomMessage("删除成功");
                                    BaseEvent baseEvent = new BaseEvent();
                                    baseEvent.setCode(C.EVENTBUS_CODE.HOME_REFRESH_CARTNUM);
                                    baseEvent.setMsg("noRefresh");
                                    EventBusUtil.sendEvent(baseEvent);
                                    // A single row is removed locally without a reload and the total
                                    // is redrawn. If it was the last row, the empty state is shown. A batch delete
                                    // reloads the whole cart instead.
                                    if (listBean != null) {
                                        shopAdapter.delItemView(listBean.getId());
                                        shopAdapter.removeItem(listBean);
                                        if (shopAdapter.getDatas().size() == 0) {
                                            clearAllData();
                                        }
                                        shopAdapter.notifyDataSetChanged();
                                        showTotalValues();
                                    } else {
                                        onRefresh();
                                    }
                                } else {
                                    // A non-success status shows the server's info text; nothing
                                    // is removed or reloaded.
                                    ToastUtils.showCustomMessage(baseModel.getInfo());
                                }
                            } else {
                                // An empty response body is treated like a service error.
                                showServiceErrorToast();
                            }
                        }
                    }));
        }
    }

    /**
     * 接收发来的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(BaseEvent event) {
        // Runs on the main thread. Both refresh codes reload the cart only when the event message
        // is empty, creating the footer first if needed.
        if (event != null) {
            if (event.getCode() == C.EVENTBUS_CODE.HOME_SKIP_REFRESH_CARTNUM || event.getCode() == C.EVENTBUS_CODE.HOME_REFRESH_CARTNUM) {
                if (TextUtils.isEmpty(event.getMsg())) {
                    // A cart made while logged out has no recommendation footer yet.
                    if (gvLike == null) addFooterView();
                    onRefresh();
                }
            } else if (event.getCode() == C.EVENTBUS_CODE.HOME_HID_CARTNUM) {
                // The hide code resets the screen the same way as the logged-out branch of
                // initData: selection lists cleared, footer removed and empty view shown, with no
                // request.
                shopAdapter.checkModelList.clear();
                shopAdapter.noInvalidcheckModelList.clear();
                shopAdapter.removeFooterView();
                mVaryViewHelper.showEmptyView();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribes onEventMain to the bus each time the fragment starts.
        EventBusUtil.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    /**
     * Retry from the error view: it refetches the recommendations and reloads the cart from page
     * 0.
     */
    public class ErrorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showToast(getActivity(), "重新加载吧~~~", 0);
            getLikeDate();
            onRefresh();
        }
    }

    /**
     * The empty view's action posts HOME_SKIPHOME on the bus; onEventMain here does not handle
     * that code.
     */
    public class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            BaseEvent baseEvent = new BaseEvent();
            baseEvent.setCode(C.EVENTBUS_CODE.HOME_SKIPHOME);
            EventBusUtil.sendEvent(baseEvent);
        }
    }

    /**
     * Resets to an empty cart: both selection lists and all adapter rows are cleared, the footer
     * grid and bottom bar are hidden, the list turns white and the empty view is shown. It runs
     * after an empty refresh, a load-more that leaves no rows, or deletion of the last row.
     */
    private void clearAllData() {
        shopAdapter.checkModelList.clear();
        shopAdapter.noInvalidcheckModelList.clear();
        shopAdapter.clear();
        gvLike.setVisibility(View.GONE);
        layoutShopBottom.setVisibility(View.GONE);
        shopLv.setBackgroundColor(getResources().getColor(R.color.white));
        mVaryViewHelper.showEmptyView();
    }
}
