/*
 * When an ObjectAnimator ends, sets its target View's rotationY back to 0. Because onAnimationEnd
 * also fires after a cancel, an interrupted flip does not leave the row turned. The target must be
 * a View.
 */
package com.calvoto.ahorro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

class ResetRotationYListener extends AnimatorListenerAdapter
{
	final RecordAdapter adapter;
	
	ResetRotationYListener(RecordAdapter adapter)
	{
		this.adapter = adapter;
	}
	
    @Override
    public void onAnimationEnd(Animator animation) 
    {
        ((View)((ObjectAnimator) animation).getTarget()).setRotationY(0f);
    }
}
