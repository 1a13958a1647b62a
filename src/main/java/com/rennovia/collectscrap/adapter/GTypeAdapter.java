/*
 * Fills a grid with at most eight goods entries, each showing an image loaded with Glide, a name,
 * a price and a tag picture. The type string given at construction controls the tag and the price:
 * types "2" and "3" hide the price. Types "1", "2" and "3" each load their own tag drawable. The
 * adapter reads the caller's list directly on every call.
 */
package com.rennovia.collectscrap.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.MYBaseAdapter;
import com.bumptech.glide.Glide;
import com.rennovia.collectscrap.R;
import com.rennovia.collectscrap.bean.GoodTypeBean;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GTypeAdapter extends MYBaseAdapter {
    private Context context;
    private ArrayList<GoodTypeBean> items = null;
    private String type;

    public GTypeAdapter(Context context, ArrayList<GoodTypeBean> moduleBeen, String type) {
        super(context);
        this.context = context;
        this.items = moduleBeen;
        this.type = type;
    }

    @Override
    public int getCount() {
        // Caps the grid at eight cells, so a list of 12 goods shows only the first 8.
        if (items.size() > 8) {
            return 8;
        } else {
            return items.size();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled cell is reused as is and only its contents are replaced below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_grid_type, null);
        }
        RoundedImageView itemImg = $(convertView, R.id.img_type);
        ImageView tag = $(convertView, R.id.tag);
        TextView itemTitle = $(convertView, R.id.text_1);
        TextView itemPrice = $(convertView, R.id.text_2);
        GoodTypeBean goodTypeBean = items.get(position);
        // The placeholder drawable shows until the image has loaded.
        Glide.with(context).load(goodTypeBean.getGoodsImg()).asBitmap().placeholder(R.drawable.moren).into(itemImg);
        itemTitle.setText(goodTypeBean.getGoodsName());
        // The amount is in cents, shown with two decimals, so "1250" shows as 12.50元. A non-numeric
        // amount throws NumberFormatException.
        itemPrice.setText(new DecimalFormat("0.00").format(Double.parseDouble(goodTypeBean.getAmount()) / 100) + "元/" + goodTypeBean.getAmountUnit());
        // type is compared by calling equals on it, so it must not be null.
        if (type.equals("2") || type.equals("3")) {
            itemPrice.setVisibility(View.GONE);
        } else {
            itemPrice.setVisibility(View.VISIBLE);
        }
        // The type is the same for every cell of this adapter, so every cell in the grid shows the
        // same tag picture.
        if (type.equals("1")) {
            Glide.with(context).load(R.drawable.tag_s).asBitmap().into(tag);
        }
        if (type.equals("2")) {
            Glide.with(context).load(R.drawable.tag_q).asBitmap().into(tag);
        }
        if (type.equals("3")) {
            Glide.with(context).load(R.drawable.tag_g).asBitmap().into(tag);
        }
        return convertView;
    }
}
