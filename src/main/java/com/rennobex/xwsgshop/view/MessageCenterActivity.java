/*
 * Message center screen with two rows, system messages and news, each opening MessageListActivity
 * with a type stored in its Bundle. The system row is shown only when isLogin() is true, while the
 * news row is visible either way. On creation it requests noticeCenter and writes the returned
 * news and message text into two labels.
 */
package com.rennobex.xwsgshop.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.NotificCentetModel;
import com.rennobex.xwsgshop.network.ApiClient;
import com.rennobex.xwsgshop.network.RetrofitHelper;
import com.rennobex.xwsgshop.network.UrlHelper;

import java.util.HashMap;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import calvaren.risoo2018.com.common.utils.ToastUtils;

/**
 * Describe:消息中心界面
 */

public class MessageCenterActivity extends BaseActivity {

    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.layout_xitong)
    RelativeLayout layoutXitong;
    @BindView(R.id.layout_xiwen)
    RelativeLayout layoutXiwen;
    @BindView(R.id.tv_xinwen_content)
    TextView tvXinwenContent;
    @BindView(R.id.tv_content)
    TextView tvContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagecenter);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        tvTitle.setText("消息中心");
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        tvTitle.setTextColor(getResources().getColor(R.color.C3));
        // Both branches make the news row visible; only the system row depends on login.
        if (isLogin()) {
            layoutXitong.setVisibility(View.VISIBLE);
            layoutXiwen.setVisibility(View.VISIBLE);
        } else {
            layoutXitong.setVisibility(View.GONE);
            layoutXiwen.setVisibility(View.VISIBLE);
        }
        // The summary request runs whether or not the user is logged in, with getToken() in the
        // signed map.
        getData();
    }

    @OnClick({R.id.btn_back, R.id.layout_xitong, R.id.layout_xiwen})
    public void onClick(View view) {
        // Each row click creates a new Bundle that holds only MessageListActivity.TYPE, set to
        // TYPE_SYSTEM or TYPE_NEWS; the back button needs none.
        Bundle bundle = null;
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.layout_xitong:
                bundle = new Bundle();
                bundle.putInt(MessageListActivity.TYPE, MessageListActivity.TYPE_SYSTEM);
                readyGo(MessageListActivity.class, bundle);
                break;
            case R.id.layout_xiwen:
                bundle = new Bundle();
                bundle.putInt(MessageListActivity.TYPE, MessageListActivity.TYPE_NEWS);
                readyGo(MessageListActivity.class, bundle);
                break;
        }
    }

    private void getData() {
        // With no network only a toast is shown and the two summary texts are not set.
        if (!isNetworkConnected(this)) {
            ToastUtils.showCustomMessage(getResources().getString(R.string.network_exception));
        } else {
            Map<String, String> treeMap = new HashMap<>();
            treeMap.put("token", getToken());
            RetrofitHelper.create(UrlHelper.HTTP_URL, ApiClient.class).noticeCenter(getSign(treeMap),getUserKey())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(String jsonStr) {
                            // Only a non-empty reply with status C.SUCCESS changes the texts; any
                            // other reply leaves them as they were.
                            if (!TextUtils.isEmpty(jsonStr)) {
                                NotificCentetModel notificCentetModel = getGsonData(jsonStr, NotificCentetModel.class);
                                if (notificCentetModel.getStatus() == C.SUCCESS) {
                                    tvXinwenContent.setText(notificCentetModel.getData().getNews());
                                    tvContent.setText(notificCentetModel.getData().getMessage());
                                }
                            }
                        }
                    });
        }
    }
}
