/*
 * Hides any delete button currently shown when the record list is pressed. It returns false, so
 * the list still handles the touch itself.
 */
package com.calvoto.ahorro;

import android.view.MotionEvent;
import android.view.View;

class ListTouchListener implements View.OnTouchListener {
    final ExpenseDayFragment ownerInstance;

    ListTouchListener(ExpenseDayFragment instance) {
        ownerInstance = instance;
    }
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ownerInstance.hideDeleteButton();
		}
		return false;
	}

}
