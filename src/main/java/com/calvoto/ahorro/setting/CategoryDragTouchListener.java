/*
 * Starts dragging a category row as soon as its reorder handle is touched, handing the row's
 * holder to the adapter's DragStarter.
 */
package com.calvoto.ahorro.setting;

import android.view.MotionEvent;
import android.view.View;

class CategoryDragTouchListener implements View.OnTouchListener {
    final CategoryAdapter adapter;
    final CategoryViewHolder holder;
    CategoryDragTouchListener(final CategoryAdapter adapter, CategoryViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (android.support.v4.view.MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            adapter.callback.onStartDrag(holder);
        }
        // Returns false so the touch is not consumed and other handlers still receive it.
        return false;
    }
}
