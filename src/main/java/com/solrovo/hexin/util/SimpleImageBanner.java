/*
 * Builds each page of a flyco BaseBanner from its ListData items in mDatas: a FrameLayout holding
 * a centre-cropped image loaded by Picasso and, when the title is non-empty, a single-line white
 * title on a translucent black strip along the bottom.
 */
package com.solrovo.hexin.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.solrovo.hexin.models.ListData;
import com.squareup.picasso.Picasso;

/**
 * A scrolling banner of ListData items: the image at getImageUrl(), with getTitle() over its foot
 * when there is one.
 */
public class SimpleImageBanner extends BaseBanner<ListData, SimpleImageBanner> {

    public SimpleImageBanner(Context context) {
        super(context);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View onCreateItemView(int position) {
        ListData item = mDatas.get(position);
        FrameLayout page = new FrameLayout(getContext());
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(image, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // A null or empty url leaves the image blank rather than handing it to Picasso.
        if (item.getImageUrl() != null && item.getImageUrl().length() > 0) {
            Picasso.with(getContext()).load(item.getImageUrl()).into(image);
        }
        if (item.getTitle() != null && item.getTitle().length() > 0) {
            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            title.setTextColor(Color.WHITE);
            // ARGB colour: black with alpha 0x88, roughly half opacity.
            title.setBackgroundColor(0x88000000);
            title.setSingleLine(true);
            // 8dp in pixels: at density 2 this is 16 px at the sides and 8 px above and below.
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            title.setPadding(pad, pad / 2, pad, pad / 2);
            page.addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        return page;
    }
}
