/*
 * Binds one order per RecyclerView row: the order number, a nested ListView of its goods, a status
 * label, a total line and up to three action buttons. The buttons' labels, visibility and click
 * actions all depend on the order's status. fillData first fills the goods list through
 * setItemData, then setStatus decides which of bottomTv1..3 show and what they say. The three
 * click listeners then re-check the same status to pick an action. Each action either starts
 * another screen with the order id in the "orderId" extra, or hands the row position to the
 * OnOrderClickListener for delete, cancel or confirm-receipt.
 */
package com.rennobex.xwsgshop.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennobex.xwsgshop.C;
import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.OrderBean;
import com.rennobex.xwsgshop.fragment.OrderTypeFragment;
import com.rennobex.xwsgshop.view.LogisticsActivity;
import com.rennobex.xwsgshop.view.OrderDetailActivity;
import com.rennobex.xwsgshop.view.PayActivity;
import com.rennobex.xwsgshop.view.RepeatBuyOrderActivity;

import calvaren.risoo2018.com.common.view.adapter.RecyclerViewAdapter;
import calvaren.risoo2018.com.common.view.adapter.ViewHolderHelper;

public class OrderAdapter extends RecyclerViewAdapter<OrderBean.DataBean.ListBean> {
    private int status;
    /**
     * Receives delete, cancel and afrim callbacks with the row position; the click handlers call
     * it without a null check, so it must be set before a row offering those buttons is tapped.
     */
    OrderTypeFragment.OnOrderClickListener orderClickListener;

    public void setOrderClickListener(OrderTypeFragment.OnOrderClickListener orderClickListener) {
        this.orderClickListener = orderClickListener;
    }

