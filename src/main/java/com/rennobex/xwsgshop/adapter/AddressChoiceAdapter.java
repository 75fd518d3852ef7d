/*
 * Lists street-level choices for picking an address, with one gray text row per StreetModel
 * showing only its name. No click handling is attached here, so selection is left to the host of
 * the list.
 */
package com.rennobex.xwsgshop.adapter;

import addressutil.bean.StreetModel;

import android.content.Context;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;

import calvaren.risoo2018.com.common.view.adapter.AbsBaseAdapter;

public class AddressChoiceAdapter extends AbsBaseAdapter<StreetModel> {

    private Context mContext;

    public AddressChoiceAdapter(Context context) {
        super(context, R.layout.item_text_gray);
        this.mContext = context;
    }


    @Override
    public void bindDatas(ViewHodler viewHodler, StreetModel dataBean, int position) {
        TextView tv_name = (TextView) viewHodler.getView(R.id.tv_name);
        tv_name.setText(dataBean.getName());
    }
}
