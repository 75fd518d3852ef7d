/*
 * Searches the user's orders by keyword and shows the results in a paged pull-to-refresh list.
 * Until a search runs, keywords saved earlier in a local SQLite table are shown as a grid. A
 * keyword comes from the text box or a tapped history item and is kept in the shared field search.
 * onRefresh or onLoadMoreItems then set page and isRefresh before initData sends a signed request,
 * and the response callback reads isRefresh to decide whether to replace or append rows. Order row
 * buttons go through a confirm dialog and a signed request, and run the search again on success.
 */
package com.rennobex.xwsgshop.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.OrderAdapter;
import com.rennobex.xwsgshop.adapter.SearchHistoryGvAdapter;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.bean.OrderBean;
import com.rennobex.xwsgshop.bean.SearchHistoryModel;
import com.rennobex.xwsgshop.db.MySQLiteUtils;
import com.rennobex.xwsgshop.dialog.TwoBtnDialog;
import com.rennobex.xwsgshop.fragment.OrderTypeFragment;
import com.rennobex.xwsgshop.loading.VaryViewHelper;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.PullToRefreshRecyclerView;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.RecycleViewDivider;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.widget.ClearableEditText;
import calvaren.risoo2018.com.common.view.widget.EmptyView;

/**
 * 搜索订单界面
 */

