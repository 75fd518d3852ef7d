/*
 * Shows a dialog with a code input field, a code image, and cancel and confirm buttons. Taps on
 * the image and on confirm go to one external listener, which tells them apart by view id
 * (R.id.iv_code or R.id.tv_sure). Cancel is handled here by dismissing the dialog.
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

import calvaren.risoo2018.com.common.view.widget.CommonEditText;

public class CodeDialog implements View.OnClickListener {
    private Dialog dialog;
    private CommonEditText etCode;
    private ImageView ivCode;
    private TextView tv_cancel, tv_sure,tv_tag;

    /**
     * The single receiver for image and confirm taps; when none is set, those taps are ignored.
     */
    private View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public CodeDialog(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_code);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the layout's own drawing visible around
            // the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        etCode = dialog.findViewById(R.id.etCode);
        ivCode = dialog.findViewById(R.id.iv_code);
        tv_tag = dialog.findViewById(R.id.tv_tag);
        tv_cancel = dialog.findViewById(R.id.tv_cancel);
        tv_sure = dialog.findViewById(R.id.tv_sure);

        ivCode.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_sure.setOnClickListener(this);

    }

    public void show() {
        // Guarded, so calling show on a visible dialog, or dismiss on a hidden one, does nothing.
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
                // Confirm does not close the dialog; the listener has to call dismiss when it is
                // done.
                if (onClickListener != null)
                    onClickListener.onClick(view);
                break;
        }
    }
}
