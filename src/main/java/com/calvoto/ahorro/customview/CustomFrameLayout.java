/*
 * A LinearLayout with an xFraction property that places the view horizontally at a fraction of its
 * own width. onSizeChanged records the width and setXFraction multiplies by it, so 0.5 with a
 * width of 800 sets X to 400, while before any size change X is set to 0.
 */
package com.calvoto.ahorro.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomFrameLayout extends LinearLayout {

    private int width;
    private float xFraction;

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public float getXFraction() {
        return this.xFraction;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setXFraction(float xFraction) {
        this.xFraction = xFraction;

        setX((width > 0) ? (xFraction * width) : 0);
    }

}
