/*
 * Wraps one Dialog, built in the constructor and reused for every show. The text view is looked up
 * right after setContentView, so setLoadingText works both before and while the dialog shows.
 */
package com.rennobex.xwsgshop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rennobex.xwsgshop.R;

/**
 * Loading dialog: a spinner with an optional text (hidden when empty). show() and dismiss() may be
 * called repeatedly.
 */
public class TipDialog {
    private Dialog dialog;
    private TextView tvLoadingText;

    public TipDialog(Context context) {
        dialog = new Dialog(context, R.style.Translucent_NoTitle);
        dialog.setContentView(R.layout.dialog_tip_loading);
        // A touch outside does not close the dialog; the back key can still cancel it, because
        // setCancelable keeps its default.
        dialog.setCanceledOnTouchOutside(false);
        tvLoadingText = dialog.findViewById(R.id.tv_loading_text);
    }

    public void setLoadingText(String text) {
        tvLoadingText.setText(text);
        tvLoadingText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public boolean isShowing() {
        return dialog.isShowing();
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
}
