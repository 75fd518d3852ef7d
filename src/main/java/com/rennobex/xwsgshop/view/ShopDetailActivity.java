/*
 * Hosts one ShopShowlFragment in fl_content under a white title bar with a back button. It only
 * forwards the goods id from its intent to the fragment; everything else about the goods is the
 * fragment's.
 */
package com.rennobex.xwsgshop.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.fragment.ShopShowlFragment;

/**
 * 商品详情: started with the extra "goodId"; the body is ShopShowlFragment, which reads the id as
 * its argument "id".
 */
public class ShopDetailActivity extends BaseActivity {
    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        ButterKnife.bind(this);
        init();
        // On recreation the fragment manager restores the fragment already added, so adding one
        // again would stack a second copy in fl_content.
        if (savedInstanceState == null) {
            ShopShowlFragment fragment = new ShopShowlFragment();
            Bundle bundle = new Bundle();
            // The extra is renamed from "goodId" to the argument "id". A missing extra gives the
            // fragment a null id.
            bundle.putString("id", getIntent().getStringExtra("goodId"));
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commit();
        }
    }

    private void init() {
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        tvTitle.setTextColor(getResources().getColor(R.color.C3));
        tvTitle.setText("商品详情");
    }

    @OnClick({R.id.btn_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
