/*
 * Shows a quantity picker dialog with minus and plus buttons, a count label, and cancel and
 * confirm buttons. The count starts at 1 and changes in place with each minus or plus tap, which
 * rewrites the label through setCount. Confirm goes to an external listener, which can then read
 * getCount, while cancel just dismisses.
 */
package com.rennobex.xwsgshop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;

public class NumberDialog implements View.OnClickListener {
    private Dialog dialog;
    /**
     * Only the minus button keeps the lower bound of 1; there is no upper bound.
     */
    private int count = 1;
    private ImageView ivAdd, ivDel;
    private TextView tvNum;
    private TextView tv_cancel, tv_sure;

    private View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public NumberDialog(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_number);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        tv_cancel = dialog.findViewById(R.id.tv_cancel);
        tv_sure = dialog.findViewById(R.id.tv_sure);
        ivDel = dialog.findViewById(R.id.pro_reduce);
        ivAdd = dialog.findViewById(R.id.pro_add);
        tvNum = dialog.findViewById(R.id.pro_count);

        tv_cancel.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_code://图片点击
                if (onClickListener != null)
                    onClickListener.onClick(view);
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_sure://确定
                if (onClickListener != null)
                    onClickListener.onClick(view);
                break;
            case R.id.pro_reduce://减
                // At 1 a minus tap leaves the count at 1; from 3 it gives 2, and a plus tap then
                // gives 3 again.
                count = count > 1 ? count - 1 : count;
                setCount(count);
                break;
            case R.id.pro_add://加
                count = count + 1;
                setCount(count);
                break;
        }
    }


    public int getCount() {
        return count;
    }

    /**
     * Writes both the field and the label without clamping, so a caller can show a value below 1.
     * Minus then leaves that value unchanged, because count > 1 is false.
     */
    public void setCount(int count) {
        this.count = count;
        tvNum.setText(count + "");
    }

}
