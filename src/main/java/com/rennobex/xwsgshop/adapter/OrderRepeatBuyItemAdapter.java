/*
 * Shows each goods line of a repeat-buy order with a quantity stepper. A tap on minus or plus
 * edits the quantity string stored in the bound OrderinfoBean itself and refreshes the count. It
 * then reports one unit's money and score amount, with the row position, to the
 * OnNumChangeListener.
 */
package com.rennobex.xwsgshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.OrderBean;
import com.rennobex.xwsgshop.view.RepeatBuyOrderActivity;

import calvaren.risoo2018.com.common.utils.GlideUtils;
import calvaren.risoo2018.com.common.view.adapter.AbsBaseAdapter;

public class OrderRepeatBuyItemAdapter extends AbsBaseAdapter<OrderBean.DataBean.ListBean.OrderinfoBean> {
    private Context context;
    /**
     * Both stepper buttons call it without a null check, so it has to be set before the first tap.
     */
    private RepeatBuyOrderActivity.OnNumChangeListener changeListener;

    public void setNumChangeListener(RepeatBuyOrderActivity.OnNumChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public OrderRepeatBuyItemAdapter(Context context) {
        super(context, R.layout.item_repeat_buy_order);
        this.context = context;
    }

    /**
     * goods_num is kept as a string and parsed on every tap, so it must hold a plain integer.
     */
    @Override
    public void bindDatas(final ViewHodler viewHodler, final OrderBean.DataBean.ListBean.OrderinfoBean data, final int position) {

        ImageView iv_good = (ImageView) viewHodler.getView(R.id.iv_good);
        ImageView pro_reduce = (ImageView) viewHodler.getView(R.id.pro_reduce);
        ImageView pro_add = (ImageView) viewHodler.getView(R.id.pro_add);
        TextView tv_count = (TextView) viewHodler.getView(R.id.tv_count);
        TextView tv_good_name = (TextView) viewHodler.getView(R.id.tv_good_name);
        TextView tv_good_guige = (TextView) viewHodler.getView(R.id.tv_good_guige);
        TextView tv_good_price = (TextView) viewHodler.getView(R.id.tv_good_price);

        GlideUtils.imageLoader(context, data.getThum(), iv_good, R.mipmap.loading_goods, R.mipmap.loading_goods);
        tv_good_name.setText(data.getGoods_name());
        tv_count.setText(data.getGoods_num());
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

        // Minus never goes below 1: at quantity 1 the tap changes nothing and no callback fires.
        // Otherwise one unit's amount is reported: TYPE_MONEY sends (price, 0), TYPE_SCORE sends
        // (0, score), and any other type sends part price and part score. For example a money item
        // at price "9.9" with quantity 3 drops to 2 and onReduce(position, 9.9, 0) is called.
        pro_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(data.getGoods_num());
                if (num > 1) {
                    --num;
                    // Writing back into data keeps the new quantity in the adapter's list, so it
                    // survives a rebind of the row.
                    data.setGoods_num("" + num);
                    tv_count.setText(data.getGoods_num());
                    if (data.getSell_type() == C.PRICE_TYPE.TYPE_MONEY) {
                        changeListener.onReduce(position, Float.parseFloat(data.getPrice()), 0.00f);
                    } else if (data.getSell_type() == C.PRICE_TYPE.TYPE_SCORE) {
                        changeListener.onReduce(position, 0.00f, Float.parseFloat(data.getScore()));
                    } else {
                        changeListener.onReduce(position, Float.parseFloat(data.getPart_price()), Float.parseFloat(data.getPart_score()));
                    }
                }
            }
        });
        // Plus has no upper limit; it reports the same per-unit amounts as minus, through onAdd.
        pro_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = Integer.parseInt(data.getGoods_num());
                ++num;
                data.setGoods_num("" + num);
                tv_count.setText(data.getGoods_num());

                if (data.getSell_type() == C.PRICE_TYPE.TYPE_MONEY) {
                    changeListener.onAdd(position, Float.parseFloat(data.getPrice()), 0.00f);
                } else if (data.getSell_type() == C.PRICE_TYPE.TYPE_SCORE) {
                    changeListener.onAdd(position, 0.00f, Float.parseFloat(data.getScore()));
                } else {
                    changeListener.onAdd(position, Float.parseFloat(data.getPart_price()), Float.parseFloat(data.getPart_score()));
                }
            }
        });

    }
}
