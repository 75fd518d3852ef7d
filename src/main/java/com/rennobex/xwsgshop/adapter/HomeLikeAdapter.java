/*
 * Binds liked goods into a RecyclerView grid without a cart button. Each cell loads the thumbnail
 * and shows the name and a price formatted by sell type. Taps on the image, the name or the price
 * each open the product detail screen with the good's id. mContext is inherited from the
 * RecyclerViewAdapter base class.
 */
package com.rennobex.xwsgshop.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.GoodsListModel;
import com.rennobex.xwsgshop.view.ShopDetailActivity;

import calvaren.risoo2018.com.common.utils.GlideUtils;
import calvaren.risoo2018.com.common.view.adapter.RecyclerViewAdapter;
import calvaren.risoo2018.com.common.view.adapter.ViewHolderHelper;

public class HomeLikeAdapter extends RecyclerViewAdapter<GoodsListModel.DataBean> {

    public HomeLikeAdapter(RecyclerView recyclerView) {
        // Uses the same layout without the cart icon that CommonLikeAdapter uses.
        super(recyclerView , R.layout.item_gv_without_car);
    }

    @Override
    protected void fillData(ViewHolderHelper viewHolderHelper, int position, final GoodsListModel.DataBean dataBean) {

        ImageView iv_good = viewHolderHelper.getView(R.id.iv_good);
        GlideUtils.imageLoader(mContext, dataBean.getThum(), iv_good, R.mipmap.loading_goods, R.mipmap.loading_goods);
        TextView tv_good_name = viewHolderHelper.getView(R.id.tv_good_name);
        TextView tv_good_price = viewHolderHelper.getView(R.id.tv_good_price);
        tv_good_name.setText("" + dataBean.getName());
        // The format depends on the sell type: the points label plus the score, "￥" plus the
        // price, or both parts joined with " + ". For example, part price 12 and part score 50
        // give "￥12 + " followed by the label and 50. Any other type leaves the text unchanged.
        if (dataBean.getSell_type() == C.PRICE_TYPE.TYPE_SCORE) {
            tv_good_price.setText("积分" + dataBean.getScore());
        } else if (dataBean.getSell_type() == C.PRICE_TYPE.TYPE_MONEY) {
            tv_good_price.setText("￥" + dataBean.getPrice());
        } else if (dataBean.getSell_type() == C.PRICE_TYPE.TYPE_SCORE_MONEY) {
            tv_good_price.setText("￥" + dataBean.getPart_price()  + " + " + "积分" + dataBean.getPart_score());
        }

        // Separate listeners on the name, price and image all lead to the same detail screen.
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
     * Passes the id under "goodId", the key the detail screen receives from every adapter here.
     */
    private void skipToDeatil(String goodId){
        Intent intent = new Intent(mContext, ShopDetailActivity.class);
        intent.putExtra("goodId",goodId);
        mContext.startActivity(intent);
    }

}
