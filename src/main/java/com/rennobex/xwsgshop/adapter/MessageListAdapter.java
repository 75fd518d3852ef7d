/*
 * Binds message rows that show the date, title and content as received. The list type, fixed at
 * construction, decides whether the "more" view appears: it is hidden for the system message type
 * and shown for every other type.
 */
package com.rennobex.xwsgshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.MessageDataBean;
import com.rennobex.xwsgshop.view.MessageListActivity;

import calvaren.risoo2018.com.common.view.adapter.RecyclerViewAdapter;
import calvaren.risoo2018.com.common.view.adapter.ViewHolderHelper;

public class MessageListAdapter extends RecyclerViewAdapter<MessageDataBean.DataBean.ListBean> {
    /**
     * Checked against MessageListActivity.TYPE_SYSTEM on every bind, and never changed after
     * construction.
     */
    private int type;

    public MessageListAdapter(RecyclerView recyclerView, int type) {
        super(recyclerView, R.layout.item_message_list);
        this.type = type;
    }

    @Override
    protected void fillData(ViewHolderHelper viewHolderHelper, int position, MessageDataBean.DataBean.ListBean model) {
        TextView tvMore = viewHolderHelper.getTextView(R.id.tv_more);
        // Both branches set visibility so that recycled rows always match the adapter's type.
        if (type == MessageListActivity.TYPE_SYSTEM) {
            tvMore.setVisibility(View.GONE);
        } else {
            tvMore.setVisibility(View.VISIBLE);
        }
        TextView tvTime = viewHolderHelper.getTextView(R.id.tv_date);
        TextView tvTitle = viewHolderHelper.getTextView(R.id.tv_title);
        TextView tvContent = viewHolderHelper.getTextView(R.id.tv_content);
        tvTime.setText(model.getCreated_at());
        tvTitle.setText(model.getTitle());
        tvContent.setText(model.getContent());
    }
}
