/*
 * Lets touches within the given view's bounds reach the category screen's orderButton, by
 * installing a TouchDelegate built from the view's hit rectangle.
 */
package com.calvoto.ahorro.setting;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

class CategoryTouchDelegateRunnable implements Runnable {
    final SettingCategory category;
    final View view;

    CategoryTouchDelegateRunnable(final SettingCategory activity, View view) {
        this.category = activity;
        this.view = view;
    }

    @Override
    public void run() {
        Rect hitRect = new Rect();
        // This only works once the view has been laid out, because before that the rectangle is
        // empty.
        view.getHitRect(hitRect);
        view.setTouchDelegate(new TouchDelegate(hitRect, category.orderButton));
    }
}
