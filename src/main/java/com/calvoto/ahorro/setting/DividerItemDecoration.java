/*
 * Draws a thin divider under every visible row of the backup file list. Each divider spans the
 * list's width inside its left and right padding and sits just below the row's bottom margin,
 * dividerHeight pixels tall.
 */
package com.calvoto.ahorro.setting;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Divider Extend RecycyclerView ItemDecoration
class DividerItemDecoration extends RecyclerView.ItemDecoration {
    final BackupFileSelectDialog dialog;
    final float dividerHeight;
    DividerItemDecoration(BackupFileSelectDialog dialog, float dividerHeight) {
        this.dialog = dialog;
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    /**
     * onDrawOver runs after the rows are drawn, so each divider paints on top of them.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Initialization needed objects
        int dividerLeft = parent.getPaddingLeft();
        // The span stops at the padding on both sides.
        int dividerRight = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i ++) {
            // Take out the child view
            View child = parent.getChildAt(i);
            RecyclerView v = new RecyclerView(parent.getContext());
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();

            // Set divider appearance and location
            int dividerTop = child.getBottom() + layoutParams.bottomMargin;
            // Example: a row with bottom 120 and bottom margin 0 with dividerHeight 1.5 gets a
            // rectangle from 120 to 121.5.
            float dividerBottom = dividerTop + dividerHeight;
            Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            dividerPaint.setStyle(Paint.Style.FILL);
            // Dividers use a fixed color.
            dividerPaint.setColor(Color.parseColor("#959494"));
            // Draw the divider
            c.drawRect(dividerLeft, dividerTop, dividerRight, dividerBottom, dividerPaint);
        }
    }
}
