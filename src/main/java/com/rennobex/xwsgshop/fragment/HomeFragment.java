/*
 * Builds the shop's home screen: a two-column pull-to-refresh grid of goods, plus a header and a
 * footer. The header holds a banner card, three shortcut icons, three hot-goods images and a small
 * grid of new goods. Each section is filled by one request answered on the main thread as a JSON
 * string: homeBanner for the card, or homeGoods keyed by type (1 hot, 2 new, 3 main grid).
 * Pull-to-refresh sends all four requests again. listHot keeps the hot goods so image clicks can
 * open their details, and the ButterKnife bindings made in onCreateView are released in
 * onDestroyView.
 */
package com.rennobex.xwsgshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.CommonLikeAdapter;
import com.rennobex.xwsgshop.adapter.HomeLikeAdapter;
import com.rennobex.xwsgshop.bean.BannerListModel;
import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.GoodsListModel;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;
import com.rennobex.xwsgshop.view.LoginActivity;
import com.rennobex.xwsgshop.view.MessageCenterActivity;
import com.rennobex.xwsgshop.view.MessageListActivity;
import com.rennobex.xwsgshop.view.SearchActivity;
import com.rennobex.xwsgshop.view.ShopDetailActivity;
import com.rennobex.xwsgshop.view.home.HomeHotActivity;
import com.rennobex.xwsgshop.widget.ShareCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import library.PullToRefreshRecyclerView;
import library.util.SpaceItemDecoration;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.DensityUtil;
import calvaren.risoo2018.com.common.utils.EventBusUtil;
import calvaren.risoo2018.com.common.utils.GlideUtils;
import calvaren.risoo2018.com.common.view.widget.MyGridView;

/**
 * The fragment is its own refresh and click listener, so onRefresh serves the list and onClick
 * serves every view registered with this.
 */
