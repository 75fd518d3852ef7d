/*
 * Shows each search history entry's name as a single text cell in a grid, with no click handling
 * of its own.
 */
package com.rennobex.xwsgshop.adapter;

import android.content.Context;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.SearchHistoryModel;

import calvaren.risoo2018.com.common.view.adapter.AbsBaseAdapter;

public class SearchHistoryGvAdapter extends AbsBaseAdapter<SearchHistoryModel.DataBean> {
    public SearchHistoryGvAdapter(Context context) {
        super(context, R.layout.item_search_history);
    }

    @Override
    public void bindDatas(ViewHodler viewHodler, SearchHistoryModel.DataBean data, int position) {
        TextView tv_title = (TextView) viewHodler.getView(R.id.tv_title);
        // The "" prefix means a null name shows as "null" instead of reaching setText as null.
        tv_title.setText("" + data.getName());
    }
}
