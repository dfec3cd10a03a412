/*
 * Drives a custom calculator keyboard in an activity: it binds the keyboard view, holds the
 * calculator state that CalculatorKeyListener edits, and shows or hides the keyboard with slide
 * animations. The currency constructor installs CalculatorKeyListener and a currency NumberFormat;
 * the other installs a caller's listener and leaves numberFormat null. setDisplayView must run
 * before showing, hiding or typing, as all read displayView. release must be the final call, since
 * it clears fields every other method uses.
 */
package com.calvoto.ahorro.customview;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.calvoto.ahorro.R;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Currency;

public class CalculatorKeyboardController {
	/**
	 * Weak so the controller does not keep the activity alive; get() returns null once it has been
	 * collected.
	 */
	private WeakReference<Activity> activityRef;
	private Currency currency;
	NumberFormat numberFormat;
	MyNumberKeyboardView keyboardView;
	TextView displayView;
	/**
	 * Value being typed or the last computed result.
	 */
	double accumulator = 0;
	/**
	 * Left-hand value saved when an operator key was pressed.
	 */
	double operand = 0;
	/**
	 * -1 means no operation is waiting; 0 to 3 select the evaluatePending case.
	 */
	int pendingOperator = -1;
	/**
	 * When true the next digit or point replaces the display instead of extending it.
	 */
	boolean startNewInput = true;
	private KeyboardView.OnKeyboardActionListener keyActionListener = new CalculatorKeyListener(this);

	public CalculatorKeyboardController(Activity activity, int keyboardLayout, KeyboardView.OnKeyboardActionListener actionListener) {
		activityRef = new WeakReference(activity);
		keyboardView = (MyNumberKeyboardView) activity.findViewById(R.id.keyboardview);
		keyboardView.setKeyboard(new Keyboard(activity, keyboardLayout));
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(actionListener);
		// Starts disabled; SlideInAnimationListener enables it only when the slide-in finishes.
		keyboardView.setEnabled(false);
		// Keeps the system soft keyboard from opening over this one.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public CalculatorKeyboardController(Activity activity, int keyboardLayout, String currencyCode) {
		activityRef = new WeakReference(activity);
		keyboardView = (MyNumberKeyboardView)activity.findViewById(R.id.keyboardview);
		keyboardView.setKeyboard(new Keyboard(activity, keyboardLayout));
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(keyActionListener);
		keyboardView.setEnabled(false);
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// currencyCode must be an ISO 4217 code, or Currency.getInstance throws IllegalArgumentException.
		this.currency = Currency.getInstance(currencyCode);
		// Default-locale currency format with only the currency replaced, so symbol placement and
		// grouping follow the device locale.
		numberFormat = NumberFormat.getCurrencyInstance();
		numberFormat.setCurrency(currency);
		// At most two decimals and none forced, so 3.0 prints without decimals and the key
		// listener re-adds typed trailing zeros.
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(0);
	}

	//Applies the pending operator to the stored operand and the current value, then shows the result
	public void evaluatePending() {
		double newDisplay = accumulator;
		
		// If nothing was typed since the operator, the accumulator is kept unchanged.
		if(startNewInput == false) {
			if(this.pendingOperator == 3) { //Add
				newDisplay = accumulator + operand;
			}
			else if(pendingOperator == 2) { //Subtract
				// The operand is the left side, e.g. 10, then minus, then 3 gives 7.
				newDisplay = operand - accumulator;
			}
			else if(pendingOperator == 1) { //Multiply
				// Rounded to two decimals: 2.5 * 0.25 = 0.625, times 100 is 62.5, which rounds to
				// 63, giving 0.63.
				newDisplay = Math.round(accumulator * operand * 100) / 100.0;
			}
			else if(pendingOperator == 0) { //Divide
				// e.g. 10 / 4 gives 2.5; a zero or negative divisor gives 0.
				if(accumulator > 0) {
					newDisplay = Math.round((operand / accumulator) * 100) / 100.0;
				}
				else { //Non-positive divisor
					newDisplay = 0;
				}
			}
		}
		
		// Clearing the pending operation keeps Cancel or hideKeyboard from applying it twice.
		pendingOperator = -1;
		operand = 0;
		
		if(newDisplay >= 0) {
			displayView.setText(numberFormat.format(newDisplay));
		}
		else {
			displayView.setText("-" + numberFormat.format(Math.abs(newDisplay)));
		}
		
		accumulator = newDisplay;
		startNewInput = true;
	}

	public void setDisplayView(int viewId) {
		displayView = (TextView) activityRef.get().findViewById(viewId);
	}

	public void showKeyboard(View activeView, int backgroundResource) {
		// Calls while already visible do nothing, so state is reset only on the first show.
		if(keyboardView.getVisibility() != View.VISIBLE) {
			displayView.setBackgroundResource(backgroundResource);
			keyboardView.setVisibility(View.VISIBLE);
			startNewInput = true;
			Activity activity = activityRef.get();
			
			Animation slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.keyboard_slide_in);
			slideInAnimation.setAnimationListener(new SlideInAnimationListener(this));
			keyboardView.startAnimation(slideInAnimation);
			
			// Closes any system soft keyboard opened for the given view.
			if(activeView != null) {
				InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activeView.getWindowToken(), 0);
			}
		}
	}

	public boolean isKeyboardVisible() {
		if(keyboardView.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	public void hideKeyboard() {
		// Finishes a pending calculation so the display holds a final value before closing.
		if(pendingOperator >= 0) {
			evaluatePending();
			keyboardView.setEqualButton(false);
			keyboardView.clearSelection();
		}

		// The enabled flag stops a second slide-out, or one while the slide-in is running; the
		// view becomes GONE only when the animation ends.
		if(keyboardView.isEnabled()) {
			displayView.setBackgroundResource(R.color.transparent);
			keyboardView.setEnabled(false);
			Activity activity = activityRef.get();

			Animation slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.keyboard_slide_out);
			slideOutAnimation.setAnimationListener(new SlideOutAnimationListener(this));
			keyboardView.startAnimation(slideOutAnimation);	
		}
	}
	
	public void release() {
		displayView = null;
		keyboardView.closing();
		keyboardView = null;
		activityRef = null;
		numberFormat = null;
		currency = null;
	}
}
