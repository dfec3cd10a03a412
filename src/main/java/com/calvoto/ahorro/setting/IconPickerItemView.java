/*
 * An ImageView that keeps itself square by setting its height to whatever width the layout
 * measures.
 */
package com.calvoto.ahorro.setting;

import android.content.Context;
import android.widget.ImageView;

class IconPickerItemView extends ImageView {
    final IconPickerAdapter adapter;

    IconPickerItemView (final IconPickerAdapter adapter, Context context) {
        super(context);
        this.adapter = adapter;
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: measured at 120 by 80, it reports 120 by 120.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
