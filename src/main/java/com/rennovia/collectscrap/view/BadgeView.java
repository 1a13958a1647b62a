/*
 * Small red rounded TextView that setTargetView lays over another view by swapping that view for a
 * FrameLayout holding both. Call setTargetView once, while the target sits in a ViewGroup and has
 * layout params; setBadgeCount then updates the text and visibility.
 */
package com.rennovia.collectscrap.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：盖在目标 View 的右上角显示数字，数字为 0 时隐藏。
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        // 4dp in pixels; the corner radius is twice that, 8dp, which rounds the ends of the badge.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(padding * 2);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setPadding(padding, 0, padding, 0);
    }

    public void setTargetView(View target) {
        // 把目标放进一个 FrameLayout（占原来的位置和布局参数），角标叠在右上角
        ViewGroup parent = (ViewGroup) target.getParent();
        // Index and params are read before removal so the container takes exactly the target's
        // slot among its siblings.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, params);
        // The target keeps only its width and height; the rest of its old params now apply to the
        // container.
        container.addView(target, new FrameLayout.LayoutParams(params.width, params.height));
        container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // Negative counts still show; only exactly 0 hides the badge.
        setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }
}
