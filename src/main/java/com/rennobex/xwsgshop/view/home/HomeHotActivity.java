/*
 * Shows a paged two-column grid of goods whose list type comes from the Intent extra "type".
 * onRefresh and onLoadMoreItems set a flag and a page number and then call getGoodsDate.
 * getGoodsDate fetches that page and appends it to beanList, and the flags tell the callback
 * whether to clear the list first and which pull indicator to stop. VaryViewHelper switches among
 * the loading, data, empty and error views. Tapping add-to-cart on an item opens a quantity dialog
 * if the user is logged in, or opens login for a result that reloads the list on return.
 */
package com.rennobex.xwsgshop.view.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.HomeHotAdapter;
import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.bean.GoodPageListModel;
import com.rennobex.xwsgshop.dialog.NumberDialog;
import com.rennobex.xwsgshop.interfaces.OnAddCartClickListener;
import com.rennobex.xwsgshop.loading.VaryViewHelper;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;
import com.rennobex.xwsgshop.view.BaseActivity;
import com.rennobex.xwsgshop.view.LoginActivity;
import com.rennobex.xwsgshop.widget.DemoLoadMoreView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.PullToRefreshRecyclerView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.EmptyView;

public class HomeHotActivity extends BaseActivity implements PullToRefreshRecyclerView.PagingableListener,
        SwipeRefreshLayout.OnRefreshListener, OnAddCartClickListener {

    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.ptrrv)
    PullToRefreshRecyclerView mPtrrv;
    /**
     * 分页数据
     */
    private List<GoodPageListModel.DataBean.ListBean> beanList = new ArrayList<>();
    /**
     * page is zero-based and pageSize is sent as 10 with every request. In getGoodsDate, page + 1
     * is compared with the server's pageCount to detect the last page.
     */
    private int pageSize = 10, page;
    /**
     * onRefresh and onLoadMoreItems set these flags, and onNext clears them only after a non-empty
     * response.
     */
    private boolean isRereshing, isLoadMore;
    private VaryViewHelper mVaryViewHelper;
    private HomeHotAdapter homeHotAdapter;
    private NumberDialog numberDialog;
    /**
     * type defaults to 1, is replaced by the Intent extra, chooses the title, and is sent as the
     * "type" parameter.
     */
    private int type = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_hot);
        ButterKnife.bind(this);
        // type has to be read before init, because init uses it both for the title and for the
        // first request.
        type = getIntent().getIntExtra("type", 1);
        initVaryView();
        init();
    }

    private void initVaryView() {
        // The helper swaps mPtrrv with the loading, empty and error views. The refresh listener
        // retries through ErrorClickListener, and the skip listener only shows a toast.
        mVaryViewHelper = new VaryViewHelper.Builder()
                .setContext(this)
                .setDataView(mPtrrv)
                .setLoadingView(LayoutInflater.from(this).inflate(R.layout.layout_loadingview, null))
                .setEmptyView(new EmptyView.Builder().setContext(this).setType(EmptyView.TYPE_EMPTY_UPGRADE).build())
                .setErrorView(new EmptyView.Builder().setContext(this).setType(EmptyView.TYPE_EMPTY_NETWORK_FAIL).build())
                .setRefreshListener(new ErrorClickListener())
                .setSkipToDetailListener(new RefreshClickListener())
                .build();
        // The loading view stays up until the first reply or failure selects another view.
        mVaryViewHelper.showLoadingView();
    }

    private void init() {
        // Only types 1 and 2 set a title, so any other value keeps the layout's text.
        if (type == 1) {
            tvTitle.setText("热门推荐");
        } else if (type == 2) {
            tvTitle.setText("新品首发");
        }
        tvTitle.setTextColor(getResources().getColor(R.color.C3));
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        // 加载更多
        DemoLoadMoreView loadMoreView = new DemoLoadMoreView(this, mPtrrv.getRecyclerView());
        loadMoreView.setLoadmoreString(getString(R.string.demo_loadmore));
        loadMoreView.setLoadMorePadding(100);
        mPtrrv.setSwipeEnable(true);
        mPtrrv.setLayoutManager(new GridLayoutManager(this, 2));
        mPtrrv.setPagingableListener(this);
        mPtrrv.setOnRefreshListener(this);
        homeHotAdapter = new HomeHotAdapter(mPtrrv.getRecyclerView());
        homeHotAdapter.setOnAddCartClickListener(this);
        mPtrrv.setAdapter(homeHotAdapter);
        // This call starts with (true, false), and getGoodsDate repeats it with (false, false)
        // once the last page has arrived.
        mPtrrv.onFinishLoading(true, false);
        // The first load goes through the refresh path, so it requests page 0 and clears the list
        // when the reply comes.
        onRefresh();
    }

    @OnClick(R.id.btn_back)
    public void click(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMoreItems() {
        isLoadMore = true;
        // page goes up before the request, so after page 0 has loaded, this asks for page 1.
        page++;
        getGoodsDate(type);

    }

    @Override
    public void onRefresh() {
        isRereshing = true;
        // The list is not cleared here. Old items stay visible until the refreshed reply arrives
        // and onNext clears them.
        page = 0;
        getGoodsDate(type);
    }

    @Override
    public void onAddCartForHot(int position) {
        if (isLogin()) {
            // Adding to the cart needs a login. Otherwise LoginActivity opens with request 1, and
            // onActivityResult then reloads the list.
            showAddShopCartDialog(Integer.valueOf(beanList.get(position).getGoods_num()), beanList.get(position).getId(), position);
        } else {
            readyGoForResult(LoginActivity.class, 1);
        }
    }

    /**
     * Only onAddCartForHot applies to this screen, so the other two callbacks of the interface do
     * nothing.
     */
    @Override
    public void onAddCartForType(int position) {

    }

    @Override
    public void onAddCartForSearch(int position) {

    }

    private void showAddShopCartDialog(int count, String goodId, int pos) {
        // A new dialog is created on every tap. The sure button passes the dialog's chosen count
        // together with the captured goodId and row position.
        numberDialog = new NumberDialog(HomeHotActivity.this);
        numberDialog.show();
        numberDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_cancel:
                        numberDialog.dismiss();
                        break;
                    case R.id.tv_sure:
                        addShopCart(numberDialog.getCount(), goodId, pos);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void addShopCart(int count, String goodId, int pos) {
        // The quantity dialog closes first. The loading dialog is then shown and is dismissed
        // again on every path below.
        numberDialog.dismiss();
        showLoadingDialog("");
        if (isNetworkConnected(this)) {
            Map<String, String> map = new HashMap<>();
            map.put("goods_id", goodId);
            map.put("goods_num", "" + count);
            map.put("token", getToken());
            RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                    .addShopCart(getSign(map), getUserKey())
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
                                // A success updates row pos with the chosen count and the in-cart
                                // flag. It then posts a BaseEvent with code 2 through EventBusUtil.
                                BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                                Log.e("bm", "添加购物车  getInfo：    " + baseModel.getInfo());
                                // The server's info text is shown as a toast whatever the status
                                // is.
                                ToastUtils.showCustomMessage(baseModel.getInfo());
                                if (baseModel.getStatus() == C.SUCCESS) {
                                    beanList.get(pos).setGoods_num(count + "");
                                    beanList.get(pos).setIs_exists_cart(1);
                                    homeHotAdapter.setDatas(beanList);
                                    BaseEvent baseEvent = new BaseEvent();
                                    baseEvent.setCode(C.EVENTBUS_CODE.HOME_REFRESH_CARTNUM);
                                    EventBusUtil.sendEvent(baseEvent);
                                }
                            } else {
                                showServiceErrorToast();
                            }
                        }
                    });
        } else {
            dismissLoadingDialog();
            showNoNetworkToast();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 1 reloads from page 0, whatever resultCode is, so a login made
        // through LoginActivity shows up in the data.
        if (requestCode == 1) {
            onRefresh();
        }
    }

    public class ErrorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The retry reuses the current page and type and does not change either flag.
            getGoodsDate(type);
        }
    }

    public class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showToast("数据为空~~~", 0);
        }
    }

    /**
     * The type parameter hides the field of the same name, and every caller passes the field.
     */
    private void getGoodsDate(int type) {
        // 获取首页数据网络连接
        if (isNetworkConnected(this)) {
            Map<String, String> map = new HashMap<>();
            map.put("page", "" + page);
            map.put("pageSize", "" + pageSize);
            map.put("type", "" + type);
            Log.e("bm", "sign==" + getSign(map));
            RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                    .homeGoodsList(getSign(map), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            Log.e("bm", "首页列表   onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("bm", "首页列表   onError" + e.toString());
                            // A failure shows the error view and leaves both flags as they were.
                            // The next non-empty reply therefore still clears the list or
                            // completes load-more.
                            mVaryViewHelper.showErrorView();
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            dismissLoadingDialog();
                            if (!TextUtils.isEmpty(jsonStr)) {
                                // A refresh clears the accumulated items only at this point, once
                                // a reply exists, and then stops the refresh indicator.
                                if (isRereshing) {
                                    beanList.clear();
                                    mPtrrv.setOnRefreshComplete();
                                    isRereshing = false;
                                }
                                if (isLoadMore) {
                                    mPtrrv.setOnLoadMoreComplete();
                                    isLoadMore = false;
                                }
                                GoodPageListModel baseModel = getGsonData(jsonStr, GoodPageListModel.class);
                                // Any status other than SUCCESS shows the error view. On success,
                                // a null data object or an empty list shows the empty view even on
                                // a load-more page. For example, if page 3 returns no items, the
                                // whole grid is replaced by the empty view.
                                if (baseModel.getStatus() == C.SUCCESS) {
                                    mVaryViewHelper.showDataView();
                                    if (baseModel.getData() != null) {
                                        if (baseModel.getData().getList() != null && baseModel.getData().getList().size() > 0) {
                                            beanList.addAll(baseModel.getData().getList());
                                            homeHotAdapter.setDatas(beanList);
                                        } else {
                                            mVaryViewHelper.showEmptyView();
                                        }
                                    } else {
                                        mVaryViewHelper.showEmptyView();
                                    }
                                } else {
                                    mVaryViewHelper.showErrorView();
                                }
                                // This is an exact match on the last page. With pageCount 3, the
                                // reply for page 2 gives 2 + 1 == 3, and loading more is turned
                                // off.
                                if (baseModel.getData() != null && page + 1 == baseModel.getData().getPageCount()) {
                                    mPtrrv.onFinishLoading(false, false);
                                }
                            } else {
                                mVaryViewHelper.showErrorView();
                            }
                        }
                    });
        } else {
            // 无网络
            mVaryViewHelper.showErrorView();
        }
    }
}
