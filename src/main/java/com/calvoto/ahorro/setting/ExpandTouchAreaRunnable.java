/*
 * Gives view a TouchDelegate covering its own hit rectangle, so touches landing there go to the
 * budget screen's save button. Run it after layout, because getHitRect gives an empty rectangle
 * before then.
 */
package com.calvoto.ahorro.setting;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

class ExpandTouchAreaRunnable implements Runnable {
    final SettingBudget budget;
    final View view;

    ExpandTouchAreaRunnable(SettingBudget budget, View view) {
        this.budget = budget;
        this.view = view;
    }

    @Override
    public void run() {
        Rect rect = new Rect();
        view.getHitRect(rect);
        view.setTouchDelegate(new TouchDelegate(rect, budget.saveButton));
    }
}
