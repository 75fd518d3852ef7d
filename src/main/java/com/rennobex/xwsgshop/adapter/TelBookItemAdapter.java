/*
 * Lists one contact's numbers, each with a choice mark. Tapping either the mark or the text marks
 * that row selected and passes its number to OnSelectorItemListener, which the caller uses to
 * finish the pick. The mark is reset to unselected on every bind, so a reused view never shows an
 * earlier choice.
 */
package com.rennobex.xwsgshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;

import calvaren.risoo2018.com.common.view.adapter.AbsBaseAdapter;

public class TelBookItemAdapter extends AbsBaseAdapter<String> {
    private Context context;
    private OnSelectorItemListener onSelectorItemListener;

    public TelBookItemAdapter(Context context,OnSelectorItemListener onSelectorItemListener) {
        super(context, R.layout.item_telbook_view);
        this.context = context;
        this.onSelectorItemListener = onSelectorItemListener;
    }

    @Override
    public void bindDatas(ViewHodler viewHodler, final String data, int position) {
        final ImageView iv = (ImageView) viewHodler.getView(R.id.iv);
        final TextView tv = (TextView) viewHodler.getView(R.id.tv);
        tv.setText(data);
        iv.setImageResource(R.mipmap.choice_unselected);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv.setImageResource(R.mipmap.choice_selected);
                onSelectorItemListener.getPhone(data);
            }
        });
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv.setImageResource(R.mipmap.choice_selected);
                onSelectorItemListener.getPhone(data);

            }
        });
    }

    public interface OnSelectorItemListener {
        void getPhone(String tel);
    }
}
