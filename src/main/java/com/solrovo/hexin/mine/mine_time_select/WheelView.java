/*
 * Adapts the view-adapter wheel to this package's WheelAdapter and listener types. setAdapter
 * copies every item into a String array shown through ArrayWheelAdapter. The listener methods wrap
 * this package's listeners in the base wheel's listeners and pass this view as the wheel. onDraw
 * draws the base wheel first and then the label on top of it.
 */
package com.solrovo.hexin.mine.mine_time_select;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.solrovo.hexin.mine.teamItemModify.widget.adapters.ArrayWheelAdapter;

/**
 * The text-adapter form of the wheel: items come from a WheelAdapter and a label is drawn to the
 * right of the middle band. Scrolling is that of the view-adapter wheel it extends.
 */
public class WheelView extends com.solrovo.hexin.mine.teamItemModify.widget.WheelView {
    private String label;
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(0xFF333333);
        // 16 is scaled by the user's font density, so at a scaledDensity of 3.0 the label is 48
        // px.
        labelPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setAdapter(WheelAdapter adapter) {
        // The items are copied once, so later changes in the adapter do not reach the wheel until
        // setAdapter is called again.
        String[] items = new String[adapter.getItemsCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = adapter.getItem(i);
        }
        setViewAdapter(new ArrayWheelAdapter<String>(getContext(), items));
    }

    public void setLabel(String label) {
        this.label = label;
        // invalidate makes onDraw run again with the new label.
        invalidate();
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        // The argument here is the base wheel's listener type, so this call goes to the inherited
        // method rather than back into this one.
        addChangingListener(new com.solrovo.hexin.mine.teamItemModify.widget.OnWheelChangedListener() {
            @Override
            public void onChanged(com.solrovo.hexin.mine.teamItemModify.widget.WheelView wheel, int oldValue, int newValue) {
                // The wheel argument is replaced by this subclass instance, which is the type the
                // package's listener expects.
                listener.onChanged(WheelView.this, oldValue, newValue);
            }
        });
    }

    public void addScrollingListener(final OnWheelScrollListener listener) {
        addScrollingListener(new com.solrovo.hexin.mine.teamItemModify.widget.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(com.solrovo.hexin.mine.teamItemModify.widget.WheelView wheel) {
                listener.onScrollingStarted(WheelView.this);
            }

            @Override
            public void onScrollingFinished(com.solrovo.hexin.mine.teamItemModify.widget.WheelView wheel) {
                listener.onScrollingFinished(WheelView.this);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (label != null) {
            // The label is right-aligned with a 4 px gap: a width of 200, text 30 wide and right
            // padding 10 give x = 156.
            float x = getWidth() - labelPaint.measureText(label) - getPaddingRight() - 4;
            // ascent is negative, so subtracting half of ascent + descent centres the text
            // vertically. A height of 100 with ascent -15 and descent 5 gives a baseline of 55.
            float y = getHeight() / 2f - (labelPaint.ascent() + labelPaint.descent()) / 2;
            canvas.drawText(label, x, y, labelPaint);
        }
    }
}