    public OrderAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_order_type);
    }

    /**
     * Runs for each bound row; position and model are captured by the listeners below, so a click
     * acts on the order that was bound when this holder was filled.
     */
    @Override
    protected void fillData(ViewHolderHelper viewHolderHelper, final int position, OrderBean.DataBean.ListBean model) {
        status = model.getStatus();

        TextView tvOrderNum = viewHolderHelper.getTextView(R.id.tvOrderNum);
        TextView tvStatus = viewHolderHelper.getTextView(R.id.tvStatus);
        TextView tvTotal = viewHolderHelper.getTextView(R.id.tv_total);

        TextView bottomTv1 = viewHolderHelper.getTextView(R.id.bottomTv1);
        TextView bottomTv2 = viewHolderHelper.getTextView(R.id.bottomTv2);
        TextView bottomTv3 = viewHolderHelper.getTextView(R.id.bottomTv3);

        ListView itemLv = viewHolderHelper.getView(R.id.shopLv);

        tvOrderNum.setText(mContext.getString(R.string.order_num, model.getOrder_no()));

        setItemData(model, itemLv);
        // Argument order matters: setStatus reads its varargs as the three buttons at indexes 0 to
        // 2, the status label at 3 and the total at 4.
        setStatus(model, bottomTv1, bottomTv2, bottomTv3, tvStatus, tvTotal);
        // Button 1: COMPLETE opens logistics, CANCEL asks the listener to delete, WAIT_RECEIVED
        // opens the repeat-buy screen; under WAIT_PAY and WAIT_SEND setStatus keeps it hidden and
        // this handler has no branch for them.
        bottomTv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //物流
                if (model.getStatus() == C.ORDER.STATUS.COMPLETE) {
                    Intent intent = new Intent(mContext, LogisticsActivity.class);
                    intent.putExtra("orderId", model.getId());
                    mContext.startActivity(intent);
                } else if (model.getStatus() == C.ORDER.STATUS.CANCEL) {//删除订单
                    orderClickListener.delete(position);
                } else if (model.getStatus() == C.ORDER.STATUS.WAIT_RECEIVED) {
                    //再次购买
                    Intent intent = new Intent(mContext, RepeatBuyOrderActivity.class);
                    intent.putExtra("orderId", model.getId());
                    mContext.startActivity(intent);
                }
            }
        });
        // Button 2: COMPLETE deletes and WAIT_PAY cancels through the listener, while WAIT_SEND
        // and WAIT_RECEIVED open logistics; under CANCEL it stays hidden.
        bottomTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model.getStatus() == C.ORDER.STATUS.COMPLETE) {
                    orderClickListener.delete(position);
                } else if (model.getStatus() == C.ORDER.STATUS.WAIT_PAY) {
                    orderClickListener.cancel(position);
                } else if (model.getStatus() == C.ORDER.STATUS.WAIT_SEND || model.getStatus() == C.ORDER.STATUS.WAIT_RECEIVED) {
                    Intent intent = new Intent(mContext, LogisticsActivity.class);
                    intent.putExtra("orderId", model.getId());
                    mContext.startActivity(intent);
                }
            }
        });
        // Button 3: WAIT_SEND and COMPLETE open the repeat-buy screen, WAIT_RECEIVED confirms
        // receipt through the listener, WAIT_PAY opens payment.
        bottomTv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (model.getStatus() == C.ORDER.STATUS.WAIT_SEND) {
                    Intent intent = new Intent(mContext, RepeatBuyOrderActivity.class);
                    intent.putExtra("orderId", model.getId());
                    mContext.startActivity(intent);
                } else if (model.getStatus() == C.ORDER.STATUS.WAIT_RECEIVED) {
                    orderClickListener.afrim(position);//确认收货
                } else if (model.getStatus() == C.ORDER.STATUS.COMPLETE) {
                    Intent intent = new Intent(mContext, RepeatBuyOrderActivity.class);
                    intent.putExtra("orderId", model.getId());
                    mContext.startActivity(intent);
                } else if (model.getStatus() == C.ORDER.STATUS.WAIT_PAY) {

                    // Payment gets the order number and both totals besides the id, passed in the
                    // same form the model returns them.
                    Intent intent = new Intent(mContext, PayActivity.class);
                    intent.putExtra("orderId", model.getId());
                    intent.putExtra("orderNo", model.getOrder_no());
                    intent.putExtra("price", model.getTotal_price());
                    intent.putExtra("score", model.getTotal_score());
                    mContext.startActivity(intent);
                }
            }
        });

        // Tapping any goods line opens the detail of the whole order; the inner pos is ignored and
        // the outer row position is sent as "pos".
        itemLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Intent intent = new Intent(mContext, OrderDetailActivity.class);
                intent.putExtra("orderId", model.getId());
                intent.putExtra("pos", position);

                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Overwritten on every bind, so it only refers to the goods adapter of the most recently bound
     * row.
     */
    private OrderItemAdapter orderItemAdapter;

    /**
     * A new OrderItemAdapter is attached on every bind, so a recycled ListView is not left showing
     * the previous order's goods; when orderinfo is null or empty the new adapter is given no
     * data.
     */
    private void setItemData(OrderBean.DataBean.ListBean model, ListView listView) {
        orderItemAdapter = new OrderItemAdapter(mContext);
        listView.setAdapter(orderItemAdapter);
        if (model.getOrderinfo() != null && model.getOrderinfo().size() > 0) {
            orderItemAdapter.setDatas(model.getItemData());
            orderItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets visibility and text of the buttons, status label and total. With exactly five views it
     * first hides the three buttons and shows label and total; each status case then re-shows only
     * the buttons it uses: WAIT_PAY and WAIT_SEND show buttons 2 and 3, WAIT_RECEIVED and COMPLETE
     * show all three, CANCEL shows only button 1 and hides the total. A status matching no case
     * leaves every button hidden and the label empty.
     */
    private void setStatus(OrderBean.DataBean.ListBean model, TextView... tv) {

        String status_title = "";
        String bottomTv1Str = "";
        String bottomTv2Str = "";
        String bottomTv3Str = "";
        if (model != null) {

            if (tv.length == 5) {
                for (int i = 0; i < tv.length; i++) {
                    if (i < tv.length - 2) {
                        tv[i].setVisibility(View.GONE);
                    } else {
                        tv[i].setVisibility(View.VISIBLE);
                    }
                }
            }
            switch (model.getStatus()) {
                case C.ORDER.STATUS.WAIT_PAY:
                    status_title = "待付款";
                    tv[1].setVisibility(View.VISIBLE);
                    tv[2].setVisibility(View.VISIBLE);
                    bottomTv2Str = "取消订单";
                    bottomTv3Str = "立即支付";

                    break;
                case C.ORDER.STATUS.WAIT_SEND:
                    status_title = "待发货";
                    tv[1].setVisibility(View.VISIBLE);
                    tv[2].setVisibility(View.VISIBLE);

                    bottomTv2Str = "物流追踪";
                    bottomTv3Str = "再次购买";
                    break;
                case C.ORDER.STATUS.WAIT_RECEIVED:
                    status_title = "待收货";
                    tv[0].setVisibility(View.VISIBLE);
                    tv[1].setVisibility(View.VISIBLE);
                    tv[2].setVisibility(View.VISIBLE);
                    bottomTv1Str = "再次购买";
                    bottomTv2Str = "物流追踪";
                    bottomTv3Str = "确认收货";
                    break;
                case C.ORDER.STATUS.COMPLETE:
                    status_title = "已完成";
                    tv[0].setVisibility(View.VISIBLE);
                    tv[1].setVisibility(View.VISIBLE);
                    tv[2].setVisibility(View.VISIBLE);
                    bottomTv1Str = "查看物流";
                    bottomTv2Str = "删除订单";
                    bottomTv3Str = "再次购买";

                    break;
                case C.ORDER.STATUS.CANCEL:
                    status_title = "已取消";
                    tv[0].setVisibility(View.VISIBLE);
                    tv[4].setVisibility(View.GONE);
                    bottomTv1Str = "删除订单";
                    break;
            }
            // All three button texts are set each time, so buttons unused by the status get an
            // empty string instead of a label from an earlier bind.
            tv[0].setText(bottomTv1Str);
            tv[1].setText(bottomTv2Str);
            tv[2].setText(bottomTv3Str);
            tv[3].setText(status_title);
            //设置商品数量和合计
            if (!TextUtils.isEmpty(model.getTotal_score()) && !TextUtils.isEmpty(model.getTotal_price())) {
                if (Float.parseFloat(model.getTotal_score()) > 0.00f && Float.parseFloat(model.getTotal_price()) > 0.00f) {
                    tv[4].setText(mContext.getString(R.string.order_total, "" + model.getOrderinfo().size(), "￥" + model.getTotal_price() + " + 积分" + model.getTotal_score()));
                } else {
                    if (Float.parseFloat(model.getTotal_price()) > 0.00f) {
                        tv[4].setText(mContext.getString(R.string.order_total, "" + model.getOrderinfo().size(), "￥" + model.getTotal_price()));
                    }
                    if (Float.parseFloat(model.getTotal_score()) > 0.00f) {
                        tv[4].setText(mContext.getString(R.string.order_total, "" + model.getOrderinfo().size(), "积分" + model.getTotal_score()));
                    }
                }
            }
        }

    }
}
