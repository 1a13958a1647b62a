/*
 * Builds one bottom-bar item as a vertical, centred pair of a 24 dp icon and a 12 sp caption. It
 * swaps the icon and the caption colour whenever its selected state changes. The constructor
 * stores both drawable ids and creates both child views, so setSelected can later choose between
 * the two icons.
 */
package com.rennovia.collectscrap.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部导航栏的一项：图标在上，标题在下（标题为空时不显示）。
 */
public class BottomBarTab extends LinearLayout {
    private ImageView mIcon;
    private TextView mTitle;
    /**
     * Drawable resource ids: icon is shown while unselected, selectedIcon while selected.
     */
    private int icon, selectedIcon;

    public BottomBarTab(Context context, String title, int icon, int selectedIcon) {
        super(context);
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 24 dp converted to pixels for the current density, e.g. 48 px at xhdpi (density 2), used
        // as both the width and the height of the icon.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        mIcon = new ImageView(context);
        mIcon.setImageResource(icon);
        addView(mIcon, new LayoutParams(size, size));
        mTitle = new TextView(context);
        mTitle.setText(title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTitle.setTextColor(Color.parseColor("#999999"));
        // An empty title hides the caption with GONE, so the icon alone is centred and the caption
        // takes no space.
        mTitle.setVisibility(title.equals("") ? View.GONE : View.VISIBLE);
        addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setSelected(boolean selected) {
        // The super call keeps the View's own selected flag, which callers read back with
        // isSelected, before the icon and text colour follow it.
        super.setSelected(selected);
        mIcon.setImageResource(selected ? selectedIcon : icon);
        mTitle.setTextColor(Color.parseColor(selected ? "#1AAD19" : "#999999"));
    }
}
