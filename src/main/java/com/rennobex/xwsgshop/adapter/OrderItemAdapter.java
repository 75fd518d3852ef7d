/*
 * Fills one read-only goods line inside an order card: name, spec, quantity as "x" plus goods_num,
 * a price whose form depends on the sell type, and a rounded thumbnail.
 */
package com.rennobex.xwsgshop.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.OrderBean;

import calvaren.risoo2018.com.common.utils.GlideUtils;
import calvaren.risoo2018.com.common.view.adapter.AbsBaseAdapter;

public class OrderItemAdapter extends AbsBaseAdapter<OrderBean.DataBean.ListBean.OrderinfoBean> {
    private Context context;

    public OrderItemAdapter(Context context) {
        super(context, R.layout.item_order_data);
        this.context = context;
    }

    /**
     * The price follows sell_type: TYPE_SCORE_MONEY shows part price plus part score, TYPE_SCORE
     * shows only score, TYPE_MONEY shows only price, and any other type leaves tvPrice with
     * whatever text it already had.
     */
    @Override
    public void bindDatas(ViewHodler viewHodler, OrderBean.DataBean.ListBean.OrderinfoBean data, int position) {
        TextView tvName = (TextView) viewHodler.getView(R.id.tvShopName);
        TextView tvPrice = (TextView) viewHodler.getView(R.id.tvShopPrice);
        TextView tvSpec = (TextView) viewHodler.getView(R.id.tvShopSpec);
        TextView tvNum = (TextView) viewHodler.getView(R.id.tvShopNum);
        ImageView iv = (ImageView) viewHodler.getView(R.id.iv);
        tvName.setText(data.getGoods_name());
        tvSpec.setText("规格:" + data.getSpec());
        tvNum.setText("x" + data.getGoods_num());

        //判断商品是什么属性
        if (data.getSell_type() == C.PRICE_TYPE.TYPE_SCORE_MONEY) {
            tvPrice.setText("￥" + data.getPart_price() + "+积分" + data.getPart_score());
        } else if (data.getSell_type() == C.PRICE_TYPE.TYPE_SCORE) {
            tvPrice.setText("积分" + data.getScore());
        } else if (data.getSell_type() == C.PRICE_TYPE.TYPE_MONEY) {
            tvPrice.setText("￥" + data.getPrice());
        }
        // loading_goods is passed for both drawable arguments of the rounded image loader.
        GlideUtils.imageRoundLoader(context, data.getThum(), iv, R.mipmap.loading_goods, R.mipmap.loading_goods);

    }
}
