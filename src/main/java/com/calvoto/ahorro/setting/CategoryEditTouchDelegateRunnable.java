/*
 * Widens the save button's touch area to the bounds of the given view by installing a
 * TouchDelegate on that view.
 */
package com.calvoto.ahorro.setting;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

class CategoryEditTouchDelegateRunnable implements Runnable {
    final SettingCategoryEdit edit;
    final View view;
    CategoryEditTouchDelegateRunnable (final SettingCategoryEdit activity, View view) {
        this.edit = activity;
        this.view = view;
    }

    @Override
    public void run() {
        Rect hitRect = new Rect();
        // The view must already be laid out; before layout its hit rectangle is empty and the
        // delegate would catch no touches.
        view.getHitRect(hitRect);
        view.setTouchDelegate(new TouchDelegate(hitRect, edit.saveButton));
    }
}
