package com.rennobex.xwsgshop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;

/**
 * Question dialog with two buttons, tv_left (cancel) and tv_right (confirm). A click on either goes
 * to the listener set last, which tells them apart by view id and dismisses the dialog itself. A
 * custom layout must hold tv_left and tv_right; tv_content is optional.
 */
public class TwoBtnDialog implements View.OnClickListener {
    private Dialog dialog;
    private TextView tvContent;
    private View.OnClickListener onClickListener;

    public TwoBtnDialog(Context context) {
        this(context, R.layout.dialog_two_btn);
    }

    public TwoBtnDialog(Context context, int layoutResId) {
        dialog = new Dialog(context, R.style.Translucent_NoTitle);
        dialog.setContentView(layoutResId);
        tvContent = dialog.findViewById(R.id.tv_content);
        dialog.findViewById(R.id.tv_left).setOnClickListener(this);
        dialog.findViewById(R.id.tv_right).setOnClickListener(this);
    }

    public void setContent(String content) {
        if (tvContent != null) {
            tvContent.setText(content);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }
}
