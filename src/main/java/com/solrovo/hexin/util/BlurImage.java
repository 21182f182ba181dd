package com.solrovo.hexin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 模糊背景图
 */
public class BlurImage {

    /**
     * Shrinks the bitmap to a sixteenth and lets the filtered drawable stretch it back, which
     * blurs it; the source bitmap is left as it is.
     */
    public static Drawable BlurImages(Bitmap bitmap, Context context) {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 16), Math.max(1, bitmap.getHeight() / 16), true);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), small);
        drawable.setFilterBitmap(true);
        return drawable;
    }
}
