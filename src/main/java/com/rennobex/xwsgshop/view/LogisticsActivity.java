/*
 * Logistics screen for one order: it reads orderId from the launching Intent, requests the order's
 * tracking data once, and shows status, carrier and number labels above a list of tracking
 * entries. onCreate runs init, initLv and initData in that order, so the order id and the adapter
 * exist before the request starts. Once a request is sent, each outcome goes through setValues:
 * the reply data on success, or null for a failure status, an empty reply or an error.
 */
package com.rennobex.xwsgshop.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.LogisticsAdapter;
import com.rennobex.xwsgshop.bean.LogisticsBean;
import com.rennobex.xwsgshop.loading.VaryViewHelper;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import library.PullToRefreshRecyclerView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.EmptyView;

/**
 * Describe:物流信息界面
 */
public class LogisticsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, PullToRefreshRecyclerView.PagingableListener {

    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.tv_status)
    TextView tvStatus;
    @BindView(R.id.tv_business)
    TextView tvBusiness;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.iv)
    ImageView iv;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.logisticsLv)
    PullToRefreshRecyclerView logisticsLv;
    /**
     * Comes from the Intent extra "orderId"; if the extra is absent it is null, and that null is
     * put into the request map.
     */
    private String orderId;
    private VaryViewHelper mVaryViewHelper;
    private LogisticsAdapter logisticsAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        ButterKnife.bind(this);
        init();
        initLv();
        initData();
    }

    @OnClick({R.id.btn_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    private void init() {
        orderId =getIntent().getStringExtra("orderId");
        tvTitle.setText("物流信息");
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        tvTitle.setTextColor(getResources().getColor(R.color.C3));
    }

    private void initLv() {
        logisticsLv.setSwipeEnable(false);
        logisticsLv.setLayoutManager(new LinearLayoutManager(this));
        logisticsLv.setOnRefreshListener(this);
        logisticsLv.setPagingableListener(this);
        logisticsLv.onFinishLoading(true, false);
        // The adapter is built on the inner RecyclerView and attached before any data exists;
        // initData fills it later through setDatas.
        logisticsAdapter = new LogisticsAdapter(logisticsLv.getRecyclerView());
        logisticsLv.setAdapter(logisticsAdapter);
        // The helper wraps the list with a loading layout, a TYPE_EMPTY_UPGRADE empty view and a
        // network-failure view. ErrorClickListener is given as the refresh listener and
        // RefreshClickListener as the skip-to-detail listener.
        mVaryViewHelper = new VaryViewHelper.Builder()
                .setContext(this)
                .setDataView(findViewById(R.id.logisticsLv))
                .setLoadingView(LayoutInflater.from(this).inflate(R.layout.layout_loadingview, null))
                .setEmptyView(new EmptyView.Builder()
                        .setContext(this)
                        .setType(EmptyView.TYPE_EMPTY_UPGRADE)
                        .setTile1("空空如也~")
                        .build())
                .setErrorView(new EmptyView.Builder()
                        .setContext(this)
                        .setType(EmptyView.TYPE_EMPTY_NETWORK_FAIL)
                        .build())
                .setRefreshListener(new ErrorClickListener())
                .setSkipToDetailListener(new RefreshClickListener())
                .build();
    }

    private void initData() {
        // With no network only a toast is shown; no request is made and setValues is not called.
        if (!isNetworkConnected(this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
        } else {
            // The dialog is dismissed on any answer; a failed request also fills the labels empty
            // and shows the service-error toast, as an empty answer does.
            showLoadingDialog("");
            Map<String, String> treeMap = new HashMap<>();
            // The map carries the order id and the user token and is signed by getSign before the
            // call.
            treeMap.put("id", orderId);
            treeMap.put("token", getToken());
            RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).getOrderLogistics(getSign(treeMap), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            setValues(null);
                            showServiceErrorToast();
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            dismissLoadingDialog();
                            if (!TextUtils.isEmpty(jsonStr)) {
                                LogisticsBean logisticsBean = getGsonData(jsonStr, LogisticsBean.class);
                                Log.e("bm", "物流信息getInfo：    " + logisticsBean.getInfo());
                                // On success the labels come from the data. The list is replaced
                                // only when express_list is non-null and non-empty, so an empty
                                // list leaves the adapter unchanged.
                                if (logisticsBean.getStatus() == C.SUCCESS) {
                                    setValues(logisticsBean.getData());
                                    if (logisticsBean.getData().getExpress_list() != null && logisticsBean.getData().getExpress_list().size() > 0) {
                                        logisticsAdapter.setDatas(logisticsBean.getData().getExpress_list());
                                    }
                                } else {
                                    // A non-success status clears the labels and shows the
                                    // server's info text instead of the generic service-error
                                    // toast.
                                    setValues(null);
                                    ToastUtils.showCustomMessage(logisticsBean.getInfo());
                                }
                            } else {
                                setValues(null);
                                showServiceErrorToast();
                            }
                        }
                    });
        }
    }

    /**
     * Each label is formatted through a string resource with one argument. Null data passes an
     * empty string, so the status label, for example, shows the logistics_status text with nothing
     * filled in.
     */
    private void setValues(LogisticsBean.DataBean data) {
        if (data != null) {
            tvStatus.setText(getString(R.string.logistics_status, data.getExpress_status()));
            tvBusiness.setText(getString(R.string.dc_business, data.getExpress_name()));
            tvNum.setText(getString(R.string.dc_business, data.getExpress_no()));
        } else {
            tvStatus.setText(getString(R.string.logistics_status, ""));
            tvBusiness.setText(getString(R.string.dc_business, ""));
            tvNum.setText(getString(R.string.dc_business, ""));
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMoreItems() {

    }

    public class ErrorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    public class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
}
