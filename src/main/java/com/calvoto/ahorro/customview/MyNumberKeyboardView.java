/*
 * Paints its own key backgrounds and labels over the KeyboardView rendering, choosing colours and
 * text size by each key's first code. It also tracks which of four calculator keys is selected.
 * Codes below 10 are digits, 100 is clear, 200 is the confirm key whose label switches between OK
 * and =, and 300 is a plain filler. Any other code picks a calculator slot by code % 10.
 * setCalculatorSelection and clearSelection change the selection and then redraw the view.
 */
package com.calvoto.ahorro.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.calvoto.ahorro.R;

import java.util.List;

public class MyNumberKeyboardView extends KeyboardView {
    private Rect textBounds = new Rect();
    private Paint paint = new Paint();

    /**
     * Both per-slot arrays have four entries, so a calculator key's code must end in 0 to 3.
     */
    private boolean[] calculatorSelected = {false, false, false, false};
    private int selectedCalculator = -1;
    private int[] calculatorColors = {Color.parseColor("#ef9f51"),
            Color.parseColor("#82a7e3"),
            Color.parseColor("#e6534b"),
            Color.parseColor("#9bca3e")};

    private int textColor;
    private int numberNormalColor;
    private int numberPressedColor;
    private int clearNormalColor;
    private int clearPressedColor;
    private int okNormalColor;
    private int okPressedColor;
    DisplayMetrics displayMetrics = null;

    public MyNumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textColor = context.getResources().getColor(R.color.key_text);
        numberNormalColor = context.getResources().getColor(R.color.key_number_normal);
        numberPressedColor = context.getResources().getColor(R.color.key_number_pressed);
        clearNormalColor = context.getResources().getColor(R.color.key_clear_normal);
        clearPressedColor = context.getResources().getColor(R.color.key_clear_pressed);
        okNormalColor = context.getResources().getColor(R.color.key_ok_normal);
        okPressedColor = context.getResources().getColor(R.color.key_ok_pressed);
        paint.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        paint.setTextAlign(Paint.Align.CENTER);


        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public MyNumberKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textColor = context.getResources().getColor(R.color.key_text);
        numberNormalColor = context.getResources().getColor(R.color.key_number_normal);
        numberPressedColor = context.getResources().getColor(R.color.key_number_pressed);
        clearNormalColor = context.getResources().getColor(R.color.key_clear_normal);
        clearPressedColor = context.getResources().getColor(R.color.key_clear_pressed);
        okNormalColor = context.getResources().getColor(R.color.key_ok_normal);
        okPressedColor = context.getResources().getColor(R.color.key_ok_pressed);
        paint.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
        paint.setTextAlign(Paint.Align.CENTER);

