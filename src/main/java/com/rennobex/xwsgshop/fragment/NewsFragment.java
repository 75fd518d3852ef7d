/*
 * Shows a paged news list under an image carousel header, with pull-to-refresh and load-more. init
 * builds the list, adapter and header, then calls onRefresh. onRefresh and onLoadMoreItems set the
 * shared page and isRefresh fields before calling initData, and the request callbacks read those
 * fields to choose between replacing and appending rows and between finishing the refresh or the
 * load-more indicator. Each initData call also reloads the carousel, and tapping a row opens a web
 * page for that news item's id.
 */
package com.rennobex.xwsgshop.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.NewsAdapter;
import com.rennobex.xwsgshop.bean.BannerListModel;
import com.rennobex.xwsgshop.bean.NewsModel;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;
import com.rennobex.xwsgshop.view.WebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.PullToRefreshRecyclerView;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.GlideUtils;
import calvaren.risoo2018.com.common.utils.RecycleViewDivider;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.core.OnRVItemClickListener;
import calvaren.risoo2018.com.common.view.widget.Banner;
import calvaren.risoo2018.com.common.view.widget.jazzyviewpager.JazzyViewPager;

public class NewsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, PullToRefreshRecyclerView.PagingableListener {
    @BindView(R.id.recycler_view)
    PullToRefreshRecyclerView mPtrrv;
    @BindView(R.id.iv_return_top)
    ImageView ivReturnTop;
    Unbinder unbinder;
    /**
     * Zero-based page index sent to the server. onRefresh resets it to 0, load-more increments it
     * before the request, and the offline and error paths step it back.
     */
    private int page = 0;
    /**
     * Rows requested per page, sent as the string "10".
     */
    private int pageSize = 10;
    /**
     * True while a refresh is in flight; it decides whether results replace or append rows and
     * which indicator is finished.
     */
    private boolean isRefresh = false;
    private View view_header;
    private Banner newsBanner;
    private NewsAdapter newsAdapter;

