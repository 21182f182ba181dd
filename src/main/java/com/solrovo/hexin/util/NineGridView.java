/*
 * Shows up to nine post images in a three-column grid of square cells separated by a 4dp gap.
 * setImagesData replaces the children and requests layout; onMeasure derives the cell size from
 * the given width and the height from the row count; onLayout puts child i at column i % 3, row i
 * / 3.
 */
package com.solrovo.hexin.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrovo.hexin.models.ListData;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Up to nine images of a post (ListData.getImagesUrl()) in rows of three square cells.
 */
public class NineGridView extends ViewGroup {

    private final int gap;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp in pixels: 8 px at density 2.
        gap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setImagesData(ListData data) {
        removeAllViews();
        List<String> urls = data.getImagesUrl();
        for (int i = 0; urls != null && i < urls.size() && i < 9; i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Picasso.with(getContext()).load(urls.get(i)).into(image);
            addView(image);
        }
        requestLayout();
    }

    private int cell(int width) {
        // Three cells share the width with two gaps: width 320 and gap 8 give (320 - 16) / 3 =
        // 101.
        return (width - 2 * gap) / 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = cell(width);
        // Rounds up: 4 children give 2 rows, 0 give 0.
        int rows = (getChildCount() + 2) / 3;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        }
        // An empty grid takes no height; otherwise rows and the gaps between them, e.g. 2 rows of
        // 101 with gap 8 give 210.
        setMeasuredDimension(width, rows == 0 ? 0 : rows * cell + (rows - 1) * gap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cell(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = (i % 3) * (cell + gap), y = (i / 3) * (cell + gap);
            child.layout(x, y, x + cell, y + cell);
        }
    }
}
