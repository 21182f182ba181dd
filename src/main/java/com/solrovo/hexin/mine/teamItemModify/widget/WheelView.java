/*
 * Draws a vertical picker from a WheelViewAdapter. onDraw asks the adapter for the views around
 * currentItem, reusing one view per slot, and paints them shifted by offset around a band marked
 * by two lines. onTouchEvent turns vertical drags into drag calls, which change offset and step
 * currentItem through setCurrentItem each time a whole item height is passed. Changing-listeners
 * hear each index change, and scrolling-listeners hear when a drag starts and ends.
 */
package com.solrovo.hexin.mine.teamItemModify.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.solrovo.hexin.mine.teamItemModify.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: the adapter's item views are drawn in a column with the current item in the
 * middle band. Dragging moves the items; on release the nearest item snaps into the band.
 */
public class WheelView extends View {
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    /**
     * The items' pixel shift during a drag; drag keeps it under one item height from zero, and
     * release resets it to 0.
     */
    private int offset;
    private float lastY;
    private boolean dragging;
    private final int itemHeight;
    private final int touchSlop;
    private final Paint linePaint = new Paint();
    /**
     * Passed to the adapter as the parent for item views; it is never attached or drawn itself.
     */
    private final LinearLayout itemsParent;
    /**
     * One recycled item view per drawn slot, indexed from the top slot.
     */
    private final List<View> itemViews = new ArrayList<>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(0xFFFF8F00);
        linePaint.setStrokeWidth(2);
        itemsParent = new LinearLayout(context);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        // The recycled views came from the old adapter, so they are dropped.
        itemViews.clear();
        int count = getItemsCount();
        // The index is clamped without notifying listeners: for example, 4 items with currentItem
        // 7 gives 3, and 0 items gives 0.
        if (currentItem >= count) {
            currentItem = Math.max(count - 1, 0);
        }
        offset = 0;
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** An index outside the items is wrapped on a cyclic wheel and ignored otherwise. */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // For example, with 5 items, -1 becomes 4 and 7 becomes 2.
            index = (index % count + count) % count;
        }
        // Offset is cleared even when the index does not change, so any call snaps away a partial
        // drag.
        offset = 0;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(itemHeight * 2, widthMeasureSpec),
                resolveSize(itemHeight * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int width = getWidth();
        int top = (getHeight() - itemHeight) / 2;
        // Draws one extra slot on each side. For example, 5 visible items draw slots -3 to 3, so
        // items sliding in during a drag are already drawn.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic && count > 0) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            int slot = i + half;
            View old = slot < itemViews.size() ? itemViews.get(slot) : null;
            View item = viewAdapter.getItem(index, old, itemsParent);
            if (item == null) {
                continue;
            }
            while (itemViews.size() <= slot) {
                itemViews.add(null);
            }
            itemViews.set(slot, item);
            // Items are measured and laid out by hand because they never join a view tree.
            item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            item.layout(0, 0, width, itemHeight);
            canvas.save();
            canvas.translate(0, top + i * itemHeight + offset);
            item.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, top, width, top, linePaint);
        canvas.drawLine(0, top + itemHeight, width, top + itemHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                // Movement within the touch slop is not a drag. lastY is not updated, so the
                // distance builds up until it passes the slop.
                if (!dragging && Math.abs(dy) < touchSlop) {
                    break;
                }
                if (!dragging) {
                    dragging = true;
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                lastY = event.getY();
                drag((int) dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Snaps to the nearer item. For example, with item height 120, an offset of 70
                    // drags 50 more, which passes a full item and steps once; an offset of 50 just
                    // resets to 0.
                    if (offset > itemHeight / 2) {
                        drag(itemHeight - offset);
                    } else if (offset < -itemHeight / 2) {
                        drag(-itemHeight - offset);
                    }
                    offset = 0;
                    dragging = false;
                    invalidate();
                    for (OnWheelScrollListener l : scrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                }
                break;
        }
        return true;
    }

    /** Moves the items by dy pixels; every full item height passed changes the current item. */
    private void drag(int dy) {
        offset += dy;
        // Integer division truncates toward zero, so only whole item heights count, in either
        // direction.
        int steps = offset / itemHeight;
        if (steps == 0) {
            invalidate();
            return;
        }
        int count = getItemsCount();
        // Dragging down (positive dy) brings earlier items into the band. Example: height 120,
        // offset 30 and dy 200 give offset 230, one step, currentItem minus 1, and offset 110.
        int target = currentItem - steps;
        offset -= steps * itemHeight;
        if (cyclic) {
            target = (target % count + count) % count;
        } else if (target < 0 || target >= count) {
            target = target < 0 ? 0 : count - 1;
            // At an end of a non-cyclic wheel, the wheel stops and the extra shift is dropped.
            offset = 0;
        }
        // setCurrentItem zeroes offset, so the leftover shift is saved and restored.
        int keep = offset;
        setCurrentItem(target);
        offset = keep;
        invalidate();
    }
}
