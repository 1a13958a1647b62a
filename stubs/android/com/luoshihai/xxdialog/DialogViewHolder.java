// Stand-in for the XXDialog library's DialogViewHolder: finds the views of a dialog's content.
package com.luoshihai.xxdialog;

import android.view.View;

public class DialogViewHolder {
    private final View mConvertView;

    DialogViewHolder(View convertView) {
        mConvertView = convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        return (T) mConvertView.findViewById(viewId);
    }
}
