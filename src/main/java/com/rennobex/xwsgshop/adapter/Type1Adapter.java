/*
 * Binds a category list where each row shows the bean's name and its tag sets the look. Tag 0
 * clears the selected state and uses color C3; any other value, negative included, marks the row
 * selected and uses color C02.
 */
package com.rennobex.xwsgshop.adapter;

import android.content.Context;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.Type1Model;

import calvaren.risoo2018.com.common.view.adapter.AbsBaseAdapter;

public class Type1Adapter extends AbsBaseAdapter<Type1Model.DataBean> {
    private Context context;

    public Type1Adapter(Context context) {
        super(context, R.layout.item_type_left);
        this.context = context;
    }

    @Override
    public void bindDatas(ViewHodler viewHodler, Type1Model.DataBean dataBean, int position) {
        TextView tv_title = (TextView) viewHodler.getView(R.id.tv_title);
        tv_title.setText(dataBean.getName());
        if (dataBean.getTag() == 0) {
            tv_title.setSelected(false);
            tv_title.setTextColor(context.getResources().getColor(R.color.C3));
        } else {
            tv_title.setSelected(true);
            tv_title.setTextColor(context.getResources().getColor(R.color.C02));
        }

    }
}
