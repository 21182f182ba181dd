/*
 * The switch keeps its on/off value in state and draws itself from it: a rounded track in one of
 * two colours and a white knob at the left or right end. On ACTION_UP it compares the finger's x
 * with the x recorded at ACTION_DOWN to decide between a slide and a tap. Both paths end in
 * change, which is the only place the listener is called, and change does nothing when the side is
 * unchanged.
 */
package com.solrovo.hexin.mine.settingItem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solrovo.hexin.R;

/**
 * An on/off slide switch. A tap flips it, a slide sets the side it was slid to; each change
 * (not setState) is reported to the SlideListener.
 */
public class LeakButton extends View {

    public interface SlideListener {
        void open();

        void close();
    }

    /**
     * true means on. A new switch starts off until setState is called.
     */
    private boolean state;
    private SlideListener slideListener;
    private float downX;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public LeakButton(Context context) {
        this(context, null);
    }

    public LeakButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Marking the view clickable lets performClick run the normal click handling and
        // accessibility events.
        setClickable(true);
    }

    public void setState(boolean state) {
        this.state = state;
        invalidate();
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    private void change(boolean open) {
        // Sliding toward the side the switch is already on neither redraws it nor calls the
        // listener.
        if (open == state) return;
        setState(open);
        if (slideListener != null) {
            if (open) slideListener.open();
            else slideListener.close();
        }
    }

    @Override
    public boolean performClick() {
        change(!state);
        // The state flips before super.performClick runs, so a registered OnClickListener already
        // sees the new state.
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // A slide must be longer than a quarter of the width. With a width of 120, dx = 40
                // turns the switch on, dx = -40 turns it off, and dx = 10 counts as a tap that
                // flips it.
                if (Math.abs(dx) > getWidth() / 4f) change(dx > 0);
                else performClick();
                return true;
            default:
                // Because ACTION_DOWN returned true, the rest of the gesture, such as moves and
                // cancel, arrives here and is passed to View.
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height gives the track round ends. The knob is centred r in from
        // one end with radius 0.8r, so a height of 40 gives a knob of radius 16 that stays inside
        // the track.
        float r = getHeight() / 2f;
        paint.setColor(getResources().getColor(state ? R.color.oranges : R.color.huise));
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(state ? getWidth() - r : r, r, r * 0.8f, paint);
    }
}
