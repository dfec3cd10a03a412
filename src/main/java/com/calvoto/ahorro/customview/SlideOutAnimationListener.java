/*
 * Sets the calculator keyboard to GONE when the slide-out ends; hideKeyboard only disables it, so
 * the view stays visible while it animates out.
 */
package com.calvoto.ahorro.customview;

import android.view.View;
import android.view.animation.Animation;

class SlideOutAnimationListener implements Animation.AnimationListener {
	final CalculatorKeyboardController calculator;

	SlideOutAnimationListener(CalculatorKeyboardController calculator) {
		this.calculator = calculator;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		calculator.keyboardView.setVisibility(View.GONE);		
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {}
	@Override
	public void onAnimationStart(Animation arg0) {}
}
