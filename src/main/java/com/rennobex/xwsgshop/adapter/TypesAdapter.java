/*
 * Binds each goods-list item into a recycled row: it loads the product image, shows the name and a
 * price whose form depends on the item's sell type, and wires the clicks. Tapping the cart icon
 * hands the row position to an optional OnAddCartClickListener set by the host. Tapping the image,
 * the name or the price opens ShopDetailActivity with the item's id.
 */
package com.rennobex.xwsgshop.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.Types3Model;
import com.rennobex.xwsgshop.interfaces.OnAddCartClickListener;
import com.rennobex.xwsgshop.view.ShopDetailActivity;

import calvaren.risoo2018.com.common.utils.GlideUtils;
import calvaren.risoo2018.com.common.view.adapter.RecyclerViewAdapter;
import calvaren.risoo2018.com.common.view.adapter.ViewHolderHelper;

public class TypesAdapter extends RecyclerViewAdapter<Types3Model.DataBean.ListBean> {
    /**
     * Optional; when it is null, cart-icon taps do nothing. It can be set before or after rows are
     * bound, because the click handler reads the field only at tap time.
     */
    private OnAddCartClickListener onAddCartClickListener;

    public void setOnAddCartClickListener(OnAddCartClickListener onAddCartClickListener) {
        this.onAddCartClickListener = onAddCartClickListener;
    }

    public TypesAdapter(RecyclerView recyclerView, int itemLayoutId) {
        super(recyclerView, itemLayoutId);
    }

    @Override
    protected void fillData(ViewHolderHelper viewHolderHelper, final int position, final Types3Model.DataBean.ListBean dataBean) {
        //商品图片
        ImageView iv_good = viewHolderHelper.getView(R.id.iv_good);
        // Loads the thumbnail URL from getThum into the row's image view, with loading_goods
        // passed for both drawable arguments.
        GlideUtils.imageLoader(mContext, dataBean.getThum(), iv_good, R.mipmap.loading_goods, R.mipmap.loading_goods);
        //购物车
        ImageView ivAdd = viewHolderHelper.getView(R.id.iv_good_shop);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onAddCartClickListener) {
                    // Passes the position captured when this row was bound, not the item itself,
                    // so the listener resolves the item from that position.
                    onAddCartClickListener.onAddCartForType(position);
                }
            }
        });
        //商品名字
        TextView tv_good_name = viewHolderHelper.getView(R.id.tv_good_name);
        //商品价格
        TextView tv_good_price = viewHolderHelper.getView(R.id.tv_good_price);
        // Concatenating with an empty string turns the name into a String, so a null name shows as
        // the text "null".
        tv_good_name.setText(dataBean.getName() + "");
        // The price format follows sell_type. Score-only gives "积分" plus the score, money gives
        // "￥12.5" for a price of 12.5, and mixed gives "￥10 + 积分200" for a part price of 10 and a
        // part score of 200.
        if (dataBean.getSell_type() == C.PRICE_TYPE.TYPE_SCORE) {
            tv_good_price.setText("积分" + dataBean.getScore());
        } else if (dataBean.getSell_type() == C.PRICE_TYPE.TYPE_MONEY) {
            tv_good_price.setText("￥" + dataBean.getPrice());
        } else if (dataBean.getSell_type() == C.PRICE_TYPE.TYPE_SCORE_MONEY) {
            tv_good_price.setText("￥" + dataBean.getPart_price() + " + " + "积分" + dataBean.getPart_score());
        }
        //跳转到详情
        tv_good_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name, the price and the image all open the same detail screen for this
                // item's id.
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

    private void skipToDeatil(String goodId) {
        // Starts from the adapter's context; the id travels as a String extra named "goodId".
        Intent intent = new Intent(mContext, ShopDetailActivity.class);
        intent.putExtra("goodId", goodId);
        mContext.startActivity(intent);
    }
}
