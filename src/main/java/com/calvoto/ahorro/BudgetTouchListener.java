/*
 * Presses the budget view and the pig image together while a finger is down. On release it clears
 * both and turns the release into a click only if it falls inside the touched view's drawing
 * rectangle.
 */
package com.calvoto.ahorro;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class BudgetTouchListener implements View.OnTouchListener {
    final ExpenseFragment ownerInstance;

    BudgetTouchListener(ExpenseFragment instance) {
        ownerInstance = instance;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean returnVal = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ownerInstance.budgetView.setPressed(true);
            ownerInstance.pigImage.setPressed(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP){
            ownerInstance.budgetView.setPressed(false);
            ownerInstance.pigImage.setPressed(false);
			Rect outRect = new Rect();
			v.getDrawingRect(outRect);
			if (outRect.contains((int)event.getX(), (int)event.getY()))
				v.performClick();
			// ACTION_UP returns false and is left unconsumed. Every other action, ACTION_DOWN
			// included, returns true.
			returnVal = false;
		}
		return returnVal;
	}

}
