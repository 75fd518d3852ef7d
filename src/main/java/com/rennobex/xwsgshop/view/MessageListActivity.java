/*
 * Shows one paginated message list, either system messages or news items depending on the "type"
 * intent extra, in a pull-to-refresh recycler view. Refresh and load-more callbacks set the shared
 * page and isRefresh fields, then getData builds the request map and sends it to the message or
 * news endpoint. The reply is parsed in setData, which fills or appends to the adapter and swaps
 * among the data, empty and error views through VaryViewHelper. Tapping a news item opens its
 * detail page in WebViewActivity. A long press on a system message asks for confirmation, deletes
 * it on the server and then reloads from the first page.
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
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.adapter.MessageListAdapter;
import com.rennobex.xwsgshop.bean.BaseModel;
import com.rennobex.xwsgshop.bean.MessageDataBean;
import com.rennobex.xwsgshop.dialog.TwoBtnDialog;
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

import calvaren.risoo2018.com.common.utils.RecycleViewDivider;
import calvaren.risoo2018.com.common.utils.ToastUtils;
import calvaren.risoo2018.com.common.view.core.OnRVItemClickListener;
import calvaren.risoo2018.com.common.view.core.OnRVItemLongClickListener;
import calvaren.risoo2018.com.common.view.widget.EmptyView;

public class MessageListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, PullToRefreshRecyclerView.PagingableListener {

    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.newsLv)
    PullToRefreshRecyclerView newsLv;

    /**
     * Switches the list area among the loading, data, empty and error views; it is built in initLv
     * and used by setData and showErrorView.
     */
    private VaryViewHelper mVaryViewHelper;
    private MessageListAdapter messageListAdapter;
    /**
     * One confirmation dialog is reused for every delete; showDelDialog replaces its click
     * listener each time.
     */
    private TwoBtnDialog twoBtnDialog;

    private int type;   //1系统消息  2新闻动态
    /**
     * Intent extra key read in init. Any value other than TYPE_SYSTEM gets the news title and the
     * news request, while taps open details only when the value equals TYPE_NEWS.
     */
    public static String TYPE="type";
    public static int TYPE_SYSTEM=1;
    public static int TYPE_NEWS=2;
    /**
     * Zero-based page sent with each request. onRefresh resets it to 0 and each onLoadMoreItems
     * adds one, so after a refresh and two load-mores the request carries page "2".
     */
    private int page = 0;
    private int pageSize = 10;
    /**
     * Tells the shared response handlers whether to replace or append rows and which indicator to
     * end; it is set before every getData call.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // The type must be read before initLv, whose adapter receives it at construction.
        type=getIntent().getIntExtra(TYPE,TYPE_SYSTEM);
        if (type==TYPE_SYSTEM){
            tvTitle.setText("系统消息");
        }else{
            tvTitle.setText("新闻动态");
        }
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        tvTitle.setTextColor(getResources().getColor(R.color.C3));

        twoBtnDialog=new TwoBtnDialog(this);
        twoBtnDialog.setContent("确定删除?");

        initLv();
        // Loads the first page straight away, as a pull-down refresh would.
        onRefresh();
    }

    private void initLv(){
        newsLv.setSwipeEnable(true);
        newsLv.setLayoutManager(new LinearLayoutManager(this));
        newsLv.setOnRefreshListener(this);
        newsLv.setPagingableListener(this);
        newsLv.onFinishLoading(true, false);
        newsLv.getRecyclerView().addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 15, getResources().getColor(R.color.C7)));
        messageListAdapter= new MessageListAdapter(newsLv.getRecyclerView(),type);

        newsLv.setAdapter(messageListAdapter);

        // ErrorClickListener is handed over as the refresh listener; its onClick calls getData
        // with whatever page and isRefresh are current.
        mVaryViewHelper = new VaryViewHelper.Builder()
                .setContext(this)
                .setDataView(findViewById(R.id.newsLv))
                .setLoadingView(LayoutInflater.from(this).inflate(R.layout.layout_loadingview, null))
                .setEmptyView(new EmptyView.Builder().setContext(this).setType(EmptyView.TYPE_EMPTY_UPGRADE).setImageView(R.mipmap.empty_news).setTile1("空空如也~").build())
                .setErrorView(new EmptyView.Builder().setContext(this).setType(EmptyView.TYPE_EMPTY_NETWORK_FAIL).build())
                .setRefreshListener(new ErrorClickListener()).setSkipToDetailListener(new RefreshClickListener())
                .build();

        messageListAdapter.setOnRVItemClickListener(new OnRVItemClickListener() {
            @Override
            public void onRVItemClick(ViewGroup parent, View itemView, int position) {

                if (type==TYPE_NEWS){
                    Bundle bundle=new Bundle();
                    bundle.putInt("type",C.WEBVIEW.TYPE_NEWS);
                    // The detail URL is built from the clicked row's id, looked up by adapter
                    // position in the adapter's current data list.
                    bundle.putString("url",UrlHelper.HTTP_URL+"/v1/h5/news-detail?id="+messageListAdapter.getDatas().get(position).getId());
                    readyGo(WebViewActivity.class,bundle);
                }

            }
        });

        messageListAdapter.setOnRVItemLongClickListener(new OnRVItemLongClickListener() {
            @Override
            public boolean onRVItemLongClick(ViewGroup parent, View itemView, int position) {


                if (type==TYPE_SYSTEM){
                    // Only system messages can be deleted; a long press on a news item does
                    // nothing here.
                    showDelDialog(messageListAdapter.getDatas().get(position).getId());
                }

                return false;
            }
        });

    }

    public class RefreshClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Reloads with the page and isRefresh left from the failed request. A failed refresh therefore
     * retries page 0, and a failed load-more retries the same advanced page number.
     */
    public class ErrorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ToastUtils.showCustomMessage("ddddddd");
            getData();
        }
    }

    private void showDelDialog(final String msgId) {

        // The listener is set after show and replaced on each call, so the right button deletes
        // the id captured by the latest long press.
        twoBtnDialog.show();
        twoBtnDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_left:
                        twoBtnDialog.dismiss();
                        break;
                    case R.id.tv_right:
                        // The dialog stays open here. delMessage's callbacks dismiss it once the
                        // request ends, but it stays up if there is no network.
                        delMessage(msgId);
                        break;
                }

            }
        });

    }

    @OnClick({R.id.btn_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // isRefresh must be set before getData because the asynchronous response reads it to
        // choose between replacing and appending.
        isRefresh = true;
        page = 0;
        getData();
    }

    @Override
    public void onLoadMoreItems() {
        isRefresh = false;
        // Load-more advances the page before the request, and the rows of that page are appended
        // in setData.
        page++;
        getData();
    }

    private void getData(){

        // All values are strings. The map is passed through getSign, and its result, not the raw
        // map, is what the endpoints receive.
        Map<String,String> map=new HashMap<>();
        map.put("token",getToken());
        map.put("page",page+"");
        map.put("pageSize",pageSize+"");

        if (type==TYPE_SYSTEM){
            setSystemData(map);
        }else{
            setNewsData(map);
        }

    }

    private void setSystemData(final Map map) {

        // Without a network no request is made; only the running refresh or load-more indicator is
        // ended.
        if (!isNetworkConnected(this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
            if (isRefresh) {
                newsLv.setOnRefreshComplete();
            } else {
                newsLv.setOnLoadMoreComplete();
            }
        } else {

            // The request runs on the io scheduler and its result is delivered on the main thread,
            // where setData and the view helpers touch views.
            RetrofitHelper.create(UrlHelper.HTTP_URL,ApiClient.class).message(getSign(map),getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A transport failure takes the same path as a non-success status.
                            showLoadFailed();
                        }

                        @Override
                        public void onNext(String strData) {
                            setData(strData);
                        }
                    });



        }

    }

    /**
     * Same steps as setSystemData, except that it calls the news endpoint.
     */
    private void setNewsData(final Map map) {

        if (!isNetworkConnected(this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
            if (isRefresh) {
                newsLv.setOnRefreshComplete();
            } else {
                newsLv.setOnLoadMoreComplete();
            }
        } else {

            RetrofitHelper.create(UrlHelper.HTTP_URL,ApiClient.class).news(getSign(map),getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            showLoadFailed();
                        }

                        @Override
                        public void onNext(String strData) {

                            setData(strData);

                        }
                    });

        }

    }

    /**
     * A list request that failed shows the service error and the error view, and ends the running
     * indicator, as a non-success status does in setData.
     */
    private void showLoadFailed() {
        showServiceErrorToast();
        showErrorView();
    }

    /**
     * Puts the error view in place of the list and ends the running indicator.
     */
    private void showErrorView() {
        mVaryViewHelper.showErrorView();
        // White background while the error view shows; setData switches it back to C7 when data
        // arrives.
        newsLv.setBackgroundColor(getResources().getColor(R.color.white));
        if (isRefresh) {
            newsLv.setOnRefreshComplete();
        } else {
            newsLv.setOnLoadMoreComplete();
        }
    }

    /**
     * Parses the reply into MessageDataBean. On a successful refresh, a non-empty list replaces
     * the adapter rows, while an empty or null list shows the empty view. On a successful
     * load-more the rows are appended. Any other status shows the server's info text and the error
     * view, and an empty reply string is ignored.
     */
    private void setData(String strData) {
        if (!TextUtils.isEmpty(strData)){
            MessageDataBean messageDataBean = getGsonData(strData, MessageDataBean.class);
            Log.e("bm", "获取消息列表：    "+messageDataBean.getInfo());
            if (messageDataBean.getStatus() == C.SUCCESS){
                mVaryViewHelper.showDataView();
                newsLv.setBackgroundColor(getResources().getColor(R.color.C7));
                if (isRefresh){
                    if (messageDataBean.getData().getList()!=null&&messageDataBean.getData().getList().size()>0){
                        messageListAdapter.setDatas(messageDataBean.getData().getList());
                    }else{
                        mVaryViewHelper.showEmptyView();
                        newsLv.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                    // Cleared here only on a successful refresh, so a failed refresh is still
                    // treated as a refresh when retried.
                    isRefresh = false;
                    newsLv.setOnRefreshComplete();
                }else{
                    messageListAdapter.addMoreDatas(messageDataBean.getData().getList());
                    newsLv.setOnLoadMoreComplete();
                }
            }else{
                ToastUtils.showCustomMessage(messageDataBean.getInfo());
                showErrorView();
            }

        }
    }

    private void delMessage(final String msgId){

        // Without a network the confirmation dialog is left open and nothing is sent.
        if (!isNetworkConnected(this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
        } else {

            Map<String, String> map = new HashMap<>();
            map.put("token", getToken());
            map.put("msg_id", msgId);

            // The loading dialog shown before the call is dismissed in both onError and onNext.
            showLoadingDialog("");

            RetrofitHelper.create(UrlHelper.HTTP_URL,ApiClient.class).delMessage(getSign(map),getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                            dismissLoadingDialog();
                            twoBtnDialog.dismiss();

                        }

                        @Override
                        public void onNext(String strJson) {

                            dismissLoadingDialog();
                            twoBtnDialog.dismiss();

                            if (!TextUtils.isEmpty(strJson)){
                                BaseModel baseModel = getGsonData(strJson, BaseModel.class);
                                Log.e("bm", "删除：    "+baseModel.getInfo());

                                if (baseModel.getStatus() == C.SUCCESS){

                                    ToastUtils.showCustomMessage("删除成功");
                                    // After a delete the list reloads from page 0, so the removed
                                    // row disappears and paging restarts.
                                    onRefresh();
                                    
                                }else{
                                    ToastUtils.showCustomMessage(baseModel.getInfo());
                                }
                            }

                        }
                    });

        }

    }

}
