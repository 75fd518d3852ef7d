/*
 * Draws a shipping timeline in a RecyclerView. Each entry shows its message, plus a date and a
 * time split from one formatted timestamp. The connector views above and below each node are
 * hidden at the first and last positions, so the line starts and ends at the outer entries.
 */
package com.rennobex.xwsgshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.LogisticsBean;

import calvaren.risoo2018.com.common.utils.DateUtils;
import calvaren.risoo2018.com.common.view.adapter.RecyclerViewAdapter;
import calvaren.risoo2018.com.common.view.adapter.ViewHolderHelper;

public class LogisticsAdapter  extends RecyclerViewAdapter<LogisticsBean.DataBean.ExpressListBean> {
    public LogisticsAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_time);
    }

    @Override
    protected void fillData(ViewHolderHelper viewHolderHelper, int position, LogisticsBean.DataBean.ExpressListBean model) {
        View headerView = viewHolderHelper.getView(R.id.headerView);
        View footerView = viewHolderHelper.getView(R.id.footView);
        TextView time = viewHolderHelper.getTextView(R.id.tv_time);
        TextView date = viewHolderHelper.getTextView(R.id.tv_year);
        TextView content = viewHolderHelper.getTextView(R.id.tv_content);
        content.setText(model.getMessage());
        // The time is multiplied by 1000 as a long, from seconds to milliseconds, so large values
        // do not overflow an int. The "yyyy-MM-dd HH:mm" text contains one space, so index 0 holds
        // the date and index 1 the hour and minute.
        String[] times = DateUtils.formatDataTime(model.getTime()*1000L, "yyyy-MM-dd HH:mm").split(" ");
        time.setText(times[1]);
        date.setText(times[0]);
        // Both branches set visibility so that recycled holders do not keep the state from an
        // earlier row.
        if (position == 0) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
        // getItemCount() - 1 is the last index. With 5 entries, position 4 hides the footer. With
        // a single entry, both the header and the footer are hidden.
        if (getItemCount() - 1 == position) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
        }
    }
}
