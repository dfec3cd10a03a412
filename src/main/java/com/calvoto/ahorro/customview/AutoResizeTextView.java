/*
 * Shrinks the font of a TextView until its whole text fits on one line inside the view's padded
 * box. Each constructor records the starting size in pixels, sets the lower limit to half of it
 * and converts a 2 sp side margin to pixels. onDraw calls resizeText only when the text or the
 * size has changed since the last run. resizeText measures with a private Paint, steps down 2 px
 * at a time and switches to start ellipsizing once it reaches the limit.
 */
package com.calvoto.ahorro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
    private static float horizontalPaddingSp = 2.0f;
    private static float defaultMinTextSize = 20.0f;
    private Rect textBounds = new Rect();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Held in pixels, the same unit getTextSize returns, so onDraw can compare the two directly.
     */
    private float currentTextSize = 0.0f;
    private float density = 1.0f;
    private float horizontalPadding = horizontalPaddingSp;
    private float minTextSize = defaultMinTextSize;
    private String lastText = "";
    private float originalTextSize = 0;

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        originalTextSize = getTextSize();
        // scaledDensity converts sp to px, so at a scaled density of 3.0 the 2 sp margin becomes 6
        // px.
        density = context.getResources().getDisplayMetrics().scaledDensity;
        horizontalPadding = horizontalPaddingSp * density;
        // The lower limit replaces defaultMinTextSize with half the starting size, so a 40 px
        // start gives a 20 px limit.
        minTextSize = originalTextSize / 2;
        initPaint();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        originalTextSize = getTextSize();
        density = context.getResources().getDisplayMetrics().scaledDensity;
        horizontalPadding = horizontalPaddingSp * density;
        minTextSize = originalTextSize / 2;
        initPaint();
    }

    public AutoResizeTextView(Context context) {
        super(context);
        originalTextSize = getTextSize();
        density = context.getResources().getDisplayMetrics().scaledDensity;
        horizontalPadding = horizontalPaddingSp * density;
        minTextSize = originalTextSize / 2;
        initPaint();
    }

    /**
     * Sets up the paint used to measure the text.
     */
    public void initPaint() {
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(originalTextSize);
    }

    public void resizeText(Canvas canvas) {
        String text = getText().toString();

        int availableWidth = getWidth() - getTotalPaddingLeft()
                - getTotalPaddingRight() - (int) horizontalPadding;

        int availableHeight = getHeight() - getTotalPaddingBottom()
                - getTotalPaddingTop();

        // Each run starts again from the original size, so text that has become shorter can grow
        // back.
        currentTextSize = originalTextSize;

        textPaint.setTypeface(getTypeface());
        textPaint.setTextSize(currentTextSize);

        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        while (textBounds.height() > availableHeight
                || textBounds.width() > availableWidth) {
            if (currentTextSize > minTextSize) {
                if (getEllipsize() != null) {
                    setEllipsize(null);
                }

                // With a 40 px start and a 20 px limit the loop tries 38, 36 and so on down to 20;
                // if 20 still doesn't fit, the next check fails and the else branch ellipsizes.
                currentTextSize -= 2;
                textPaint.setTextSize(currentTextSize);

                textPaint.getTextBounds(text, 0, text.length(), textBounds);
            } else {
                if (getEllipsize() == null) {
                    // Ellipsizing at the start keeps the end of the text visible.
                    setEllipsize(TextUtils.TruncateAt.START);
                }

                break;
            }
        }

        // setTextSize(float) takes sp, so pixels are divided back: 36 px at 3.0 gives 12 sp, which
        // getTextSize reports again as 36 and satisfies onDraw's check.
        setTextSize(currentTextSize / density);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Resizing runs when the text differs from the last run or the size no longer matches the
        // size last computed.
        if (!(lastText.equals(getText().toString()))
                || currentTextSize != getTextSize()) {

            lastText = getText().toString();
            resizeText(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }
}