    @Override
    protected int getContentView() {
        return R.layout.fragment_news;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    protected void init(View view) {
        super.init(view);
        // Order matters here: addHeader uses newsAdapter, so the adapter must be created first,
        // and onRefresh runs last so the first request finds the list fully wired.
        mPtrrv.setSwipeEnable(true);
        mPtrrv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPtrrv.setOnRefreshListener(this);
        mPtrrv.setPagingableListener(this);
        mPtrrv.onFinishLoading(true, false);
        // Draws a vertical-list divider 1 thick in color C7 between rows.
        mPtrrv.getRecyclerView().addItemDecoration(new RecycleViewDivider(
                getActivity(), LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.C7)));
        newsAdapter = new NewsAdapter(mPtrrv.getRecyclerView());
        mPtrrv.setAdapter(newsAdapter);
        newsAdapter.setOnRVItemClickListener(new OnRVItemClickListener() {
            // Worked example: tapping the first news row arrives as position 1 and reads
            // getDatas().get(0), whose id is appended to the news-detail URL.
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", C.WEBVIEW.TYPE_NEWS);
                // position - 1 skips the header row
                bundle.putString("url", UrlHelper.HTTP_URL + "/v1/h5/news-detail" +
                        "?id=" + newsAdapter.getDatas().get(position - 1).getId());
                readyGo(WebViewActivity.class, bundle);
            }
        });
        addHeader();
        onRefresh();
    }

    private void addHeader() {
        // Inflated with no parent, so the header is attached only through the adapter's header
        // slot. newsBanner is kept for loadZoomView to fill later.
        view_header = LayoutInflater.from(getActivity()).inflate(R.layout.item_news_header, null);
        newsBanner = view_header.findViewById(R.id.news_banner);
        newsAdapter.setHeaderView(view_header);
    }

    /**
     * Configures the carousel for auto-play and looping with a delay value of 3000, then hands it
     * the image URLs in the order they were received.
     */
    private void loadZoomView(List<String> bannerUrl) {
        //轮播图
        newsBanner.setBannerStyle(1);
        newsBanner.setIndicatorGravity(Banner.CENTER);//设置指示器的位置
        newsBanner.isAutoPlay(true);//设置自动轮播
        newsBanner.isCirculation(true);//设置是否循环加载
        newsBanner.setDelayTime(3000);//设置轮播时间
        // Comes after the earlier setIndicatorGravity(Banner.CENTER) call, so this is the last
        // gravity value set.
        newsBanner.setIndicatorGravity(Gravity.BOTTOM);
        newsBanner.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        newsBanner.setImages(bannerUrl, ImageView.ScaleType.FIT_XY, new Banner.OnLoadImageListener() {
            @Override
            public void OnLoadImage(ImageView view, Object url) {
                GlideUtils.imageLoader(getActivity(), (String) url, view, R.mipmap.loading_home_banner, R.mipmap.loading_home_banner);
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 0, so a pull after pages 0 to 3 have loaded asks for
        // page 0 again and replaces the list.
        isRefresh = true;
        page = 0;
        initData();
    }

    @Override
    public void onLoadMoreItems() {
        // The page is advanced before the request. If the device is offline or the request errors,
        // initData subtracts 1 again, so page 2 becomes 3 and then falls back to 2 for the next
        // attempt.
        page += 1;
        isRefresh = false;
        initData();
    }

    private void loadBanners() {
        Map<String, String> map = new HashMap<>();
        // Asks for up to 100 carousel entries. Failures are only logged and leave the current
        // carousel untouched.
        map.put("limit", "100");
        Log.e("bm", "sign==" + getSign(map));
        subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                .getNewsBanner(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "轮播图列表   onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("bm", "轮播图列表   onError" + e.toString());
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        if (!TextUtils.isEmpty(jsonStr)) {
                            BannerListModel baseModel = getGsonData(jsonStr, BannerListModel.class);
                            Log.e("bm", "轮播图列表getInfo：    " + baseModel.getInfo());
                            if (baseModel.getStatus() == C.SUCCESS) {
                                // An empty or missing list skips loadZoomView and keeps whatever
                                // images the carousel already had; otherwise each entry's
                                // thumbnail URL is collected in order.
                                if (null != baseModel.getData() && baseModel.getData().size() > 0) {
                                    List<String> url_list = new ArrayList<>();
                                    for (int i = 0; i < baseModel.getData().size(); i++) {
                                        url_list.add(baseModel.getData().get(i).getThum());
                                    }
                                    loadZoomView(url_list);
                                }
                            }
                        }
                    }
                }));
    }

    private void initData() {
        // The carousel is reloaded on every call, for refresh and load-more alike, and before the
        // network check.
        loadBanners();
        // Offline, a toast is shown, no list request is made and the refresh or load-more ends
        // with the page put back.
        if (!isNetworkConnected(getActivity())) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
            if (isRefresh) {
                mPtrrv.setOnRefreshComplete();
            } else {
                page -= 1;
                mPtrrv.setOnLoadMoreComplete();
            }
        } else {
            // The loading dialog shown here is closed in onNext or onError, not in onCompleted.
            showLoadingDialog("");
            Map<String, String> map = new HashMap<>();
            map.put("page", page + "");
            map.put("pageSize", pageSize + "");
            Log.e("pageSize", pageSize + "");
            subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                    .getNewsList(getSign(map), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            Log.e("bm", "商品详情   onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the dialog is closed, a service-error toast is shown and
                            // the matching indicator is finished; a failed load-more also steps
                            // page back.
                            Log.e("bm", "商品详情   onError" + e.toString());
                            dismissLoadingDialog();
                            showServiceErrorToast();
                            if (isRefresh) {
                                mPtrrv.setOnRefreshComplete();
                            } else {
                                page -= 1;
                                mPtrrv.setOnLoadMoreComplete();
                            }
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            dismissLoadingDialog();
                            if (!TextUtils.isEmpty(jsonStr)) {
                                NewsModel newsModel = getGsonData(jsonStr, NewsModel.class);
                                if (newsModel.getStatus() == C.SUCCESS) {
                                    // A successful reply sets the list background to C7; the white
                                    // background set below marks an empty or failed result.
                                    mPtrrv.setBackgroundColor(getResources().getColor(R.color.C7));
                                    if (isRefresh) {
                                        // On refresh, a non-empty list replaces all rows, while an
                                        // empty or null list clears them. isRefresh is reset so
                                        // that a later load-more appends.
                                        if (null != newsModel.getData().getList() && newsModel.getData().getList().size() > 0) {
                                            newsAdapter.setDatas(newsModel.getData().getList());
                                        } else {
                                            newsAdapter.clear();
                                            mPtrrv.setBackgroundColor(getResources().getColor(R.color.white));
                                        }
                                        isRefresh = false;
                                        mPtrrv.setOnRefreshComplete();
                                    } else {
                                        // Load-more appends this page's rows after those already
                                        // shown.
                                        newsAdapter.addMoreDatas(newsModel.getData().getList());
                                        mPtrrv.setOnLoadMoreComplete();
                                    }
                                } else {
                                    // A non-success status shows the server's info text and ends
                                    // the indicator. page keeps its current value, so the next
                                    // load-more asks for the following page.
                                    ToastUtils.showCustomMessage(newsModel.getInfo());
                                    mPtrrv.setBackgroundColor(getResources().getColor(R.color.white));
                                    if (isRefresh) {
                                        mPtrrv.setOnRefreshComplete();
                                    } else {
                                        mPtrrv.setOnLoadMoreComplete();
                                    }
                                }
                            }
                        }
                    }));
        }

    }
}
