/*
 * Binds hot goods into a RecyclerView grid that has a cart button. Each cell loads the thumbnail
 * and shows the name and a price formatted by sell type. Taps on the image, name or price open the
 * product detail screen with the good's id. A tap on the cart icon is not handled here; it is
 * passed by position to an optional listener. mContext comes from the RecyclerViewAdapter base
 * class.
 */
package com.rennobex.xwsgshop.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.GoodPageListModel;
import com.rennobex.xwsgshop.interfaces.OnAddCartClickListener;
import com.rennobex.xwsgshop.view.ShopDetailActivity;

import calvaren.risoo2018.com.common.utils.GlideUtils;
import calvaren.risoo2018.com.common.view.adapter.RecyclerViewAdapter;
import calvaren.risoo2018.com.common.view.adapter.ViewHolderHelper;

public class HomeHotAdapter extends RecyclerViewAdapter<GoodPageListModel.DataBean.ListBean> {
    /**
     * Optional. While it is unset, cart taps are ignored because of the null check in fillData.
     */
    private OnAddCartClickListener onAddCartClickListener;

    public void setOnAddCartClickListener(OnAddCartClickListener onAddCartClickListener) {
        this.onAddCartClickListener = onAddCartClickListener;
    }

     public HomeHotAdapter(RecyclerView recyclerView) {
        // The base class receives the RecyclerView and the item layout with the cart icon.
        super(recyclerView, R.layout.item_gv_with_car);
    }

    @Override
    protected void fillData(ViewHolderHelper viewHolderHelper, final int position, final GoodPageListModel.DataBean.ListBean dataBean) {

        ImageView iv_good = viewHolderHelper.getView(R.id.iv_good);
        GlideUtils.imageLoader(mContext, dataBean.getThum(), iv_good, R.mipmap.loading_goods, R.mipmap.loading_goods);
        ImageView ivAdd = viewHolderHelper.getView(R.id.iv_good_shop);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onAddCartClickListener != null){
                    // Only the position is reported, so the listener looks the good up by index in
                    // its own data.
                    onAddCartClickListener.onAddCartForHot(position);
                }
            }
        });
        TextView tv_good_name = viewHolderHelper.getView(R.id.tv_good_name);
        TextView tv_good_price = viewHolderHelper.getView(R.id.tv_good_price);
        tv_good_name.setText("" + dataBean.getName());
        // Money shows "￥" plus the price, and points show the points label plus the score. The
        // mixed type joins both parts with " + ". For example, part price 5 and part score 20 give
        // "￥5 + " followed by the label and 20. Any other sell type leaves the previous text in
        // place.
        if (dataBean.getSell_type() == C.PRICE_TYPE.TYPE_SCORE) {
            tv_good_price.setText("积分" + dataBean.getScore());
        } else if (dataBean.getSell_type() == C.PRICE_TYPE.TYPE_MONEY) {
            tv_good_price.setText("￥" + dataBean.getPrice());
        } else if (dataBean.getSell_type() == C.PRICE_TYPE.TYPE_SCORE_MONEY) {
            tv_good_price.setText("￥" + dataBean.getPart_price()  + " + " + "积分" + dataBean.getPart_score());
        }

        // The name, price and image each get their own listener, and all three open the same
        // screen. The cart icon keeps its own handler.
        tv_good_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToDeatil(dataBean.getId());
            }
        });
        tv_good_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToDeatil(dataBean.getId());
            }
        });
        iv_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                skipToDeatil(dataBean.getId());
            }
        });

    }

    /**
     * Starts the detail activity from the base class context with the id under "goodId", the same
     * key the other adapters use.
     */
    private void skipToDeatil(String goodId){
        Intent intent = new Intent(mContext, ShopDetailActivity.class);
        intent.putExtra("goodId",goodId);
        mContext.startActivity(intent);
    }


}
