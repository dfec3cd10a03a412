/*
 * When an ObjectAnimator ends, sets its target View's rotationX back to 0; the target must be a
 * View.
 */
package com.calvoto.ahorro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

class ResetRotationXListener extends AnimatorListenerAdapter
{
	final RecordAdapter adapter;
	
	ResetRotationXListener(RecordAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	/**
	 * onAnimationEnd also fires after a cancel, so the reset happens either way.
	 */
	@Override
	public void onAnimationEnd(Animator animation)
	{
		((View)((ObjectAnimator) animation).getTarget()).setRotationX(0f);
	}
}
