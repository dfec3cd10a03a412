/*
 * Gives a category row pressed feedback while a finger is down, and turns a release inside the row
 * into a click.
 */
package com.calvoto.ahorro.summary;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.calvoto.ahorro.R;

class CategoryTouchListener implements View.OnTouchListener {

    final SummaryFragment fragment;

    CategoryTouchListener(SummaryFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On press, tints the row background and reveals the pressed icon drawn over the normal
        // one.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            ImageView icon = (ImageView) v.findViewById(R.id.category_icon_pressed);
            v.setBackgroundResource(R.color.general_background_tap);
            icon.setVisibility(View.VISIBLE);
        } else if(event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            ImageView icon = (ImageView) v.findViewById(R.id.category_icon_pressed);
            icon.setVisibility(View.GONE);
            v.setBackgroundResource(0);
            Rect rect = new Rect();
            v.getDrawingRect(rect);
            // only a release inside the row counts as a click
            if(event.getAction() == MotionEvent.ACTION_UP
                    && rect.contains((int) event.getX(), (int) event.getY())) {
                v.performClick();
            }
            // Returning false after up or cancel lets the view's own touch handling see these
            // events too.
            return false;
        } else {
            // Moves and other actions are consumed here, so the row's own touch handling never
            // receives them.
            return true;
        }
        // Reached only after a press; returning true for the down event keeps the rest of the
        // gesture coming to this listener.
        return true;
    }

}
