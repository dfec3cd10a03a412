/*
 * Listener on ExpenseListAdapter's rotate-out animator that sets the target view's rotation about
 * X back to zero when the animation ends.
 */
package com.calvoto.ahorro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

class ExpenseRotateXListener extends AnimatorListenerAdapter {
	final ExpenseListAdapter adapter;
	
	ExpenseRotateXListener (ExpenseListAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onAnimationEnd(Animator animator)
	{
		// The cast requires an ObjectAnimator whose target is a View.
		View view = (View) ((ObjectAnimator) animator).getTarget();
		view.setRotationX(0f);
	}
}
