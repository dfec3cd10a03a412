/*
 * Turns calculator key presses into edits of the state held by CalculatorKeyboardController:
 * display text, accumulator, stored operand, pending operator and the startNewInput flag. Each
 * onKey call first rebuilds a plain numeric string from the formatted display. It then branches on
 * the key code to cancel, clear, backspace, add a decimal point or digit, or record an operator,
 * and writes reformatted text back. Operators hand the arithmetic to the controller's
 * evaluatePending.
 */
package com.calvoto.ahorro.customview;

import android.inputmethodservice.KeyboardView;

import java.text.ParseException;

class CalculatorKeyListener implements KeyboardView.OnKeyboardActionListener {
	/**
	 * Owner of every field this listener reads and writes; its package-private fields are accessed
	 * directly.
	 */
	final CalculatorKeyboardController calculator;

	CalculatorKeyListener(CalculatorKeyboardController calculator) {
		this.calculator = calculator;
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// Keys are ignored until setDisplayView has been called on the controller.
		if(calculator.displayView != null) {
			String currentDisplay = "";
			try {
				// Parsing with the currency format strips symbol and grouping and yields a Long or
				// Double whose toString is plain, e.g. "1234" or "12.5"; on a parse failure
				// currentDisplay stays empty, which backspace treats as zero.
				currentDisplay = calculator.numberFormat.parse(calculator.displayView.getText().toString()).toString();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			//Keep a trailing decimal point or trailing zeros of the displayed text for formatting during the different cases below
			if(calculator.displayView.getText().toString().contains(".")) {				
				if(calculator.displayView.getText().toString().endsWith(".") || calculator.displayView.getText().toString().endsWith("0")) {
					// The shown fraction replaces the parsed one, e.g. "1.50" parses to "1.5".
					if(currentDisplay.contains("."))
						currentDisplay = currentDisplay.substring(0, currentDisplay.indexOf("."));
					// Appending from the displayed point keeps what was typed, e.g. a display
					// ending "3." parses to "3" and becomes "3." again.
					currentDisplay += calculator.displayView.getText().toString().substring(calculator.displayView.getText().toString().indexOf("."));
				}
			}
		
			//Cancel
			if(primaryCode == 200) {
				// With an operator waiting, Cancel completes the calculation instead of closing;
				// since evaluatePending resets pendingOperator to -1, a second Cancel hides the
				// keyboard.
				if(calculator.pendingOperator >= 0) {
					calculator.evaluatePending();
					//Keyboard view reset
					calculator.keyboardView.setEqualButton(false);
					calculator.keyboardView.clearSelection();
				}
				else {
					calculator.hideKeyboard();
				}
			}
			//Clear All
			else if(primaryCode == 100) {
				// startNewInput is false so the next digit goes through the lone-zero check and
				// replaces the 0.
				calculator.startNewInput = false;
				calculator.keyboardView.setEqualButton(false);
				calculator.keyboardView.clearSelection();
				calculator.pendingOperator = -1;
				calculator.operand = 0;
				calculator.displayView.setText(calculator.numberFormat.format(0));
				calculator.accumulator = 0;
			}
			//Backspace
			else if(primaryCode == -1) {
				calculator.startNewInput = false;
				
				//Remaining length is one or two depending on whether there is negation
				if(currentDisplay.length() <= 1) {
					calculator.displayView.setText(calculator.numberFormat.format(0));
					calculator.accumulator = 0;
				}
				else if(currentDisplay.startsWith("-") && currentDisplay.length() == 2) {
					calculator.displayView.setText(calculator.numberFormat.format(0));
					calculator.accumulator = 0;
				}
				else {
					// Drops the last character, e.g. "12.5" becomes "12.", which Double.valueOf
					// reads as 12.0.
					currentDisplay = currentDisplay.substring(0, currentDisplay.length() - 1);
					calculator.accumulator = Double.valueOf(currentDisplay);
					
					//Display new double, followed by .0 or . if present
					if(currentDisplay.contains(".")) {
						// The format has no minimum fraction digits and would drop a typed ".0" or
						// ".", so these are appended by hand.
						if(currentDisplay.endsWith(".0")) {
							if(calculator.accumulator >= 0) {
								calculator.displayView.setText(calculator.numberFormat.format(calculator.accumulator) + ".0");
							}
							else {
								// Negatives are a plain minus before the formatted absolute value,
								// the same form evaluatePending writes.
								calculator.displayView.setText("-" + calculator.numberFormat.format(Math.abs(calculator.accumulator)) + ".0");
							}
						}
						else if(currentDisplay.endsWith(".")) {
							if(calculator.accumulator >= 0) {
								calculator.displayView.setText(calculator.numberFormat.format(calculator.accumulator) + ".");
							}
							else {
								calculator.displayView.setText("-" + calculator.numberFormat.format(Math.abs(calculator.accumulator)) + ".");
							}
						}
						else {
							if(calculator.accumulator >= 0) {
								calculator.displayView.setText(calculator.numberFormat.format(calculator.accumulator));
							}
							else {
								calculator.displayView.setText("-" + calculator.numberFormat.format(Math.abs(calculator.accumulator)));
							}
						}
					}
					else {
						if(calculator.accumulator >= 0) {
							calculator.displayView.setText(calculator.numberFormat.format(calculator.accumulator));
						}
						else {
							calculator.displayView.setText("-" + calculator.numberFormat.format(Math.abs(calculator.accumulator)));
						}
					}
				}
			}
			//Decimal point
			else if(primaryCode == -2) {
				// After an operator or a result, a decimal point starts a fresh "0." entry.
				if(calculator.startNewInput == true) {
					currentDisplay = "0.";
					calculator.accumulator = 0.0;
					calculator.startNewInput = false;
					
					//Initial displayText when number starts with zero (hence new input)
					calculator.displayView.setText(calculator.numberFormat.format(calculator.accumulator) + ".");				
				}
		
				// Only one point per number; after the fresh-entry branch currentDisplay is "0.",
				// so nothing more is added.
				if(!currentDisplay.contains(".")) {
					calculator.displayView.setText(calculator.displayView.getText() + ".");				
				}
			}
			//Value
			else if(primaryCode < 10) {
				if(calculator.startNewInput == true) {
					currentDisplay = "0";
					calculator.accumulator = 0.0;
					calculator.startNewInput = false;
				}

				// A lone zero is dropped so typing 5 gives "5", not "05".
				if(currentDisplay.equals("0")) {
					currentDisplay = "";
				}
				else { //Limit the number of digits
					// Longer input is ignored: "12345678" has 8 characters, more than 7, so a
					// ninth integer digit is refused.
					if((currentDisplay.contains(".") && currentDisplay.length() > 10) || (!currentDisplay.contains(".") && currentDisplay.length() > 7)) {
						return;
					}
				}

				//Adding digit, redo the formatting
				if(!currentDisplay.contains(".")) {
					currentDisplay += String.valueOf(primaryCode);
					calculator.accumulator = Double.valueOf(currentDisplay);
					calculator.displayView.setText(calculator.numberFormat.format(calculator.accumulator));
				}
				else {
					// For "3.5" the point sits at index 1 and length-2 is 1, so a digit is added;
					// for "3.55" index 1 is below 2 and the digit is ignored.
					if(currentDisplay.indexOf(".") >= (currentDisplay.length()-2)) { //Only allow 2 decimal places
						currentDisplay += String.valueOf(primaryCode);
						calculator.accumulator = Double.valueOf(currentDisplay);
						
						// Typed trailing zeros are put back after formatting, e.g. "3.50" shows as
						// format(3.5) plus "0".
						if(currentDisplay.endsWith(".00")) {
							calculator.displayView.setText(calculator.numberFormat.format(calculator.accumulator) + ".00");
						}
						else if(currentDisplay.endsWith(".0")) {
							calculator.displayView.setText(calculator.numberFormat.format(calculator.accumulator) + ".0");
						}
						else if(currentDisplay.endsWith("0")) {
							calculator.displayView.setText(calculator.numberFormat.format(calculator.accumulator) + "0");
						}
						else {
							calculator.displayView.setText(calculator.numberFormat.format(calculator.accumulator));
						}
					}
				}
			}
			//Operator (300 is the equals key)
			else if(primaryCode != 300) {			
				calculator.keyboardView.setCalculatorSelection(primaryCode);

				// When a second number has been typed, the earlier operation is applied first and
				// its result becomes the new operand; pressing operators back to back only swaps
				// the pending one.
				if(calculator.pendingOperator >= 0 && calculator.startNewInput == false) {
					calculator.evaluatePending();
				}

				calculator.operand = calculator.accumulator;
				calculator.startNewInput = true;
				// The last decimal digit of the key code picks the evaluatePending case, e.g. a
				// code ending in 3 adds.
				calculator.pendingOperator = primaryCode % 10;
			}
		}
	}

	/**
	 * The remaining interface callbacks do nothing.
	 */
	@Override
	public void onPress(int arg0) {}

	@Override
	public void onRelease(int arg0) {}

	@Override
	public void onText(CharSequence arg0) {}

	@Override
	public void swipeDown() {}

	@Override
	public void swipeLeft() {}

	@Override
	public void swipeRight() {}

	@Override
	public void swipeUp() {}
}
