/*
 * Shows distributor areas as checkable rows, with the whole area name as text. The check image
 * follows the checked flag at the same position in a separate, static list. A tap on the check
 * image reports the shop id and area name to the listener given in the constructor. The adapter
 * never changes a checked flag itself, so the caller has to update the list and rebind.
 */
package com.rennobex.xwsgshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.DistributorListBean;

import java.util.ArrayList;
import java.util.List;

import calvaren.risoo2018.com.common.view.adapter.AbsBaseAdapter;

public class DistributorAdapter extends AbsBaseAdapter<DistributorListBean.DataBean> {
    /**
     * Because the field is static, every instance shares it, and the setter replaces it for all of
     * them.
     */
    public static List<DistributorListBean.DataBean> dataBeanList = new ArrayList<>();
    private Context context;
    /**
     * Required at construction. It is called on every check tap without a null check.
     */
    private OnSelecorListener onSelecorListener;

    public DistributorAdapter(Context context, OnSelecorListener onSelecorListener) {
        super(context, R.layout.item_distributor);
        this.onSelecorListener = onSelecorListener;
        this.context = context;
    }

    public void setDataBeanList(List<DistributorListBean.DataBean> dataBeanList) {
        this.dataBeanList = dataBeanList;
    }

    @Override
    public void bindDatas(ViewHodler viewHodler, final DistributorListBean.DataBean dataBean, final int position) {
        ImageView ck_address = (ImageView) viewHodler.getView(R.id.ck_iv);
        TextView tv_name = (TextView) viewHodler.getView(R.id.tv_name);
        tv_name.setText(dataBean.getWhole_area_name());
        // The checked state is read from dataBeanList, not from the bound item. That list must
        // line up with the adapter's data by index and hold at least as many entries.
        if (dataBeanList.get(position).isChecked()) {
            ck_address.setImageResource(R.mipmap.check_selected);
        } else {
            ck_address.setImageResource(R.mipmap.check_unselected);
        }
        ck_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the shop id and area name rather than the position, so the listener does
                // not need the adapter's indexes.
                onSelecorListener.onCheck(dataBean.getShop_id(), dataBean.getWhole_area_name());
            }
        });
    }

    public interface OnSelecorListener {
        void onCheck(String id, String whole_area_name);
    }
}
