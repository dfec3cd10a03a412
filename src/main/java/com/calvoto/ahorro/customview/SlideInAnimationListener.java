/*
 * Enables the calculator keyboard once its slide-in animation ends, so key presses and
 * hideKeyboard take effect only after it is fully shown.
 */
package com.calvoto.ahorro.customview;

import android.view.animation.Animation;

class SlideInAnimationListener implements Animation.AnimationListener {
	final CalculatorKeyboardController calculator;

	SlideInAnimationListener(CalculatorKeyboardController calculator) {
		this.calculator = calculator;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		calculator.keyboardView.setEnabled(true);
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {}
	@Override
	public void onAnimationStart(Animation arg0) {}
}
