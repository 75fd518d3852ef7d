/*
 * Binds each saved address row: the recipient name and mobile on one line, and the province, city,
 * area, street and detail parts joined with no separator on a second line. A check image shows
 * whether the address is the default. Taps are not handled here. They are forwarded by position to
 * two listeners from the address choice screen, one for the check image and one for the edit area.
 * Neither listener is null-checked, so both setters should be called before rows can be tapped.
 */
package com.rennobex.xwsgshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;
import com.rennobex.xwsgshop.bean.AddressListBean;
import com.rennobex.xwsgshop.view.addresses.ChoiceAddressActivity;

import calvaren.risoo2018.com.common.view.adapter.AbsBaseAdapter;

public class AddressAdapter   extends AbsBaseAdapter<AddressListBean.DataBean.ListBean>{


    /**
     * Receives the row position when the check image is tapped. It is set through
     * setOnClickDefaultListener.
     */
    private ChoiceAddressActivity.OnClickDefaultListener onClickDefaultListener;
    /**
     * Receives the row position when the edit area is tapped. It is set through
     * setOnClickEditListener.
     */
    private ChoiceAddressActivity.OnClickEditListener onClickEditListener;
    private Context mContext;

    public void setOnClickEditListener(ChoiceAddressActivity.OnClickEditListener onClickEditListener) {
        this.onClickEditListener = onClickEditListener;
    }


public void setOnClickDefaultListener(ChoiceAddressActivity.OnClickDefaultListener onClickDefaultListener) {
    this.onClickDefaultListener = onClickDefaultListener;
}


    public AddressAdapter(Context context) {
        super(context, R.layout.item_address);
        this.mContext = context;
    }




    /**
     * Runs for every row the base adapter binds, so views are found again and both click listeners
     * are replaced on each bind.
     */
    @Override
    public void bindDatas(ViewHodler viewHodler, final AddressListBean.DataBean.ListBean dataBean, final int position) {
        ImageView ck_address = (ImageView) viewHodler.getView(R.id.ck_address);
        LinearLayout layout_edit = (LinearLayout) viewHodler.getView(R.id.layout_edit);
        TextView tv_name_tel = (TextView) viewHodler.getView(R.id.tv_name_tel);
        TextView tv_address = (TextView) viewHodler.getView(R.id.tv_address);
        tv_name_tel.setText(dataBean.getName() + "   " + dataBean.getMobile());
        tv_address.setText(dataBean.getProvence_name() + dataBean.getCity_name() + dataBean.getArear_name()
                + dataBean.getStreet_name() + dataBean.getAddress());
        // Only the exact string "1" marks the default. Any other value, such as "0", shows the
        // unselected image.
        if (dataBean.getIs_default().equals("1")){
            ck_address.setImageResource(R.mipmap.check_selected);
        } else {
            ck_address.setImageResource(R.mipmap.check_unselected);
        }
        ck_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is passed, so the listener looks the address
                // up by index in its own list.
                onClickDefaultListener.onClick(position);
            }
        });
        layout_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickEditListener.onClick(position);
            }
        });
    }


}
