/*
 * Searches goods by name and shows the results in a two-column grid that pages forward ten items
 * at a time, with pull-to-refresh, above a grid of past search terms read from a local SQLite
 * store. A search starts from the search button, a history item or the error view. Each of these
 * goes through onRefresh, which resets page and list before getSearchDatas fetches, while
 * onLoadMoreItems advances page for the next request. The isRereshing and isLoadMore flags record
 * which indicator a response must end, and searchList is the shared list that responses fill and
 * the adapter shows. Tapping add-to-cart on a result opens a quantity dialog, posts the item to
 * the cart and updates the shown item in place.
 */
package com.rennobex.xwsgshop.view;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.SearchGoodAdapter;
import com.rennobex.xwsgshop.adapter.SearchHistoryGvAdapter;
import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.bean.GoodPageListModel;
import com.rennobex.xwsgshop.bean.SearchHistoryModel;
import com.rennobex.xwsgshop.db.MySQLiteUtils;
import com.rennobex.xwsgshop.dialog.NumberDialog;
import com.rennobex.xwsgshop.interfaces.OnAddCartClickListener;
import com.rennobex.xwsgshop.loading.VaryViewHelper;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;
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
import calvaren.risoo2018.com.common.view.widget.ClearableEditText;
import calvaren.risoo2018.com.common.view.widget.EmptyView;

