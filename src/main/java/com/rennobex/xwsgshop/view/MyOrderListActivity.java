/*
 * Shows the user's orders in four swipeable tabs, one OrderTypeFragment per order status, and
 * opens order search from the title bar. init reads the starting tab from the "pos" extra, fills
 * the titles and builds the fragments. It then hands both lists to loadFragment, which wires the
 * ViewPager and the TabLayout together.
 */
package com.rennobex.xwsgshop.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.fragment.OrderTypeFragment;

import java.util.ArrayList;
import java.util.List;

import calvaren.risoo2018.com.common.view.adapter.BaseFragmentAdapter;

public class MyOrderListActivity extends BaseActivity {

    @BindView(R.id.btn_back)
    TextView btnBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.main_title)
    RelativeLayout mainTitle;
    @BindView(R.id.tv_menuAdd)
    TextView tvAdd;
    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.orderViewPager)
    ViewPager orderViewPager;

    /**
     * Tab titles. Their order must match the fragment order from getFragment(), since the adapter
     * pairs titles and fragments by index.
     */
    private List<String> list_title = new ArrayList<>();
    private BaseFragmentAdapter fragmentAdapter;

    /**
     * Initial tab index from the "pos" extra, 0 by default. Valid values are 0 to 3, since
     * getTabAt returns null outside that range.
     */
    private int position;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        ButterKnife.bind(this);
        init();
    }

    @OnClick({R.id.btn_back, R.id.tv_menuAdd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_menuAdd:
                readyGo(SearchOrderActivity.class);
                break;
        }
    }

    private void init() {

        position=getIntent().getIntExtra("pos",0);

        tvTitle.setText("我的订单");
        mainTitle.setBackgroundColor(getResources().getColor(R.color.white));
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.return_back, 0);
        tvAdd.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.search_gray, 0);
        tvTitle.setTextColor(getResources().getColor(R.color.C3));

        initListTitle();
        loadFragment(getFragment(), list_title);

    }

    private void initListTitle() {

        list_title.add("全部");
        list_title.add("待付款");
        list_title.add("待发货");
        list_title.add("待收货");

    }

    public void loadFragment(List<Fragment> listFrag, List<String> listStrTitle) {
        fragmentAdapter = new BaseFragmentAdapter(getSupportFragmentManager(), listFrag, listStrTitle);
        // The offscreen limit equals the page count, so all four fragments stay alive while
        // swiping.
        orderViewPager.setOffscreenPageLimit(listFrag.size());
        orderViewPager.setAdapter(fragmentAdapter);
        orderViewPager.setCurrentItem(position);
        // The tab layout is attached after the adapter and current item are set, and the starting
        // tab is then also selected explicitly.
        tablayout.setupWithViewPager(orderViewPager);
        tablayout.getTabAt(position).select();
    }

    private List<Fragment> getFragment() {

        List<Fragment> fragments = new ArrayList();
        fragments.add(getFragment(C.ORDER.STATUS.ALL));
        fragments.add(getFragment(C.ORDER.STATUS.WAIT_PAY));
        fragments.add(getFragment(C.ORDER.STATUS.WAIT_SEND));
        fragments.add(getFragment(C.ORDER.STATUS.WAIT_RECEIVED));

        return fragments;
    }

    /**
     * Each fragment receives its order status through the "status" argument.
     */
    private OrderTypeFragment getFragment(int status) {

        OrderTypeFragment orderTypeFragment = new OrderTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        orderTypeFragment.setArguments(bundle);
        return orderTypeFragment;
    }

}
