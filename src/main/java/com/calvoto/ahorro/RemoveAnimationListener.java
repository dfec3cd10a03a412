/*
 * Removes a deleted row from its adapter only when the row's remove animation ends. The record
 * list is disabled while the animation runs and enabled again afterwards.
 */
package com.calvoto.ahorro;

import android.content.ContentValues;
import android.view.animation.Animation;

class RemoveAnimationListener implements Animation.AnimationListener {
    final ExpenseDayFragment ownerInstance;
    final RecordAdapter adapter;
    final ContentValues removedValues;

    RemoveAnimationListener(ExpenseDayFragment instance, RecordAdapter adapter, ContentValues removedValues) {
        ownerInstance = instance;
        this.adapter = adapter;
        this.removedValues = removedValues;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        // The record leaves the backing list only now, so its row stays on screen for the whole
        // animation.
        adapter.records.remove(removedValues);
        adapter.notifyDataSetChanged();
        ownerInstance.recordList.setEnabled(true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Disabling the list blocks taps and long presses on rows while a removal is in progress.
        ownerInstance.recordList.setEnabled(false);
    }
}
