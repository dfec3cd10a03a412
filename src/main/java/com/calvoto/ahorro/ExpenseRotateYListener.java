/*
 * Listener on ExpenseListAdapter's rotate-in animator that leaves the row flat by setting the
 * target view's Y rotation back to zero when the animation ends.
 */
package com.calvoto.ahorro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

class ExpenseRotateYListener extends AnimatorListenerAdapter {
	final ExpenseListAdapter adapter;
	
	ExpenseRotateYListener (ExpenseListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onAnimationEnd(Animator animator)
	{
		// The cast requires an ObjectAnimator whose target is a View.
		View view = (View) ((ObjectAnimator) animator).getTarget();
		view.setRotationY(0f);
	}
}
