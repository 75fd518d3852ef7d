/*
 * Connects OrderDetailActivity's fields to the views in its layout and routes clicks on five of
 * them to the activity's onClick. The constructor looks up each required view in source, casts it
 * to the field's type and assigns it on target, keeping references to the clickable views. unbind
 * later clears every field and listener, and it can succeed only once per binding.
 */
package com.rennobex.xwsgshop.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rennobex.xwsgshop.R;

import calvaren.risoo2018.com.common.view.widget.NoScrollListView;

public class OrderDetailActivity_ViewBinding<T extends OrderDetailActivity> implements Unbinder {
    /**
     * Activity whose fields are filled. unbind sets it to null, which marks the binding as
     * cleared.
     */
    protected T target;

    @UiThread
    public OrderDetailActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with the quoted description when the id is absent from the
        // layout, and castView fails when the view is not a TextView.
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
        target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", TextView.class);
        btnBackView = view;
        // The debouncing listener drops further clicks until it re-enables itself on a later
        // main-thread pass. It forwards the clicked view to target.onClick, so the activity tells
        // the buttons apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Views without click handling are looked up and cast in one step.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.mainTitle = Utils.findRequiredViewAsType(source, R.id.main_title, "field 'mainTitle'", RelativeLayout.class);
        target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
        target.tvinfo = Utils.findRequiredViewAsType(source, R.id.tvinfo, "field 'tvinfo'", TextView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tvAddress, "field 'tvAddress'", TextView.class);
        target.tvOrderNo = Utils.findRequiredViewAsType(source, R.id.tvOrderNo, "field 'tvOrderNo'", TextView.class);
        target.tvOrderTime = Utils.findRequiredViewAsType(source, R.id.tvOrderTime, "field 'tvOrderTime'", TextView.class);
        target.tvOrderSStatus = Utils.findRequiredViewAsType(source, R.id.tvOrderSStatus, "field 'tvOrderSStatus'", TextView.class);
        target.tvPayType = Utils.findRequiredViewAsType(source, R.id.tvPayType, "field 'tvPayType'", TextView.class);
        target.tvShopPrice = Utils.findRequiredViewAsType(source, R.id.tvShopPrice, "field 'tvShopPrice'", TextView.class);
        target.tvFreight = Utils.findRequiredViewAsType(source, R.id.tvFreight, "field 'tvFreight'", TextView.class);
        target.tvRealPay = Utils.findRequiredViewAsType(source, R.id.tvRealPay, "field 'tvRealPay'", TextView.class);
        // bottomTv1, bottomTv2, bottomTv3 and tvCopy are wired the same way as the back button,
        // all to the same onClick.
        view = Utils.findRequiredView(source, R.id.bottomTv1, "field 'bottomTv1' and method 'onClick'");
        target.bottomTv1 = Utils.castView(view, R.id.bottomTv1, "field 'bottomTv1'", TextView.class);
        bottomTv1View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bottomTv2, "field 'bottomTv2' and method 'onClick'");
        target.bottomTv2 = Utils.castView(view, R.id.bottomTv2, "field 'bottomTv2'", TextView.class);
        bottomTv2View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bottomTv3, "field 'bottomTv3' and method 'onClick'");
        target.bottomTv3 = Utils.castView(view, R.id.bottomTv3, "field 'bottomTv3'", TextView.class);
        bottomTv3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // shopLv is bound as a NoScrollListView, so the layout view with that id must be of that
        // type.
        target.shopLv = Utils.findRequiredViewAsType(source, R.id.shopLv, "field 'shopLv'", NoScrollListView.class);
        view = Utils.findRequiredView(source, R.id.tvCopy, "field 'tvCopy' and method 'onClick'");
        target.tvCopy = Utils.castView(view, R.id.tvCopy, "field 'tvCopy'", TextView.class);
        tvCopyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws here instead of touching fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.btnBack = null;
        target.tvTitle = null;
        target.mainTitle = null;
        target.tvStatus = null;
        target.tvinfo = null;
        target.tvName = null;
        target.tvAddress = null;
        target.tvOrderNo = null;
        target.tvOrderTime = null;
        target.tvOrderSStatus = null;
        target.tvPayType = null;
        target.tvShopPrice = null;
        target.tvFreight = null;
        target.tvRealPay = null;
        target.bottomTv1 = null;
        target.bottomTv2 = null;
        target.bottomTv3 = null;
        target.shopLv = null;
        target.tvCopy = null;

        // Listeners are removed through the kept view references, since the target fields were
        // already set to null above.
        btnBackView.setOnClickListener(null);
        btnBackView = null;
        bottomTv1View.setOnClickListener(null);
        bottomTv1View = null;
        bottomTv2View.setOnClickListener(null);
        bottomTv2View = null;
        bottomTv3View.setOnClickListener(null);
        bottomTv3View = null;
        tvCopyView.setOnClickListener(null);
        tvCopyView = null;

        this.target = null;
    }

    /**
     * Kept only so unbind can detach the click listeners set in the constructor.
     */
    private View btnBackView;
    private View bottomTv1View;
    private View bottomTv2View;
    private View bottomTv3View;
    private View tvCopyView;
}
