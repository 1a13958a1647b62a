// Stand-in for the obsessive library's BottomMenuDialog: three stacked buttons at the bottom of the screen.
package com.github.obsessive.library.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

public class BottomMenuDialog extends Dialog {
    private final Button mConfirm;
    private final Button mMiddle;

    public BottomMenuDialog(Context context, String confirmText, String middleText, String cancelText) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mConfirm = addButton(root, confirmText);
        mMiddle = addButton(root, middleText);
        addButton(root, cancelText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private Button addButton(LinearLayout root, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        root.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        mConfirm.setOnClickListener(listener);
    }

    public void setMiddleListener(View.OnClickListener listener) {
        mMiddle.setOnClickListener(listener);
    }
}
