/*
 * Draws three horizontal bars, each in its own fixed-height row, scaled against the largest of
 * three values. setValues turns the values into ratios with a 1% floor. startAnimation runs a
 * one-second linear 0-to-1 ValueAnimator whose updates go to ChartAnimatorUpdateListener, and
 * onDraw multiplies each ratio by the current drawingRatio. Until animating is set and
 * drawingRatio is positive, and again after reset, each bar is drawn at 1% of the width.
 */
package com.calvoto.ahorro.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.calvoto.ahorro.R;

public class SummaryBarChart extends View {
    private float rowHeight = 120f;
    private float rowPadding = 21f;
    public int[] barColors = {Color.parseColor("#9BCA3E"), Color.parseColor("#F08850"), Color.parseColor("#E6534B")};
    /**
     * The 1% floor keeps a sliver of every bar visible.
     */
    private double[] ratios = {0.01, 0.01, 0.01};
    private Paint paint;
    private float drawingRatio = 0.0f;
    private boolean animating;
    private RectF barBounds = null;

    private double maxValue = 0;

    public SummaryBarChart(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        loadDimens(context);
        initPaint();
    }

    public SummaryBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDimens(context);
        initPaint();
    }

    public SummaryBarChart(Context context) {
        super(context);
        loadDimens(context);
        initPaint();
    }

    public SummaryBarChart(Context context, double[] budgetProgress) {
        super(context);
        loadDimens(context);
        initPaint();
        setValues(budgetProgress);
    }

    public void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    public void initBounds(float viewWidth, float viewHeight) {
        barBounds = new RectF(0f, 0f, viewWidth, viewHeight);
    }

    public void loadDimens(Context context) {
        // Row height and padding come from dimension resources in pixels and replace the field
        // defaults.
        rowHeight = context.getResources().getDimension(R.dimen.summayr_budget_bar_row_height);
        rowPadding = context.getResources().getDimension(R.dimen.summayr_budget_bar_padding);
    }

    /**
     * Reads only the first three entries, so the array needs at least three; {50, 100, 0} gives
     * ratios 0.5, 1.0 and 0.01.
     */
    public void setValues(double[] values) {
        maxValue = values[0];
        for (int i = 1; i < 3; i++) {
            if (values[i] > maxValue) {
                maxValue = values[i];
            }
        }
        if (maxValue > 0) {
            for (int i = 0; i < 3; i++) {
                if (values[i] > 0) {
                    ratios[i] = values[i] / maxValue;
                } else {
                    ratios[i] = 0.01;
                }
                if (ratios[i] < 0.01) {
                    ratios[i] = 0.01;
                }
            }
        } else {
            // When the largest value is zero or negative, all bars fall back to 1%.
            ratios[0] = ratios[1] = ratios[2] = 0.01;
        }
    }

    public void startAnimation() {
        // starting animate
        if (maxValue > 0) {
            animating = true;
            ValueAnimator vAnim = ValueAnimator.ofFloat(0, 1);
            vAnim.setDuration(1000);
            vAnim.setInterpolator(new LinearInterpolator());
            vAnim.addUpdateListener(new ChartAnimatorUpdateListener(this));
            vAnim.start();
        }
    }

    public void reset() {
        // Clearing animating sends onDraw back to the 1% bars.
        animating = false;
        setDrawingRatio(0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (barBounds == null) {
            // The bounds are created once, from the size at the first draw.
            initBounds(getWidth(), getHeight());
        }
        if (drawingRatio > 0 && animating) {
            for (int i = 0; i < 3; i++) {
                paint.setColor(barColors[i]);
                // Ratio 0.5 at drawingRatio 0.5 on a 400 px width gives a 100 px bar.
                float barWidth = (float) (ratios[i] * drawingRatio * barBounds.width());// bar width
                float startPointX = 0;
                // With rowHeight 120 and padding 21, row 1 spans 141 to 219.
                float top = rowHeight * i + rowPadding;// covert row number to y
                float bottom = rowHeight * (i + 1) - rowPadding; // covert row number to y
                canvas.drawRect(startPointX, top, barWidth, bottom, paint);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                paint.setColor(barColors[i]);
                float barWidth = (float) (0.01 * barBounds.width());// bar width
                float startPointX = 0;
                float top = rowHeight * i + rowPadding;// covert row number to y
                float bottom = rowHeight * (i + 1) - rowPadding; // covert row number to y
                canvas.drawRect(startPointX, top, barWidth, bottom, paint);
            }
        }

        super.onDraw(canvas);
    }

    /**
     * The view is not invalidated here; the caller must redraw.
     */
    public void setDrawingRatio(float drawingRatio) {
        this.drawingRatio = drawingRatio;
    }
}
