/*
 * Binds news rows with a title, a creation time and a hot tag shown only when is_hot equals 1. The
 * thumbnail is hidden when its path is empty and otherwise loaded with Glide. A divider line is
 * shown at position 2 only.
 */
package com.rennobex.xwsgshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.NewsModel;

import calvaren.risoo2018.com.common.utils.GlideUtils;
import calvaren.risoo2018.com.common.view.adapter.RecyclerViewAdapter;
import calvaren.risoo2018.com.common.view.adapter.ViewHolderHelper;

public class NewsAdapter extends RecyclerViewAdapter<NewsModel.DataBean.ListBean> {
    public NewsAdapter(RecyclerView recyclerView) {
        super(recyclerView, R.layout.item_news_view);
    }

    @Override
    protected void fillData(ViewHolderHelper viewHolderHelper, int position, NewsModel.DataBean.ListBean data) {
        ImageView pto = viewHolderHelper.getIamgeView(R.id.news_pto);
        View line = viewHolderHelper.getView(R.id.line);
        TextView tip = viewHolderHelper.getTextView(R.id.tip);
        TextView title = viewHolderHelper.getTextView(R.id.title);
        TextView time = viewHolderHelper.getTextView(R.id.time);
        // Visibility is set both ways because holders are recycled. Without the else branch, a row
        // bound after a hot item would keep the tag.
        if (data.getIs_hot() == 1) {
            tip.setVisibility(View.VISIBLE);
        } else {
            tip.setVisibility(View.GONE);
        }
        // TextUtils.isEmpty treats null and "" alike. Both hide the picture, and no load is
        // started.
        if (TextUtils.isEmpty(data.getThum())) {
            pto.setVisibility(View.GONE);
        } else {
            pto.setVisibility(View.VISIBLE);
            GlideUtils.imageLoader(mContext, data.getThum(), pto, R.mipmap.loading_goods, R.mipmap.loading_goods);
        }
        title.setText(data.getTitle());
        time.setText(data.getCreated_at());
        // Only the third row shows the line; every other position hides it, which also resets
        // recycled views.
        if (position == 2) {
            line.setVisibility(View.VISIBLE);
        } else {
            line.setVisibility(View.GONE);
        }
    }
}
