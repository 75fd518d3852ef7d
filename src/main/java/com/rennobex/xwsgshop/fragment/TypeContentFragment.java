/*
 * Shows the goods of one category as a pull-to-refresh list that loads more pages on scroll, and
 * lets a logged-in user add a row to the cart. init builds a two-column grid and calls onRefresh.
 * onRefresh and onLoadMoreItems set a mode flag and the page, then getDatas requests that page.
 * Its subscriber either replaces beanList (refresh) or appends to it (load more), and ends the
 * matching indicator. beanList is shared by the adapter, by the style-change handler that rebuilds
 * the adapter around it, and by the cart path, which runs from onAddCartForType through the
 * NumberDialog to addShopCart and updates a row by position.
 */
package com.rennobex.xwsgshop.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.rennobex.xwsgshop.adapter.TypesAdapter;
import com.rennobex.xwsgshop.bean.BaseEvent;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.bean.TypeStyleModel;
import com.rennobex.xwsgshop.bean.Types3Model;
import com.rennobex.xwsgshop.dialog.NumberDialog;
import com.rennobex.xwsgshop.interfaces.OnAddCartClickListener;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;
import com.rennobex.xwsgshop.view.LoginActivity;
import com.rennobex.xwsgshop.widget.DemoLoadMoreView;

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