public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    @BindView(R.id.layout_search)
    RelativeLayout layoutSearch;
    @BindView(R.id.recycler_view)
    PullToRefreshRecyclerView mPtrrv;
    @BindView(R.id.iv_return_top)
    ImageView ivReturnTop;
    @BindView(R.id.iv_message)
    ImageView ivMessage;

    Unbinder unbinder;
    private HomeLikeAdapter adapter;
    private View view_header;
    private View view_footer;

    private ShareCardView shareCardview;
    private RelativeLayout layout_ico1, layout_ico2, layout_ico3;
    private LinearLayout layout_more_hot;
    private ImageView iv_hot1, iv_hot2, iv_hot3;
    /**
     * Hot goods behind iv_hot1..3, replaced as a whole on each successful type 1 answer that has
     * data.
     */
    private List<GoodsListModel.DataBean> listHot = new ArrayList<>();
    private LinearLayout layout_more_new;
    private MyGridView gv_news;
    private LinearLayout layout_more_like;
    /**
     * Feeds gv_news with type 2 goods.
     */
    private CommonLikeAdapter gvNewsAdapter;
    /**
     * Running sum of dy from onScrolled, in pixels, so it follows the list's offset from the top;
     * nothing here resets it.
     */
    private int mCurScroll;

    /**
     * Set true by onRefresh; every getGoodsDate call sets it back to false before sending its
     * request.
     */
    private boolean isRereshing;


    @Override
    protected int getContentView() {
        // Layout resource handed to BaseFragment for this screen.
        return R.layout.fragment_home;
    }

    @Override
    protected void init(View view) {
        super.init(view);
        //设置支持下拉刷新
        mPtrrv.setSwipeEnable(true);

        //设置布局管理器
        mPtrrv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mPtrrv.getRecyclerView().addItemDecoration(new SpaceItemDecoration(20, 20, 2, 1));
        //设置下拉刷新监听器
        mPtrrv.setOnRefreshListener(this);
        //设置Adapter
        adapter = new HomeLikeAdapter(mPtrrv.getRecyclerView());
        mPtrrv.setAdapter(adapter);
        mPtrrv.onFinishLoading(false, false);
        //获取数据
        if (isNetworkConnected(getActivity())) {
            // Type 3 fills the main grid; the answer is delivered on the main thread after init
            // returns, so the adapter and header exist by then.
            getGoodsDate(3);
        } else {
            showNoNetworkToast(getActivity());
        }
        // The header must exist before any type 1 or type 2 answer, since those answers write into
        // header views and gvNewsAdapter.
        addHeader();
        addFooter();

        //置顶
        ivReturnTop.setOnClickListener(this);
        mPtrrv.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is positive when scrolling down and negative when scrolling up.
                mCurScroll += dy;

                // Example: if getScreenH returns 1920, the button shows once the list has moved
                // more than 1920 px down and hides again when it comes back to 1920 or less.
                if (mCurScroll > DensityUtil.getScreenH(getActivity())) {
                    ivReturnTop.setVisibility(View.VISIBLE);
                } else ivReturnTop.setVisibility(View.GONE);
            }
        });

    }

    //添加头布局
    private void addHeader() {

        // Inflated with a null parent, so layout_* attributes on the header's root are ignored.
        view_header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_header, null);
        // Order matters: initHead finds the fields that setHeadClikeListener and the answers of
        // getData use.
        initHead();
        setHeadClikeListener();
        getData();
        // Attached after the requests are sent; their answers arrive later on the main thread.
        adapter.setHeaderView(view_header);
    }

    /**
     * With no network only a toast is shown and the header keeps what it had.
     */
    private void getData() {
        if (isNetworkConnected(getActivity())) {
            loadBanners();

            getGoodsDate(1);
            getGoodsDate(2);
        } else {
            showNoNetworkToast(getActivity());
        }
    }

    private void loadBanners() {
        Map<String, String> map = new HashMap<>();
        // The map is not sent; only the signature computed from it goes with the request.
        map.put("limit", "100");
        Log.e("bm", "sign==" + getSign(map));
        // The request runs on an IO thread and the callbacks run on the main thread, so they may
        // touch views.
        subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).homeBanner(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "轮播图列表   onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, so the card keeps its previous content.
                        Log.e("bm", "轮播图列表   onError" + e.toString());
                    }

                    @Override
                    public void onNext(String jsonStr) {

                        if (!TextUtils.isEmpty(jsonStr)) {
                            BannerListModel baseModel = getGsonData(jsonStr, BannerListModel.class);
                            Log.e("bm", "轮播图列表getInfo：    " + baseModel.getInfo());
                            // Only a success status updates the card; any other status leaves it
                            // as it was.
                            if (baseModel.getStatus() == C.SUCCESS) {
                                shareCardview.setCardData(baseModel);
                            }
                        }
                    }
                }));

    }

    //获取商品列表 1：热销商品，取前3个；2：取前4个；3：取前6个
    private void getGoodsDate(final int type) {
        isRereshing = false;
        Map<String, String> map = new HashMap<>();
        // Type is signed as a string, and only the signature plus user key are sent.
        map.put("type", "" + type);
        Log.e("bm", "sign==" + getSign(map));
        subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).homeGoods(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "轮播图列表   onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("bm", "首页商品列表   onError" + e.toString());
                        // Any failed type ends the refresh indicator and shows the service-error
                        // toast.
                        mPtrrv.setOnRefreshComplete();
                        showServiceErrorToast();
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        // Every answer closes the loading dialog, even an empty one.
                        dismissLoadingDialog();
                        if (!TextUtils.isEmpty(jsonStr)) {
                            if (isRereshing = true) {
                                mPtrrv.setOnRefreshComplete();
                                isRereshing = false;
                            }
                            GoodsListModel baseModel = getGsonData(jsonStr, GoodsListModel.class);
                            Log.e("bm", "首页商品列表  type=" + type + "------------" + baseModel.getInfo());
                            // A non-success status, or null or empty data, changes nothing in any
                            // section.
                            if (baseModel.getStatus() == C.SUCCESS) {
                                List<GoodsListModel.DataBean> list = new ArrayList<>();
                                if (baseModel.getData() != null && baseModel.getData().size() > 0) {
                                    //全网热销三个
                                    if (type == 1) {
                                        // With fewer than three goods the images are not reloaded,
                                        // yet listHot still takes what arrived. Example: two goods
                                        // give listHot size 2, and a tap on iv_hot3 opens nothing.
                                        if (baseModel.getData().size() >= 3) {
                                            GlideUtils.imageLoader(getActivity(), baseModel.getData().get(0).getThum(), iv_hot1, R.mipmap.loading_goods, R.mipmap.loading_goods);
                                            GlideUtils.imageLoader(getActivity(), baseModel.getData().get(1).getThum(), iv_hot2, R.mipmap.loading_home_banner, R.mipmap.loading_home_banner);
                                            GlideUtils.imageLoader(getActivity(), baseModel.getData().get(2).getThum(), iv_hot3, R.mipmap.loading_home_banner, R.mipmap.loading_home_banner);
                                            for (int i = 0; i < 3; i++) {
                                                list.add(baseModel.getData().get(i));
                                            }
                                        } else {
                                            list.addAll(baseModel.getData());
                                        }
                                        listHot.clear();
                                        listHot.addAll(list);

                                    } else if (type == 2) {
                                        // Example: seven goods keep the first four; two goods keep
                                        // both.
                                        if (baseModel.getData().size() >= 4) {
                                            for (int i = 0; i < 4; i++) {
                                                list.add(baseModel.getData().get(i));
                                            }
                                        } else {
                                            list.addAll(baseModel.getData());
                                        }
                                        gvNewsAdapter.setDatas(list);
                                    } else if (type == 3) {

                                        // Same rule capped at six: ten goods give six cells, three
                                        // goods give three.
                                        if (baseModel.getData().size() >= 6) {
                                            for (int i = 0; i < 6; i++) {
                                                list.add(baseModel.getData().get(i));
                                            }
                                        } else {
                                            list.addAll(baseModel.getData());
                                        }
                                        adapter.setDatas(list);
                                    }
                                }

                            }
                        }
                    }
                }));

    }

    /**
     * Looks up every header view once; the fields set here are used by clicks and by later
     * answers.
     */
    private void initHead() {
        shareCardview = view_header.findViewById(R.id.share_cardview);
        layout_ico1 = view_header.findViewById(R.id.layout_ico1);
        layout_ico2 = view_header.findViewById(R.id.layout_ico2);
        layout_ico3 = view_header.findViewById(R.id.layout_ico3);

        layout_more_hot = view_header.findViewById(R.id.layout_more_hot);
        iv_hot1 = view_header.findViewById(R.id.iv_hot1);
        iv_hot2 = view_header.findViewById(R.id.iv_hot2);
        iv_hot3 = view_header.findViewById(R.id.iv_hot3);


        layout_more_new = view_header.findViewById(R.id.layout_more_new);
        gv_news = view_header.findViewById(R.id.gv_news);
        // Created empty; the first type 2 answer supplies its data.
        gvNewsAdapter = new CommonLikeAdapter(getActivity());
        gv_news.setAdapter(gvNewsAdapter);

        layout_more_like = view_header.findViewById(R.id.layout_more_like);

    }

    private void setHeadClikeListener() {
        layout_ico1.setOnClickListener(this);
        layout_ico2.setOnClickListener(this);
        layout_ico3.setOnClickListener(this);
        layout_more_hot.setOnClickListener(this);
        iv_hot1.setOnClickListener(this);
        iv_hot2.setOnClickListener(this);
        iv_hot3.setOnClickListener(this);
        layout_more_new.setOnClickListener(this);
        layout_more_like.setOnClickListener(this);

        // ivMessage lives in the fragment layout, not the header, but shares the same onClick.
        ivMessage.setOnClickListener(this);


    }

    /**
     * Dispatches on view id; an id without a case does nothing.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.layout_ico1://资讯消息
                bundle = new Bundle();
                bundle.putInt(MessageListActivity.TYPE, MessageListActivity.TYPE_NEWS);
                readyGo(MessageListActivity.class, bundle);
                break;
            case R.id.layout_ico2://系统消息，需登录
                // System messages need a session, so a logged-out user is sent to LoginActivity
                // instead.
                if (isLogin()) {
                    bundle = new Bundle();
                    bundle.putInt(MessageListActivity.TYPE, MessageListActivity.TYPE_SYSTEM);
                    readyGo(MessageListActivity.class, bundle);
                } else
                    readyGo(LoginActivity.class);
                break;
            // No navigation happens here; the event is only posted for a subscriber of
            // HOME_SKIPTOTYPE.
            case R.id.layout_ico3://发送事件 code=1
                BaseEvent baseEvent = new BaseEvent();
                baseEvent.setCode(C.EVENTBUS_CODE.HOME_SKIPTOTYPE);
                EventBusUtil.sendEvent(baseEvent);
                break;
            case R.id.iv_message:
                readyGo(MessageCenterActivity.class);
                break;
            case R.id.iv_hot1:
                skipToGoodDetail(0);
                break;
            case R.id.iv_hot2:
                skipToGoodDetail(1);
                break;
            case R.id.iv_hot3:
                skipToGoodDetail(2);
                break;
            case R.id.layout_more_hot:
                skipToMoreList(1);
                break;
            case R.id.layout_more_new:
                skipToMoreList(2);
                break;
            case R.id.iv_return_top:
                // As the list scrolls back, onScrolled lowers mCurScroll and hides the button once
                // it is at or below screen height.
                mPtrrv.getRecyclerView().smoothScrollToPosition(0);
                break;
        }

    }

    //去商品详情
    private void skipToGoodDetail(int pos) {
        // pos 0..2 matches iv_hot1..3 and the first three entries of listHot. An image with no entry
        // (no answer yet, or fewer than three hot goods) opens nothing.
        if (pos >= listHot.size()) {
            return;
        }
        Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
        // The detail screen receives the good's id under the key goodId.
        intent.putExtra("goodId", listHot.get(pos).getId());
        startActivity(intent);
    }

    //更多
    private void skipToMoreList(int type) {
        //1：热销商品  2：新品
        Bundle bundle = new Bundle();
        // Passed under the key type to HomeHotActivity.
        bundle.putInt("type", type);
        readyGo(HomeHotActivity.class, bundle);
    }


    //加载尾布局
    private void addFooter() {
        // Inflated with a null parent, like the header.
        view_footer = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home_footer, null);
        adapter.setFooterView(view_footer);
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Requests the main grid and then the header sections (banner and types 1 and 2).
        Log.e("bm", "下拉刷新");
        isRereshing = true;
        getGoodsDate(3);
        getData();
    }


    /**
     * Bound through ButterKnife rather than setOnClickListener, so it goes through the debouncing
     * listener.
     */
    @OnClick(R.id.layout_search)
    public void click(View view) {
        switch (view.getId()) {
            case R.id.layout_search:
                readyGo(SearchActivity.class);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Fills the @BindView fields and the search click from rootView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A second unbind throws IllegalStateException.
        unbinder.unbind();
    }
}
