// Stand-in for the XXDialog library's XXDialog: a dialog whose content is inflated from a layout and filled by convert.
package com.luoshihai.xxdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class XXDialog {
    private final Dialog mDialog;
    private final DialogViewHolder mHolder;

    public XXDialog(Context context, int layoutId) {
        View content = LayoutInflater.from(context).inflate(layoutId, null);
        mHolder = new DialogViewHolder(content);
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(content);
    }

    public abstract void convert(DialogViewHolder holder);

    public XXDialog fullWidth() {
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return this;
    }

    /** Slides in from the bottom and stays in the middle. */
    public XXDialog fromBottomToMiddle() {
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setWindowAnimations(android.R.style.Animation_InputMethod);
        return this;
    }

    public XXDialog showDialog() {
        convert(mHolder);
        mDialog.show();
        return this;
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