public class SearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, PullToRefreshRecyclerView.PagingableListener, OnAddCartClickListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.etSearch)
    ClearableEditText etSearch;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.gv_search_history)
    GridView gvSearchHistory;
    @BindView(R.id.layout_clear)
    LinearLayout layoutClear;
    @BindView(R.id.layout_search_history)
    LinearLayout layoutSearchHistory;
    @BindView(R.id.recycler_view)
    PullToRefreshRecyclerView mPtrrv;
    @BindView(R.id.frameLayout_p)
    LinearLayout frameLayoutP;

    /**
     * Zero-based index sent as "page". onRefresh sets it to 0, onLoadMoreItems raises it, and
     * endFailedLoad lowers it after a failed load-more.
     */
    private int page;  //当前页数
    private boolean isLoadMore;//是否是加载更多
    /**
     * Set by onRefresh and cleared when a response or error ends the pull-to-refresh indicator.
     */
    private boolean isRereshing;
    private VaryViewHelper mVaryViewHelper;
    private String search;//搜索名
    /**
     * Every loaded result in display order. A refresh clears it, and each successful page is
     * appended before the whole list is handed to the adapter again. Adapter positions index into
     * it.
     */
    private List<GoodPageListModel.DataBean.ListBean> searchList = new ArrayList<>();
    /**
     * Terms read from the database in init; gvSearchHistory's click positions index into it.
     */
    private List<SearchHistoryModel.DataBean> historyList = new ArrayList<>();
    private SearchGoodAdapter searchGoodAdapter;
    private SearchHistoryGvAdapter historyGvAdapter;
    private MySQLiteUtils sqLiteUtils;
    private NumberDialog numberDialog;//添加购物车dialog


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        initVaryView();
        sqLiteUtils = new MySQLiteUtils(this);
        initSearchList();
        init();
    }

    /**
     * Builds the helper that swaps frameLayoutP with a loading view, an empty view of the
     * no-search type or an error view of the network-failure type. Tapping the error view runs
     * onRefresh with the current search term.
     */
    private void initVaryView() {
        mVaryViewHelper = new VaryViewHelper.Builder()
                .setContext(this)
                .setDataView(frameLayoutP)//这个view是你的正常布局
                .setLoadingView(LayoutInflater.from(this).inflate(R.layout.layout_loadingview, null))
                .setEmptyView(new EmptyView.Builder()
                        .setContext(this)
                        .setType(EmptyView.TYPE_EMPTY_NO_SEARCH).build())
                .setErrorView(new EmptyView.Builder()
                        .setContext(this)
                        .setType(EmptyView.TYPE_EMPTY_NETWORK_FAIL).build())
                .setRefreshListener(new ErrorClickListener())//这里是重新布局的点击事件，非必写
                .build();
    }

    @Override
    public void onAddCartForHot(int position) {

    }

    @Override
    public void onAddCartForType(int position) {

    }


    /**
     * A guest is sent to LoginActivity for a result with request code 1 instead of seeing the
     * dialog. A logged-in user gets the quantity dialog for the item at position.
     */
    @Override
    public void onAddCartForSearch(int position) {
        if (isLogin()) {
            showAddShopCartDialog(searchList.get(position).getId(), position);
        } else readyGoForResult(LoginActivity.class, 1);
    }

    /**
     * 添加购物车
     */
    private void showAddShopCartDialog(final String goodId, final int pos) {
        // Creates and shows a new NumberDialog for each tap. Cancel only dismisses it; confirm
        // passes the dialog's count, the good id and its list position to addShopCart, which
        // dismisses it.
        numberDialog = new NumberDialog(this);
        numberDialog.show();

        numberDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.tv_cancel:

                        numberDialog.dismiss();
                        break;
                    case R.id.tv_sure:

                        addShopCart(numberDialog.getCount(), goodId, pos);
                        break;
                }
            }
        });


    }

    /**
     * 添加购物车
     */
    private void addShopCart(final int count, final String goodId, final int pos) {
        // Dismisses the dialog and shows the loading dialog before the network check, so both
        // branches must dismiss the loading dialog again. Sends the goods id, the quantity as a
        // string and the login token, signed through getSign.
        numberDialog.dismiss();
        showLoadingDialog("");
        if (isNetworkConnected(SearchActivity.this)) {

            Map<String, String> map = new HashMap<>();
            map.put("goods_id", goodId);
            map.put("goods_num", "" + count);
            map.put("token", getToken());
            RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).addShopCart(getSign(map), getUserKey())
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
                                ToastUtils.showCustomMessage(baseModel.getInfo());
                                // On success, copies the chosen count and the in-cart flag into the
                                // shown item, so the grid reflects the cart without refetching. An
                                // event with code 2 is then broadcast to subscribers.
                                if (baseModel.getStatus() == C.SUCCESS) {
                                    searchList.get(pos).setGoods_num("" + count);
                                    searchList.get(pos).setIs_exists_cart(1);
                                    searchGoodAdapter.setDatas(searchList);
                                    BaseEvent baseEvent = new BaseEvent();
                                    baseEvent.setCode(C.EVENTBUS_CODE.HOME_REFRESH_CARTNUM);
                                    EventBusUtil.sendEvent(baseEvent);
                                }

                            } else {
                                // An empty body counts as a server error, and searchList is left
                                // unchanged.
                                showServiceErrorToast();
                            }
                        }
                    });
        } else {
            dismissLoadingDialog();
            showNoNetworkToast();
        }
    }

    /**
     * Sets up the result list as a two-column grid with a load-more footer and wires paging and
     * pull-to-refresh back to this activity. Add-to-cart taps from the adapter go to
     * onAddCartForSearch. It passes true to onFinishLoading here; getSearchDatas passes false once
     * the last page has arrived.
     */
    private void initSearchList() {
        mPtrrv.setSwipeEnable(true);
        mPtrrv.setLayoutManager(new GridLayoutManager(this, 2));
        mPtrrv.setPagingableListener(this);//加载更多
        mPtrrv.setLoadMoreFooter(new DemoLoadMoreView(this, mPtrrv.getRecyclerView()));
        mPtrrv.setOnRefreshListener(this);//下拉刷新
        searchGoodAdapter = new SearchGoodAdapter(mPtrrv.getRecyclerView());
        mPtrrv.setAdapter(searchGoodAdapter);//设置适配器
        searchGoodAdapter.setOnAddCartClickListener(this);
        mPtrrv.onFinishLoading(true, false);

    }

    /**
     * Loads saved terms from the "name" column of the history cursor and closes the cursor once
     * read. With no saved terms, both the history block and the result list are hidden until a
     * search is made.
     */
    private void init() {
        historyGvAdapter = new SearchHistoryGvAdapter(this);
        gvSearchHistory.setAdapter(historyGvAdapter);
        Cursor cursor = sqLiteUtils.queryGoodsSearchHistory();
        historyList.clear();
        while (cursor.moveToNext()) {//假如当前有一个next可以跳
            String name = cursor.getString(cursor.getColumnIndex("name"));
            SearchHistoryModel.DataBean history = new SearchHistoryModel.DataBean();
            history.setName(name);
            historyList.add(history);

        }
        cursor.close();//关闭游标,防止内存泄漏
        if (historyList != null && historyList.size() > 0) {
            historyGvAdapter.setDatas(historyList);

        } else {
            layoutSearchHistory.setVisibility(View.GONE);
            mPtrrv.setVisibility(View.GONE);
        }

        gvSearchHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A history tap copies the term into the search box and starts a fresh search.
                // Unlike the search button, it neither stores the term again nor shows the loading
                // view. Without a network it shows the error view, whose tap runs onRefresh.
                if (isNetworkConnected(SearchActivity.this)) {
                    search = historyList.get(position).getName();
                    etSearch.setText(search);
                    onRefresh();
                } else {
                    mVaryViewHelper.showErrorView();
                }

            }
        });

    }

    @OnClick({R.id.iv_back, R.id.tv_search, R.id.layout_clear})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            // Deletes the stored terms and hides the history block.
            case R.id.layout_clear:
                sqLiteUtils.deleteGoodSearchHistory();
                layoutSearchHistory.setVisibility(View.GONE);

                break;
            case R.id.tv_search:
                // The term is trimmed, so input of only spaces counts as empty. A non-empty term
                // is saved to the history store before the loading view is shown and page 0 is
                // requested.
                search = etSearch.getText().toString().trim();
                if (TextUtils.isEmpty(search)) {
                    showToast("请输入搜索的商品", 0);
                    return;
                }
                sqLiteUtils.addGoodSearchHistoryRecordToDB(search);
                mVaryViewHelper.showLoadingView();
                onRefresh();


                break;

        }

    }


    /**
     * Starts a search from page 0. It clears searchList and hands the empty list to the adapter at
     * once so old results vanish, then fetches. The flag makes the response end the refresh
     * indicator.
     */
    @Override
    public void onRefresh() {
        Log.e("bm", "刷新----");
        isRereshing = true;
        page = 0;
        searchList.clear();
        searchGoodAdapter.setDatas(searchList);
        getSearchDatas();
    }

    /**
     * The page is advanced before the request, so the next call asks for the following page; a
     * failed request puts it back.
     */
    @Override
    public void onLoadMoreItems() {
        isLoadMore = true;
        page++;
        getSearchDatas();
    }

    /**
     * Requests the current page of ten for search, signed through getSign, with the loading dialog
     * up until a response or error arrives. A body that parses to a success status ends whichever
     * indicator is pending, appends the page and shows the data view. An empty page shows the
     * empty view instead.
     */
    protected void getSearchDatas() {
        if (isNetworkConnected(this)) {
            showLoadingDialog("搜索中…");
            Map<String, String> map = new HashMap<>();
            map.put("search", search);
            map.put("page", "" + page);
            map.put("pageSize", "10");
            RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).searchGood(getSign(map), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            endFailedLoad();
                            mVaryViewHelper.showErrorView();
                            showServiceErrorToast();
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            dismissLoadingDialog();
                            if (!TextUtils.isEmpty(jsonStr)) {
                                // Any non-empty body hides the history block and shows the list
                                // before the status is checked.
                                layoutSearchHistory.setVisibility(View.GONE);
                                mPtrrv.setVisibility(View.VISIBLE);
                                GoodPageListModel baseModel = getGsonData(jsonStr, GoodPageListModel.class);
                                if (baseModel.getStatus() == C.SUCCESS) {
                                    // A refresh clears the list again here, so the response
                                    // replaces the results rather than adding to whatever the list
                                    // held when the request left.
                                    if (isRereshing) {
                                        searchList.clear();
                                        mPtrrv.setOnRefreshComplete();
                                        isRereshing = false;
                                    }
                                    if (isLoadMore) {
                                        mPtrrv.setOnLoadMoreComplete();
                                        isLoadMore = false;

                                    }
                                    if (baseModel.getData() != null && baseModel.getData().getList().size() > 0) {
                                        searchList.addAll(baseModel.getData().getList());
                                        searchGoodAdapter.setDatas(searchList);
                                        mVaryViewHelper.showDataView();
                                        mPtrrv.setVisibility(View.VISIBLE);
                                        layoutSearchHistory.setVisibility(View.GONE);

                                    } else {
                                        mPtrrv.setVisibility(View.GONE);
                                        mVaryViewHelper.showEmptyView();

                                    }
                                    // page is zero-based and getPageCount is a count, so the last
                                    // page is the one where page + 1 equals it. Example: with a
                                    // page count of 3, pages 0, 1 and 2 load; on page 2 the check
                                    // 2 + 1 == 3 passes and onFinishLoading is called with false.
                                    if (baseModel.getData() != null && page + 1 == baseModel.getData().getPageCount()) {
                                        mPtrrv.onFinishLoading(false, false);
                                    }

                                } else {
                                    // Any other status ends the indicator, puts back the page of a
                                    // load-more, shows the error view and the server's info text.
                                    endFailedLoad();
                                    mVaryViewHelper.showErrorView();
                                    ToastUtils.showCustomMessage(baseModel.getInfo());
                                }
                            } else {
                                mVaryViewHelper.showEmptyView();
                            }
                        }
                    });
        } else {
            // Without a network no request is sent and the error view is shown.
            mVaryViewHelper.showErrorView();
        }
    }

    /**
     * Ends the indicator of a search that brought no page, and puts back the page of a load-more.
     */
    private void endFailedLoad() {
        if (isRereshing) {
            mPtrrv.setOnRefreshComplete();
            isRereshing = false;
        }
        if (isLoadMore) {
            mPtrrv.setOnLoadMoreComplete();
            isLoadMore = false;
            // Example: a load-more moves page from 1 to 2. If that request fails, this sets it
            // back to 1, so the next load-more asks for page 2 again.
            page--;
        }
    }

    /**
     * Refresh listener for the error view built in initVaryView. It reruns the last search term
     * from page 0.
     */
    public class ErrorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onRefresh();
        }
    }
}
