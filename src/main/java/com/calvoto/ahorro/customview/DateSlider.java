/*
 * A horizontal scroller that reports to a DateSliderListener while it is being scrolled and again
 * when a fling settles. A three-value state field, visible to the whole package, decides what
 * onScrollChanged does. While scrolling, every change is forwarded. While settling, the view goes
 * idle and reports its position once movement drops under 2 px or it comes near either end, which
 * setSliderWidth derives.
 */
package com.calvoto.ahorro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class DateSlider extends HorizontalScrollView {
    static int STATE_IDLE = 0;
    static int STATE_SCROLLING = 1;
    static int STATE_SETTLING = 2;
    int state = STATE_IDLE;
    private DateSliderListener scrollViewListener;
    private int sliderWidth = 0;
    int maxScrollX = 0;


    private View.OnTouchListener touchListener = new DateSliderTouchListener(this);

    public DateSlider(Context context) {
        super(context);
        setOnTouchListener(touchListener);
    }

    public DateSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(touchListener);
    }

    public DateSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnTouchListener(touchListener);
    }


    public void notifyScrollListener() {
        // The listener must be set through setOnScrollViewListener before any notification.
        scrollViewListener.onSliderStateChanged(this, getScrollX());
    }

    @Override
    public void fling(int velocityX) {
        // Quartering the velocity shortens flings, so 2000 px/s becomes 500 px/s.
        super.fling(velocityX / 4);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        if (state == STATE_SETTLING) {
            //stop condition 1
            //settling has almost stopped moving
            if (Math.abs(x - oldx) < 2) {
                state = STATE_IDLE;
                scrollViewListener.onSliderStateChanged(this, getScrollX());
                // Returning here skips super.onScrollChanged for this final change.
                return;
            }
            //stop condition 2
            //reached either end of the slider
            if (x <= 0 + sliderWidth / 2 || x >= maxScrollX - sliderWidth / 2) {
                state = STATE_IDLE;
                scrollViewListener.onSliderStateChanged(this, getScrollX());
                return;
            }
        } else if (state == STATE_SCROLLING) {
            scrollViewListener.onSliderScrolled(this, x, y, oldx, oldy);
        }
        super.onScrollChanged(x, y, oldx, oldy);
    }

    public void setOnScrollViewListener(DateSliderListener listener) {
        scrollViewListener = listener;
    }

    public void setSliderWidth(int w) {
        sliderWidth = w;
        // The scroll range is taken as 30 slider widths.
        maxScrollX = sliderWidth * 30;
    }
}