public class TypeContentFragment extends BaseFragment implements
        PullToRefreshRecyclerView.PagingableListener, SwipeRefreshLayout.OnRefreshListener, OnAddCartClickListener {

    /**
     * Category id read from the "id" argument in getContentView and sent as cate_id on every page
     * request.
     */
    private String typeId;
    /**
     * Set before a request and cleared by the subscriber when it ends, so it knows whether to
     * clear beanList and which indicator to close.
     */
    private boolean isRereshing = false;
    private boolean isLoadMore = false;
    /**
     * Pages are zero-based. onRefresh resets the page to 0, and each load-more raises it by one
     * before requesting; a failed load-more puts it back.
     */
    private int page;
    private TypesAdapter typesAdapter;
    /**
     * Every row loaded so far, in server order; adapter positions index into it, which
     * onAddCartForType and addShopCart rely on.
     */
    private List<Types3Model.DataBean.ListBean> beanList = new ArrayList<>();
    /**
     * The dialog currently open; addShopCart dismisses it through this field.
     */
    private NumberDialog numberDialog;
    Unbinder unbinder;
    @BindView(R.id.ptrrv)
    PullToRefreshRecyclerView mPtrrv;

    /**
     * Rebuilds the adapter when TypesFragment posts a style change. Type 1 gives a single column
     * with item_type_lv; any other value gives a two-column grid with item_type_gv. The current
     * beanList is handed to the new adapter so pages already loaded stay visible. Every registered
     * instance receives the event, not only the visible one; an instance is registered only while it
     * has a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(TypeStyleModel event) {
        if (event != null) {
            if (event.getType() == 1) {
                typesAdapter = new TypesAdapter(mPtrrv.getRecyclerView(),R.layout.item_type_lv);
                mPtrrv.setLayoutManager(new LinearLayoutManager(getActivity()));
                typesAdapter.setOnAddCartClickListener(this);
            } else {
                typesAdapter= new TypesAdapter(mPtrrv.getRecyclerView(),R.layout.item_type_gv);
                mPtrrv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                typesAdapter.setOnAddCartClickListener(this);
            }
            mPtrrv.setAdapter(typesAdapter);
            typesAdapter.setDatas(beanList);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts until onDestroyView, so events still arrive while the fragment is
        // stopped or hidden.
        EventBusUtil.register(this);
    }

    public TypeContentFragment() {
    }

    @Override
    protected int getContentView() {
        Log.e("bm", "typeId==" + getArguments().get("id"));
        // Requires an "id" string in the arguments; TypesFragment.addFragment puts the category id
        // there.
        typeId = getArguments().getString("id");
        return R.layout.fragment_types_content;
    }

    @Override
    protected void init(View view) {
        super.init(view);
        mPtrrv.setSwipeEnable(true);
        mPtrrv.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mPtrrv.setPagingableListener(this);
        mPtrrv.setLoadMoreFooter(new DemoLoadMoreView(getActivity(), mPtrrv.getRecyclerView()));//加载更多view
        mPtrrv.setOnRefreshListener(this);
        typesAdapter= new TypesAdapter(mPtrrv.getRecyclerView(),R.layout.item_type_gv);
        mPtrrv.setAdapter(typesAdapter);
        typesAdapter.setOnAddCartClickListener(this);
        // Turns paging on before the first request; getDatas turns it off again once the last page
        // arrives.
        mPtrrv.onFinishLoading(true, false);
        // The first page is fetched as soon as the view is set up.
        onRefresh();
    }

    @Override
    public void onLoadMoreItems() {
        Log.e("bm", "加载更多----");
        // Tells the subscriber to close the load-more footer instead of clearing the list.
        isLoadMore = true;
        page++;
        getDatas();
    }

    @Override
    public void onRefresh() {
        Log.e("bm", "刷新----");
        isRereshing = true;
        // Back to the first page; the list itself is cleared only when a successful response
        // arrives, so old rows stay visible while it loads.
        page = 0;
        getDatas();
    }

    protected void getDatas() {
        // The parameters reach the request only through getSign(map), passed along with the user
        // key; pageSize is fixed at 10.
        Map<String, String> map = new HashMap<>();
        map.put("cate_id", typeId);
        map.put("page", "" + page);
        map.put("pageSize", "10");
        subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                .getGoodByType(getSign(map), getUserKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        Log.e("bm", "按分类ID获取产品  onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("bm", "按分类ID获取产品  onError" + e.toString());
                        // A network or parse error gets the same cleanup as a failed status, plus
                        // a generic service-error toast.
                        endFailedLoad();
                        showServiceErrorToast();
                    }

                    @Override
                    public void onNext(String jsonStr) {
                        Log.e("bm", "按分类ID获取产品" + "jsonStr：    " + jsonStr);
                        // An empty body is ignored: no indicator is closed and no flag is cleared.
                        if (!TextUtils.isEmpty(jsonStr)) {
                            Types3Model baseModel = getGsonData(jsonStr, Types3Model.class);
                            Log.e("bm", "按分类ID获取产品" + "getInfo：    " + baseModel.getInfo());
                            if (baseModel.getStatus() == C.SUCCESS) {
                                // Clearing happens after the status check, so a failed refresh
                                // keeps the old rows.
                                if (isRereshing == true) {
                                    beanList.clear();
                                    mPtrrv.setOnRefreshComplete();
                                    isRereshing = false;
                                }
                                if (isLoadMore) {
                                    mPtrrv.setOnLoadMoreComplete();
                                    isLoadMore = false;
                                }
                                // A null or empty list leaves beanList and the adapter unchanged.
                                if (baseModel.getData() != null && baseModel.getData().getList().size() > 0) {
                                    beanList.addAll(baseModel.getData().getList());
                                    typesAdapter.setDatas(beanList);
                                }
                                // The last page is reached when page + 1 equals pageCount: with
                                // pageCount 3, pages 0, 1 and 2 load, and after page 2 (2 + 1 = 3)
                                // paging is switched off; null data skips the check.
                                if (baseModel.getData() != null && page + 1 == baseModel.getData().getPageCount()) {
                                    mPtrrv.onFinishLoading(false, false);
                                }
                            } else {
                                // Any status other than C.SUCCESS ends the indicator, puts
                                // back the page of a load-more and shows the server's info text.
                                endFailedLoad();
                                ToastUtils.showCustomMessage(baseModel.getInfo());
                            }
                        }
                    }
                }));
    }

    /**
     * Ends the indicator of a request that brought no page, and puts back the page of a load-more.
     */
    private void endFailedLoad() {
        if (isRereshing) {
            mPtrrv.setOnRefreshComplete();
            isRereshing = false;
        }
        if (isLoadMore) {
            mPtrrv.setOnLoadMoreComplete();
            isLoadMore = false;
            page--;
        }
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
        EventBusUtil.unregister(this);
        unbinder.unbind();
    }

    @Override
    public void onAddCartForHot(int position) {

    }

    @Override
    public void onAddCartForType(int position) {

        // Logged-out users go to LoginActivity with request code 1 instead; position indexes
        // beanList, and goods_num is parsed with Integer.valueOf.
        if (isLogin()) {
            showAddShopCartDialog(Integer.valueOf(beanList.get(position).getGoods_num()),beanList.get(position).getId(), position);
        } else {
            readyGoForResult(LoginActivity.class, 1);
        }
    }

    /**
     * Opens a new NumberDialog and routes its buttons: cancel only closes it, and sure passes the
     * dialog's chosen count, the goods id and the row position to addShopCart.
     */
    private void showAddShopCartDialog(final int count, final String goodId, final int pos){
        numberDialog = new NumberDialog(getActivity());///创建对话框
        numberDialog.show();//对话框显示
        numberDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.tv_cancel:
                        numberDialog.dismiss();
                        break;
                    case R.id.tv_sure:
                        addShopCart(numberDialog.getCount(),goodId,pos);
                        break;
                }
            }
        });
    }

    private void addShopCart(final int count, final String goodId, final int pos) {
        // The dialog is closed and the spinner shown before the network check; offline, the
        // spinner is closed again.
        numberDialog.dismiss();//对话框销毁
        showLoadingDialog("");//转圈
        if (isNetworkConnected(getActivity())) {
            // The token goes into the signed map together with the goods id and the quantity.
            Map<String, String> map = new HashMap<>();
            map.put("goods_id", goodId);
            map.put("goods_num", ""+count);
            map.put("token", getToken());
            Log.e("bm", "sign==" + getSign(map));
            subscriptions.add(RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class)
                    .addShopCart(getSign(map), getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            Log.e("bm", "添加购物车 " + "  onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("bm", "添加购物车 " + "  onError" + e.toString());
                            dismissLoadingDialog();//转圈销毁
                            showServiceErrorToast();
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            dismissLoadingDialog();//转圈销毁
                            if (!TextUtils.isEmpty(jsonStr)) {
                                BaseModel baseModel = getGsonData(jsonStr, BaseModel.class);
                                Log.e("bm", "添加购物车 " + " getInfo：    " + baseModel.getInfo());
                                // The server's info text is shown whatever the status.
                                ToastUtils.showCustomMessage(baseModel.getInfo());
                                // On success the row takes the new quantity and is marked as in
                                // the cart. A BaseEvent with code 2 is then posted.
                                if (baseModel.getStatus() == C.SUCCESS) {
                                    // The row is updated locally rather than reloaded, and the
                                    // whole list is handed to the adapter again.
                                    beanList.get(pos).setGoods_num(""+count);
                                    beanList.get(pos).setIs_exists_cart(1);
                                    typesAdapter.setDatas(beanList);
                                    BaseEvent baseEvent = new BaseEvent();
                                    baseEvent.setCode(C.EVENTBUS_CODE.HOME_REFRESH_CARTNUM);
                                    EventBusUtil.sendEvent(baseEvent);
                                }
                            } else {
                                showServiceErrorToast();
                            }
                        }
                    }));
        } else {
            dismissLoadingDialog();//转圈销毁
            showNoNetworkToast(getActivity());//网络未连接
        }
    }

    @Override
    public void onAddCartForSearch(int position) {

    }

}
