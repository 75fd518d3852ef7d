/*
 * Opens the URL from the intent in an embedded WebView, with JavaScript on, under a white title
 * bar. The title text is picked from the "type" extra, and the WebView is destroyed with the
 * activity.
 */
package com.rennobex.xwsgshop.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;

/**
 * In-app web page: extras "url" and "type" (C.WEBVIEW: 1 news, 2 user agreement, 3 banner), the
 * type choosing the title.
 */
public class WebViewActivity extends BaseActivity {
    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        tvTitle.setTextColor(getResources().getColor(R.color.C3));
        // A missing or unknown type falls through every case, so the title keeps its layout text.
        switch (getIntent().getIntExtra("type", 0)) {
            case C.WEBVIEW.TYPE_NEWS:
                tvTitle.setText("资讯详情");
                break;
            case C.WEBVIEW.TYPE_USER:
                tvTitle.setText("用户协议");
                break;
            case C.WEBVIEW.TYPE_BANNER:
                tvTitle.setText("活动详情");
                break;
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // A missing "url" extra passes null to loadUrl.
        webView.loadUrl(getIntent().getStringExtra("url"));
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
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy so it stops loading and frees its
        // resources while the activity still exists.
        webView.destroy();
        super.onDestroy();
    }
}