public class SearchOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, PullToRefreshRecyclerView.PagingableListener {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.layout_clear)
    LinearLayout layoutClear;
    @BindView(R.id.layout_search_history)
    LinearLayout layoutSearchHistory;
    @BindView(R.id.gv_search_history)
    GridView gvSearchHistory;
    @BindView(R.id.etSearch)
    ClearableEditText etSearch;
    @BindView(R.id.recycler_view)
    PullToRefreshRecyclerView recyclerView;

    /**
     * Switches the list area between the loading, data, empty and error views. It is built at the
     * end of init, after the listeners that call it are attached.
     */
    private VaryViewHelper mVaryViewHelper;
    private OrderAdapter orderAdapter;
    private List<BaseModel> historyData = new ArrayList<>();
    private MySQLiteUtils sqLiteUtils;
    private SearchHistoryGvAdapter historyGvAdapter;
    /**
     * Zero-based page index sent to the server. onRefresh resets it to 0 and onLoadMoreItems adds
     * one; a load-more that fails for lack of network or with a request error steps it back one.
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * True while a first-page load is pending. The callbacks use it to choose between replacing
     * rows and ending the refresh spinner, or appending rows and ending the load-more spinner.
     */
    private boolean isRefresh = false;
    /**
     * Keyword of the current search, shared by both triggers and reused for every page, so later
     * pages query the same text.
     */
    private String search;
    /**
     * The grid's item click reads position i from this list, so it must hold the same entries in
     * the same order as those given to the grid adapter.
     */
    private List<SearchHistoryModel.DataBean> historyList = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        ButterKnife.bind(this);
        sqLiteUtils = new MySQLiteUtils(this);
        init();
    }

    private void init() {
        historyGvAdapter = new SearchHistoryGvAdapter(this);
        gvSearchHistory.setAdapter(historyGvAdapter);
        // Each row's "name" column becomes one history entry, in the order the cursor returns
        // them. The cursor is closed after the loop.
        Cursor cursor = sqLiteUtils.queryOrdersSearchHistory();
        historyList.clear();
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            SearchHistoryModel.DataBean history = new SearchHistoryModel.DataBean();
            history.setName(name);
            historyList.add(history);
        }
        cursor.close();
        // With no saved keywords, both the history panel and the result list are hidden until the
        // first search. initData makes the list visible again.
        if (historyList != null && historyList.size() > 0) {
            historyGvAdapter.setDatas(historyList);
        } else {
            layoutSearchHistory.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }

        gvSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (isNetworkConnected(SearchOrderActivity.this)) {
                    // The tapped keyword is copied into the text box and into search, then loaded
                    // as page 0. Unlike the search button, this path does not write the keyword to
                    // history again.
                    search = historyList.get(i).getName();
                    etSearch.setText(search);
                    onRefresh();
                } else {
                    mVaryViewHelper.showErrorView();
                }
            }
        });

        recyclerView.setSwipeEnable(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setOnRefreshListener(this);
        recyclerView.setPagingableListener(this);
        recyclerView.onFinishLoading(true, false);
        recyclerView.getRecyclerView().addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 15, getResources().getColor(R.color.C7)));
        orderAdapter = new OrderAdapter(recyclerView.getRecyclerView());
        recyclerView.setAdapter(orderAdapter);
        orderAdapter.setOrderClickListener(orderClickListener);

        mVaryViewHelper = new VaryViewHelper.Builder()
                .setContext(this)
                .setDataView(findViewById(R.id.recycler_view))//设置需要包裹的数据视图
                .setLoadingView(LayoutInflater.from(this).inflate(R.layout.layout_loadingview, null))//设置加载中的布局视图
                .setEmptyView(new EmptyView.Builder()
                        .setContext(this)
                        .setType(EmptyView.TYPE_EMPTY_UPGRADE)
                        .setImageView(R.mipmap.empty_order)
                        .setTile1("您还没有订单")
                        .build())
                .setErrorView(new EmptyView.Builder()
                        .setContext(this)
                        .setType(EmptyView.TYPE_EMPTY_NETWORK_FAIL)
                        .build())
                .setRefreshListener(new ErrorClickListener())
                .setSkipToDetailListener(new RefreshClickListener())
                .build();
    }

    @OnClick({R.id.iv_back, R.id.tv_search, R.id.layout_clear})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.layout_clear://清空历史
                // Deletes the stored keywords and hides the panel, while historyList and the grid
                // adapter keep their in-memory entries.
                sqLiteUtils.deleteOrderSearchHistory();
                layoutSearchHistory.setVisibility(View.GONE);
                break;
            case R.id.tv_search://搜索
                // Trimmed, so whitespace-only input counts as empty and shows the toast instead of
                // searching.
                search = etSearch.getText().toString().trim();
                if (TextUtils.isEmpty(search)) {
                    showToast("请输入搜索的商品", Toast.LENGTH_SHORT);
                } else {
                    // A non-empty keyword is saved to history before the request is sent.
                    sqLiteUtils.addOrderSearchHistoryRecordToDB(search);
                    mVaryViewHelper.showLoadingView();
                    onRefresh();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        // Going back to page 0 with isRefresh set makes the response replace the adapter's rows
        // instead of appending to them.
        page = 0;
        initData(search);
    }

    @Override
    public void onLoadMoreItems() {
        isRefresh = false;
        // The page is advanced before the request. If it fails for no network or in onError, it is
        // stepped back, so the next attempt asks for the same page.
        page++;
        initData(search);
    }

    private void initData(String serach) {
        // Any search hides the history panel and shows the list, including when init hid the list
        // because history was empty.
        layoutSearchHistory.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Without a network no request is made. The spinner of whichever gesture started the load
        // is stopped, and a load-more also rolls page back.
        if (!isNetworkConnected(SearchOrderActivity.this)) {
            //没有网络
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
            mVaryViewHelper.showErrorView();
            if (isRefresh) {
                recyclerView.setOnRefreshComplete();
            } else {
                page--;
                recyclerView.setOnLoadMoreComplete();
            }
        } else {
            hideKeyboard();
            mVaryViewHelper.showLoadingView();
            // The whole map (token, an empty status, the keyword, page and pageSize) is passed
            // through getSign and sent with the user key. For example, a refresh followed by three
            // load-mores sends page "3" and pageSize "10".
            Map<String, String> map = new HashMap<>();
            map.put("token", getToken());
            map.put("status", "");
            map.put("search", serach);
            map.put("page", page + "");
            map.put("pageSize", pageSize + "");
            Log.e("bm", "sign==" + getSign(map));
            RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                    .getOrderList(getSign(map), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            showServiceErrorToast();
                            mVaryViewHelper.showErrorView();
                            recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
                            if (isRefresh) {
                                recyclerView.setOnRefreshComplete();
                            } else {
                                page--;
                                recyclerView.setOnLoadMoreComplete();
                            }
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            if (!TextUtils.isEmpty(jsonStr)) {
                                OrderBean orderBean = getGsonData(jsonStr, OrderBean.class);
                                // Any status other than C.SUCCESS shows the server's info text and
                                // the error view, with no rollback of page.
                                if (orderBean.getStatus() == C.SUCCESS) {
                                    mVaryViewHelper.showDataView();
                                    recyclerView.setBackgroundColor(getResources().getColor(R.color.C7));
                                    if (isRefresh) {
                                        // On a refresh, a non-empty list replaces the rows. A null
                                        // or empty list shows the empty view on a white
                                        // background, overriding the data view shown just above.
                                        if (orderBean.getData().getList() != null && orderBean.getData().getList().size() > 0) {//有数据
                                            orderAdapter.setDatas(orderBean.getData().getList());
                                        } else {//无数据
                                            mVaryViewHelper.showEmptyView();
                                            recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
                                        }
                                        isRefresh = false;
                                        recyclerView.setOnRefreshComplete();
                                    } else {
                                        // A load-more appends the page's list to the existing
                                        // rows.
                                        orderAdapter.addMoreDatas(orderBean.getData().getList());
                                        recyclerView.setOnLoadMoreComplete();
                                    }
                                } else {
                                    ToastUtils.showCustomMessage(orderBean.getInfo());
                                    mVaryViewHelper.showErrorView();
                                    recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
                                    if (isRefresh) {
                                        recyclerView.setOnRefreshComplete();
                                    } else {
                                        recyclerView.setOnLoadMoreComplete();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The row buttons that change an order, as in the order list: each asks first, then sends the
     * row's order to the server and runs the search again.
     */
    private OrderTypeFragment.OnOrderClickListener orderClickListener = new OrderTypeFragment.OnOrderClickListener() {
        @Override
        public void delete(int pos) {
            // Each button passes its confirm question, its success toast and its request. The
            // request is built when the button is tapped but is only subscribed in changeOrder
            // after the user confirms.
            changeOrder("确定删除该订单?", "删除成功", api().deleteOrder(getSign(orderMap(pos)), getUserKey()));
        }

        @Override
        public void cancel(int pos) {
            changeOrder("是否取消该订单?", "取消订单", api().cancelOrder(getSign(orderMap(pos)), getUserKey()));
        }

        @Override
        public void afrim(int pos) {
            changeOrder("是否确认收货?", "确认收货成功", api().confrimOrder(getSign(orderMap(pos)), getUserKey()));
        }
    };

    /**
     * Builds a Retrofit client for ApiClient on the app's base URL; each order action calls this
     * anew.
     */
    private ApiClient api() {
        return RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class);
    }

    private Map<String, String> orderMap(int pos) {
        Map<String, String> map = new HashMap<>();
        // pos indexes the adapter's current rows. The row's order id and the token are the only
        // fields signed for the delete, cancel and confirm requests.
        map.put("id", orderAdapter.getDatas().get(pos).getId());
        map.put("token", getToken());
        return map;
    }

    /**
     * Shows the confirm dialog, which is dismissed on any button. Only tv_right subscribes to the
     * request. On SUCCESS the success text is toasted and onRefresh reloads the current keyword
     * from page 0. On FAIL the server's info is shown, and any other status shows nothing.
     */
    private void changeOrder(String question, final String success, final Observable<String> request) {
        final TwoBtnDialog dialog = new TwoBtnDialog(this);
        dialog.setContent(question);
        dialog.show();
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() != R.id.tv_right) {
                    return;
                }
                request.subscribeOn(Schedulers.io())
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
                                if (TextUtils.isEmpty(jsonStr)) {
                                    showServiceErrorToast();
                                    return;
                                }
                                BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                                if (baseModel.getStatus() == C.SUCCESS) {
                                    ToastUtils.showCustomMessage(success);
                                    onRefresh();
                                } else if (baseModel.getStatus() == C.FAIL) {
                                    ToastUtils.showCustomMessage(baseModel.getInfo());
                                }
                            }
                        });
            }
        });
    }

    /**
     * Hides the soft keyboard only when the input method is active and the focused view has a
     * window token, so no null focus or token is used.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public class RefreshClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

        }
    }

    public class ErrorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

        }
    }

}
