/*
 * Binds search results as product cells. The image, name and price each open the product detail
 * screen with the goods id. The cart button only reports the row position to an optional
 * OnAddCartClickListener, leaving the add-to-cart work to it.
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

public class SearchGoodAdapter extends RecyclerViewAdapter<GoodPageListModel.DataBean.ListBean> {
    /**
     * May stay unset: the cart button checks for null, so taps do nothing until a listener is
     * given.
     */
    private OnAddCartClickListener onAddCartClickListener;

    public void setOnAddCartClickListener(OnAddCartClickListener onAddCartClickListener) {
        this.onAddCartClickListener = onAddCartClickListener;
    }

    public SearchGoodAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_gv_with_car);
    }

    @Override
    protected void fillData(ViewHolderHelper viewHolderHelper, final int position, final GoodPageListModel.DataBean.ListBean dataBean) {
        ImageView iv_good = viewHolderHelper.getView(R.id.iv_good);
        GlideUtils.imageLoader(mContext, dataBean.getThum(), iv_good, R.mipmap.loading_goods, R.mipmap.loading_goods);
        ImageView ivAdd = viewHolderHelper.getView(R.id.iv_good_shop);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddCartClickListener != null) {
                    onAddCartClickListener.onAddCartForSearch(position);
                }
            }
        });

        TextView tv_good_name = viewHolderHelper.getView(R.id.tv_good_name);
        TextView tv_good_price = viewHolderHelper.getView(R.id.tv_good_price);
        // Prefixing "" turns a null name into the text "null" rather than passing null to setText.
        tv_good_name.setText(""+dataBean.getName());
        // Price text by sell type; here the score-plus-money form puts spaces around the plus
        // sign, unlike the order adapters, and an unknown type leaves the text unchanged.
        if(dataBean.getSell_type()==C.PRICE_TYPE.TYPE_SCORE){
            tv_good_price.setText("积分"+dataBean.getScore());
        }else if(dataBean.getSell_type()==C.PRICE_TYPE.TYPE_MONEY){
            tv_good_price.setText("￥"+dataBean.getPrice());
        }else if(dataBean.getSell_type()==C.PRICE_TYPE.TYPE_SCORE_MONEY){
            tv_good_price.setText("￥"+dataBean.getPart_price()+" + 积分"+dataBean.getPart_score());
        }


        // Name, price and image share one target, so any of the three opens the same detail page.
        tv_good_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToDeatil(dataBean.getId());
            }
        });
        tv_good_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToDeatil(dataBean.getId());
            }
        });

        iv_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipToDeatil(dataBean.getId());
            }
        });
        

    }

    /**
     * Starts ShopDetailActivity from the adapter's context with the id in the "goodId" extra.
     */
    private void skipToDeatil(String goodId) {
        Intent intent = new Intent(mContext, ShopDetailActivity.class);
        intent.putExtra("goodId",goodId);
        mContext.startActivity(intent);
    }
}
