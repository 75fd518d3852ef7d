/*
 * Renders one read-only line of the order confirmation list from a cart item: thumbnail, name,
 * spec, quantity and a price formatted by sell type. No listeners are attached and the bound item
 * is not modified.
 */
package com.rennobex.xwsgshop.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.ShopCarModel;

import calvaren.risoo2018.com.common.utils.GlideUtils;
import calvaren.risoo2018.com.common.view.adapter.AbsBaseAdapter;

public class OrderSureItemAdapter extends AbsBaseAdapter<ShopCarModel.DataBean.ListBean> {
    private Context context;

    public OrderSureItemAdapter(Context context) {
        super(context, R.layout.item_sure_order);
        this.context = context;
    }

    @Override
    public void bindDatas(final ViewHodler viewHodler, final ShopCarModel.DataBean.ListBean data, final int position) {

        ImageView iv_good = (ImageView) viewHodler.getView(R.id.iv_good);
        TextView tv_good_name = (TextView) viewHodler.getView(R.id.tv_good_name);
        TextView tv_good_guige = (TextView) viewHodler.getView(R.id.tv_good_guige);
        TextView tv_good_price = (TextView) viewHodler.getView(R.id.tv_good_price);
        // This TextView carries the quantity, shown as "x" followed by goods_num.
        TextView tv_good_shop = (TextView) viewHodler.getView(R.id.iv_good_shop);

        GlideUtils.imageLoader(context, data.getThum(), iv_good, R.mipmap.loading_goods, R.mipmap.loading_goods);
        tv_good_name.setText(data.getName());
        tv_good_shop.setText("x" + data.getGoods_num());
        tv_good_guige.setText("规格:" + data.getSpec());
        // Same three price forms as the order lines; a sell type outside them leaves the price
        // text unchanged.
        if (data.getSell_type() == C.PRICE_TYPE.TYPE_SCORE_MONEY) {
            tv_good_price.setText("￥" + data.getPart_price() + "+积分" + data.getPart_score());
        } else if (data.getSell_type() == C.PRICE_TYPE.TYPE_SCORE) {
            tv_good_price.setText("积分" + data.getScore());
        } else if (data.getSell_type() == C.PRICE_TYPE.TYPE_MONEY) {
            tv_good_price.setText("￥" + data.getPrice());
        }
    }
}