        displayMetrics = context.getResources().getDisplayMetrics();

    }

    /**
     * Clearing the selection leaves the confirm key's label as it is.
     */
    public void clearSelection() {
        if (selectedCalculator >= 0) {
            calculatorSelected[selectedCalculator] = false;
        }
        selectedCalculator = -1;
        invalidate();
    }

    public int getSelectedCalculator() {
        return selectedCalculator;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        // Sizes are scaled from dp to px, so at densityDpi 320 the sizes become 60 px and 44 px.
        float textSize = 30 * (displayMetrics.densityDpi / 160.0f);
        float smallTextSize = 22 * (displayMetrics.densityDpi / 160.0f);
        int width = (int) (displayMetrics.widthPixels * 0.26);
        for (Keyboard.Key key : keys) {

            if (key.label != null) {
                int keyX = key.x;
                if (key.edgeFlags != Keyboard.EDGE_RIGHT) {
                    // Integer division snaps x down to the start of a 26% column: x 300 with width
                    // 280 gives 280.
                    keyX = (key.x / width) * width;
                    // width is reset here because the EDGE_RIGHT branch leaves it at 22% for the
                    // keys that follow.
                    width = (int) (displayMetrics.widthPixels * 0.26);
                    textBounds.set(keyX, key.y, keyX + width, key.y + key.height);
                } else {
                    // Keys flagged EDGE_RIGHT are filled from their x to the view's right edge, with
                    // text centred in 22% of the screen width.
                    width = (int) (displayMetrics.widthPixels * 0.22);
                    textBounds.set(key.x, key.y, getRight(), key.y + key.height);
                }

                if (key.codes[0] < 10) {
                    if (!key.pressed) {
                        paint.setColor(numberNormalColor);
                    } else {
                        paint.setColor(numberPressedColor);
                    }
                    // textBounds first holds the key's background rectangle and is overwritten
                    // below with the measured label box.
                    canvas.drawRect(textBounds, paint);
                    paint.setTextSize(textSize);
                    paint.setColor(textColor);
                } else if (key.codes[0] == 100) {
                    if (!key.pressed) {
                        paint.setColor(clearNormalColor);
                    } else {
                        paint.setColor(clearPressedColor);
                    }
                    canvas.drawRect(textBounds, paint);
                    paint.setTextSize(smallTextSize);
                    paint.setColor(Color.WHITE);
                } else if (key.codes[0] == 200) {
                    if (!key.pressed) {
                        paint.setColor(okNormalColor);
                    } else {
                        paint.setColor(okPressedColor);
                    }
                    canvas.drawRect(textBounds, paint);
                    // Multi-character labels such as OK get the smaller size, while = gets the
                    // full size.
                    if (key.label.length() > 1) {
                        paint.setTextSize(smallTextSize);
                    } else {
                        paint.setTextSize(textSize);
                    }
                    paint.setColor(Color.WHITE);
                } else if (key.codes[0] == 300) {
                    // Code 300 gets only a background; its label is drawn with whatever size and
                    // colour the previous key left on the paint.
                    paint.setColor(numberNormalColor);
                    canvas.drawRect(textBounds, paint);
                } else {
                    // A selected calculator key is drawn like a pressed key; otherwise its label
                    // takes the colour of its slot.
                    if (!key.pressed && !calculatorSelected[key.codes[0] % 10]) {
                        paint.setColor(numberNormalColor);
                        canvas.drawRect(textBounds, paint);
                        paint.setTextSize(textSize);
                        paint.setColor(calculatorColors[key.codes[0] % 10]);
                    } else {
                        paint.setColor(numberPressedColor);
                        canvas.drawRect(textBounds, paint);
                        paint.setTextSize(textSize);
                        paint.setColor(textColor);
                    }
                }
                if (key.codes[0] != 12) {
                    paint.getTextBounds(key.label.toString(), 0, key.label.length(), textBounds);
                } else {
                    // For code 12 only the height of "+" sets the vertical placement.
                    paint.getTextBounds("+", 0, key.label.length(), textBounds);
                }

                // The baseline centres the text vertically: key.y 0, height 100 and text height 40
                // give 70. x is the middle of the cell that keyX and width describe.
                canvas.drawText(key.label.toString(), keyX + width / 2.0f, key.y + (key.height + textBounds.height()) / 2.0f, paint);
            }
        }
    }

    public void setCalculatorSelection(int index) {
        if (selectedCalculator >= 0) {
            calculatorSelected[selectedCalculator] = false;
        }
        // The previous slot is cleared first so at most one is selected; code 13 maps to slot 3.
        selectedCalculator = index % 10;
        calculatorSelected[selectedCalculator] = true;
        // Selecting a calculator turns the confirm key into "=".
        setEqualButton(true);
        invalidate();
    }

    /**
     * Only labels change here and nothing is invalidated, so the caller must redraw, as
     * setCalculatorSelection does.
     */
    public void setEqualButton(boolean equal) {
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        for (Keyboard.Key key : keys) {
            if (key.codes[0] == 200) {
                if (equal) {
                    key.label = "=";
                } else {
                    key.label = "OK";
                }
            }
        }
    }
}
