/*
 * Installs on a view a touch delegate covering that view's hit rectangle, which routes touches
 * there to the activity's account button.
 */
package com.calvoto.ahorro.summary;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

class TouchDelegateSetter implements Runnable {

    final SummaryActivity activity;
    final View view;

    TouchDelegateSetter(SummaryActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        Rect bounds = new Rect();
        view.getHitRect(bounds);
        view.setTouchDelegate(new TouchDelegate(bounds, activity.accountButton));
    }

}
