/*
 * Shows one tab of the user's order list, filtered by the integer status passed in the fragment
 * arguments, and lets the user cancel, delete or confirm receipt of an order. Lists are fetched
 * one page at a time through a signed request. onRefresh and onLoadMoreItems set the shared page
 * and isRefresh fields and then call initData, whose reply handler reads isRefresh to choose
 * between replacing and appending rows. A row button opens a confirmation dialog through
 * orderClickListener, and the dialog's right button sends the matching request. A successful reply
 * patches the adapter through changeItemView, and event-bus order events either patch the visible
 * tab the same way or reload it.
 */
package com.rennobex.xwsgshop.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.OrderAdapter;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.bean.OrderBean;
import com.rennobex.xwsgshop.bean.OrderEvent;
import com.rennobex.xwsgshop.dialog.TwoBtnDialog;
import com.rennobex.xwsgshop.loading.VaryViewHelper;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import library.PullToRefreshRecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.RecycleViewDivider;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.EmptyView;

/**
 * Acts as its own swipe-refresh and paging listener for orderLv, so a pull lands in onRefresh and
 * scrolling to the end lands in onLoadMoreItems.
 */
public class OrderTypeFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
                PullToRefreshRecyclerView.PagingableListener {
    @BindView(R.id.orderLv)
    PullToRefreshRecyclerView orderLv;
    /**
     * Set true in onCreate and never reset, so once the fragment exists every switch to visible
     * reloads page 0 through setUserVisibleHint; before that, the hint alone starts no request.
     */
    protected boolean isCreated = false;
    /**
     * 订单状态类型
     */
    private int status;
    /**
     * Zero-based page index sent as the "page" parameter. onRefresh resets it to 0 and
     * onLoadMoreItems raises it before the request; the offline path and onError in initData step
     * a load-more back, so the next scroll asks for the same page again.
     */
    private int page = 0;
    /**
     * Rows asked for per request, sent as "pageSize".
     */
    private int pageSize = 10;
    private OrderAdapter orderAdapter;
    /**
     * Tells initData's callbacks whether the pending request is a refresh (replace rows, stop the
     * pull indicator) or a load-more (append rows, stop the footer); it is read when the reply
     * arrives, not when the request is sent.
     */
    private boolean isRefresh = false;
    /**
     * Swaps the area taken by orderLv between the list, a loading view, an empty-orders view and a
     * network-error view; built in initLv.
     */
    private VaryViewHelper mVaryViewHelper;
    /**
     * Holds the ButterKnife binding made in onCreateView; unbinding it in onDestroyView sets
     * orderLv back to null.
     */
    Unbinder unbinder;

    @Override
    protected int getContentView() {
        return R.layout.fragment_order_type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must follow the base class's inflation, because it looks up R.id.orderLv inside
        // rootView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
    }

    @Override
    protected void init(View view) {
        super.init(view);
        // Needs fragment arguments with an int under "status"; Bundle.getInt returns 0 when the
        // key is absent.
        status = getArguments().getInt("status");
        // initLv must run before onRefresh, because the request callbacks use orderAdapter,
        // mVaryViewHelper and orderLv.
        initLv(view);
        onRefresh();
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Both checks matter: isCreated, because the framework can deliver this hint before
        // onCreate, and isVisibleToUser, so that hiding a tab sends no request.
        if (isCreated && isVisibleToUser) {
            onRefresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusUtil.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(OrderEvent event) {
        // Only events with code 6 are handled here. For cancel (100), confirm-receipt (40) and
        // delete (200), the list is patched in place at the event's position, and a position of -1
        // leaves the list untouched. The position is a row of the visible tab, whose row opened the
        // order, so only that tab patches; the others reload when they are shown. Any other status
        // reloads the list from page 0.
        if (event != null && event.getCode() == C.EVENTBUS_CODE.REFRESH_ORDER) {
            if (event.getStatus() == C.ORDER.STATUS.CANCEL) {//取消订单
                if (event.getPos() != -1 && getUserVisibleHint()) {
                    changeItemView(event.getPos(), C.ORDER.STATUS.CANCEL);
                }
            } else if (event.getStatus() == C.ORDER.STATUS.COMPLETE) {//确认收货
                if (event.getPos() != -1 && getUserVisibleHint()) {
                    changeItemView(event.getPos(), C.ORDER.STATUS.COMPLETE);
                }
            } else if (event.getStatus() == C.ORDER.STATUS.DEL) {//删除订单
                if (event.getPos() != -1 && getUserVisibleHint()) {
                    changeItemView(event.getPos(), C.ORDER.STATUS.DEL);
                }
            } else {
                onRefresh();
            }
        }
    }

    /**
     * Wires the list: the fragment takes the refresh and paging callbacks, the adapter reports row
     * button taps to orderClickListener, and mVaryViewHelper wraps the same orderLv view so it can
     * swap it for the loading, empty and error states.
     */
    private void initLv(View view) {
        orderLv.setSwipeEnable(true);
        orderLv.setLayoutManager(new LinearLayoutManager(getActivity()));
        orderLv.setOnRefreshListener(this);
        orderLv.setPagingableListener(this);
        orderLv.onFinishLoading(true, false);
        // Rows are divided by a 15-unit divider in color C7, the same color the list background
        // uses while data is shown; the empty and error states turn the background white.
        orderLv.getRecyclerView().addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 15,
                getResources().getColor(R.color.C7)));
        orderAdapter = new OrderAdapter(orderLv.getRecyclerView());
        orderLv.setAdapter(orderAdapter);
        orderAdapter.setOrderClickListener(orderClickListener);
        // The empty view appears when a refresh returns no rows or when the last row is removed;
        // the error view appears when a request fails or the server reports a non-success status.
        mVaryViewHelper = new VaryViewHelper.Builder().setContext(getActivity())
                .setDataView(view.findViewById(R.id.orderLv))
                .setLoadingView(LayoutInflater.from(getActivity()).inflate(R.layout.layout_loadingview, null))
                .setEmptyView(new EmptyView.Builder().setContext(getActivity())
                        .setType(EmptyView.TYPE_EMPTY_UPGRADE)
                        .setImageView(R.mipmap.empty_order)
                        .setTile1("您还没有订单")
                        .build())
                .setErrorView(new EmptyView.Builder().setContext(getActivity())
                        .setType(EmptyView.TYPE_EMPTY_NETWORK_FAIL).build())
                .setRefreshListener(new ErrorClickListener())
                .setSkipToDetailListener(new RefreshClickListener())
                .build();
    }

    public class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    public class ErrorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Sends one order-list request for the current page and status. It must be called after page
     * and isRefresh are set, as onRefresh and onLoadMoreItems do.
     */
    private void initData() {
        if (!isNetworkConnected(getActivity())) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
            // No request is sent while offline, but the pull indicator must still be stopped or it
            // keeps spinning, and a load-more's page put back.
            if (isRefresh) {
                orderLv.setOnRefreshComplete();
            } else {
                page--;
                orderLv.setOnLoadMoreComplete();
            }
        } else {
            // The loading dialog is dismissed in both onNext and onError.
            showLoadingDialog("");
            Map<String, String> map = new HashMap<>();
            map.put("token", getToken());
            // The ALL tab sends an empty status string; every other tab sends its own status
            // number as text.
            if (status == C.ORDER.STATUS.ALL) {//全部订单
                map.put("status", "");
            } else {
                map.put("status", status + "");
            }
            map.put("search", "");
            map.put("page", page + "");
            map.put("pageSize", pageSize + "");
            // The request is signed over the whole parameter map and runs on the IO scheduler,
            // with callbacks on the main thread so they can touch views; its Subscription is kept
            // in the base class's subscriptions.
            subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                    .getOrderList(getSign(map), getUserKey())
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
                            // Either kind of request shows the error view when it fails, and the
                            // background turns white to match it.
                            mVaryViewHelper.showErrorView();
                            orderLv.setBackgroundColor(getResources().getColor(R.color.white));
                            if (isRefresh) {
                                orderLv.setOnRefreshComplete();
                            } else {
                                page--;
                                orderLv.setOnLoadMoreComplete();
                            }
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            dismissLoadingDialog();
                            if (!TextUtils.isEmpty(jsonStr)) {
                                OrderBean orderBean = getGsonData(jsonStr, OrderBean.class);
                                // Any parsed status other than C.SUCCESS takes the error branch,
                                // which shows the server's info text and the error view.
                                if (orderBean.getStatus() == C.SUCCESS) {
                                    mVaryViewHelper.showDataView();
                                    orderLv.setBackgroundColor(getResources().getColor(R.color.C7));
                                    if (isRefresh) {
                                        // Only a refresh can show the empty view; a load-more
                                        // reply goes to addMoreDatas whatever its size and leaves
                                        // the rows already shown in place.
                                        if (orderBean.getData().getList() != null && orderBean.getData().getList().size() > 0) {//有订单数据
                                            orderAdapter.setDatas(orderBean.getData().getList());
                                        } else {//无订单数据
                                            mVaryViewHelper.showEmptyView();
                                            orderLv.setBackgroundColor(getResources().getColor(R.color.white));
                                        }
                                        isRefresh = false;
                                        orderLv.setOnRefreshComplete();
                                    } else {
                                        orderAdapter.addMoreDatas(orderBean.getData().getList());
                                        orderLv.setOnLoadMoreComplete();
                                    }
                                } else {//列表获取失败
                                    ToastUtils.showCustomMessage(orderBean.getInfo());
                                    mVaryViewHelper.showErrorView();
                                    orderLv.setBackgroundColor(getResources().getColor(R.color.white));
                                    if (isRefresh) {
                                        orderLv.setOnRefreshComplete();
                                    } else {
                                        orderLv.setOnLoadMoreComplete();
                                    }
                                }
                            }
                        }
                    }));
        }
    }

    @Override
    public void onRefresh() {
        // Example: after three load-mores page is 3; a pull sets it back to 0, and the reply
        // replaces every row instead of appending.
        isRefresh = true;
        page = 0;
        initData();
    }

    @Override
    public void onLoadMoreItems() {
        // The page advances before the request, so the second page is page 1; if that request
        // fails or the device is offline, initData puts page back to 0.
        isRefresh = false;
        page++;
        initData();
    }

    /**
     * The adapter calls these with the position of the tapped row, and each handler later uses
     * that position as an index into orderAdapter.getDatas().
     */
    public interface OnOrderClickListener {

        void delete(int pos);
        void cancel(int pos);
        void afrim(int pos);
    }

    /**
     * A tap only opens a confirmation dialog; no request is sent until the dialog's right button
     * is pressed.
     */
    OnOrderClickListener orderClickListener = new OnOrderClickListener() {
        @Override
        public void delete(int pos) {
            showDelDialog(pos);
        }

        @Override
        public void cancel(int pos) {
            showCancelDialog(pos);
        }

        @Override
        public void afrim(int pos) {
            showAfrimDialog(pos);
        }
    };

    //取消订单得Dialog
    private TwoBtnDialog cancelDialog;
    /**
     * Each call makes a new dialog and stores it in cancelDialog, and cancelOrder's callbacks
     * dismiss whatever that field holds when the reply arrives. pos is captured now, so it must
     * still name the same row when the user confirms.
     */
    private void showCancelDialog(final int pos) {
        cancelDialog = new TwoBtnDialog(getActivity());
        cancelDialog.setContent("是否取消该订单?");
        cancelDialog.show();
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tv_left just closes the dialog. tv_right leaves it open until cancelOrder's
                // reply or error dismisses it, and while offline it stays open behind the toast.
                switch (v.getId()) {
                    case R.id.tv_left:
                        cancelDialog.dismiss();
                        break;
                    case R.id.tv_right:
                        cancelOrder(pos);
                        break;
                }
            }
        });
    }
    //删除订单得Dialog
    private TwoBtnDialog deleteDialog;
    /**
     * Same flow as the cancel dialog, ending in deleteOrder; deleteOrder's callbacks dismiss the
     * dialog held in deleteDialog.
     */
    private void showDelDialog(final int pos) {
        deleteDialog = new TwoBtnDialog(getActivity());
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
                        deleteOrder(pos);
                        break;
                }
            }
        });
    }
    //确认收货得Dialog
    private TwoBtnDialog afrimDialog;
    /**
     * Same flow as the cancel dialog, ending in confirmOrder; confirmOrder's callbacks dismiss the
     * dialog held in afrimDialog.
     */
    private void showAfrimDialog(final int pos) {
        afrimDialog = new TwoBtnDialog(getActivity());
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
                        confirmOrder(pos);
                        break;
                }
            }
        });
    }
    /*
    删除订单
     */
    private void deleteOrder(final int pos) {
        // The order id is read from the adapter row at pos, so pos must still be inside the list
        // when the request is built.
        if (!isNetworkConnected(getActivity())) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
        } else {
            showLoadingDialog("");
            Map<String, String> map = new HashMap<>();
            map.put("id", orderAdapter.getDatas().get(pos).getId());
            map.put("token", getToken());
            subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).deleteOrder(getSign(map), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            deleteDialog.dismiss();
                            showServiceErrorToast();
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            dismissLoadingDialog();
                            deleteDialog.dismiss();
                            if(!TextUtils.isEmpty(jsonStr)) {
                                BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                                Log.e("bm","删除订单getInfo：    "+baseModel.getInfo());
                                // On success, changeItemView gets the literal 200 and removes the
                                // row only if that equals C.ORDER.STATUS.DEL. A status that is
                                // neither C.SUCCESS nor C.FAIL shows no message.
                                if(baseModel.getStatus() == C.SUCCESS) {
                                    ToastUtils.showCustomMessage("删除成功");
                                    //删除成功 移除item
                                    changeItemView(pos, 200);
                                } else if (baseModel.getStatus() == C.FAIL) {
                                    ToastUtils.showCustomMessage(baseModel.getInfo());
                                }
                            } else {
                                showServiceErrorToast();
                            }
                        }
                    }));
        }
    }
    /*
    取消订单
     */
    private void cancelOrder(final int pos) {
        // The id comes from the row at pos, as in deleteOrder, and the callbacks dismiss the
        // dialog held in cancelDialog.
        if (!isNetworkConnected(getActivity())) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
        } else {
            showLoadingDialog("");
            Map<String, String> map = new HashMap<>();
            map.put("id", orderAdapter.getDatas().get(pos).getId());
            map.put("token", getToken());
            subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).cancelOrder(getSign(map), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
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
                            if(!TextUtils.isEmpty(jsonStr)) {
                                BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                                Log.e("bm","取消订单getInfo：    "+baseModel.getInfo());
                                // On success, changeItemView gets the literal 100, which is acted
                                // on only if it equals C.ORDER.STATUS.CANCEL.
                                if(baseModel.getStatus() == C.SUCCESS) {
                                    ToastUtils.showCustomMessage("取消订单");
                                    //取消成功刷新item
                                    changeItemView(pos, 100);
                                } else if (baseModel.getStatus() == C.FAIL) {
                                    ToastUtils.showCustomMessage(baseModel.getInfo());
                                }
                            } else {
                                showServiceErrorToast();
                            }
                        }
                    }));
        }
    }
    /*
    确认收货
     */
    public void confirmOrder(final int pos) {
        // Public, unlike the other two actions, but its callbacks dismiss afrimDialog, so
        // showAfrimDialog must have run first.
        if (!isNetworkConnected(getActivity())) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
        } else {
            showLoadingDialog("");
            Map<String, String> map = new HashMap<>();
            map.put("id", orderAdapter.getDatas().get(pos).getId());
            map.put("token", getToken());
            subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).confrimOrder(getSign(map), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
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
                            if(!TextUtils.isEmpty(jsonStr)) {
                                BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                                Log.e("bm","确认收货getInfo：    "+baseModel.getInfo());
                                // On success, changeItemView gets the literal 40, which is acted
                                // on only if it equals C.ORDER.STATUS.COMPLETE; on the ALL tab the
                                // same text "40" becomes the row's status.
                                if(baseModel.getStatus() == C.SUCCESS) {
                                    ToastUtils.showCustomMessage("确认收货成功");
                                    //确认收货刷新item
                                    changeItemView(pos, 40);
                                } else if (baseModel.getStatus() == C.FAIL) {
                                    ToastUtils.showCustomMessage(baseModel.getInfo());
                                }
                            } else {
                                showServiceErrorToast();
                            }
                        }
                    }));
        }
    }

    /**
     * 对应操作后修改item样式
     * @param pos
     * @param order_status
     */
    private void changeItemView(int pos, int order_status) {
        // On the ALL tab, a cancelled or received order stays in the list with its status text
        // rewritten, for example to "100", and only that row is redrawn. On a filtered tab the
        // order no longer matches, so its row is removed. A deleted order is removed on every tab.
        if (order_status == C.ORDER.STATUS.COMPLETE) {
            if (status == C.ORDER.STATUS.ALL) {
                orderAdapter.getDatas().get(pos).setStatus("40");
                orderAdapter.notifyItemChanged(pos);
            } else {
                orderAdapter.getDatas().remove(pos);
                // notifyDataSetChanged binds every row again against the shortened list, so the
                // rows after pos are redrawn at their new positions.
                orderAdapter.notifyDataSetChanged();
                // Removing the last row reaches the same white empty state as a refresh that
                // returns no orders.
                if (orderAdapter.getDatas().size() == 0) {
                    mVaryViewHelper.showEmptyView();
                    orderLv.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        } else if (order_status == C.ORDER.STATUS.CANCEL) {
            if (status == C.ORDER.STATUS.ALL) {
                orderAdapter.getDatas().get(pos).setStatus("100");
                orderAdapter.notifyItemChanged(pos);
            } else {
                orderAdapter.getDatas().remove(pos);
                orderAdapter.notifyDataSetChanged();
                if (orderAdapter.getDatas().size() == 0) {
                    mVaryViewHelper.showEmptyView();
                    orderLv.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        } else if (order_status == C.ORDER.STATUS.DEL) {
            orderAdapter.getDatas().remove(pos);
            orderAdapter.notifyDataSetChanged();
            if (orderAdapter.getDatas().size() == 0) {
                mVaryViewHelper.showEmptyView();
                orderLv.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }
}
