package com.solrovo.hexin.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The title bar's action button: it shows an icon, or a text when the icon is null.
 */
public class TextButton extends FrameLayout {

    private final ImageView icon;
    private final TextView text;

    public TextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
    }

    public void setImageDrawable(Drawable drawable) {
        icon.setImageDrawable(drawable);
        icon.setVisibility(drawable == null ? GONE : VISIBLE);
        text.setVisibility(drawable == null ? VISIBLE : GONE);
    }

    public void setText(String s) {
        text.setText(s);
    }

    /**
     * The size in pixels (TitleBarActivity passes density × 14).
     */
    public void setTextSize(float px) {
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /**
     * A colour resource id, such as R.color.white.
     */
    public void setTextColor(int colorRes) {
        text.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }
}
