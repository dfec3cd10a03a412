/*
 * Feeds key codes straight into CalculatorKeyListener over the amount display of a real AddRecords
 * screen and reads back the formatted text. Keypad state carries over from one call of type to the
 * next within a test, so some steps build on the previous result. The cases pin the arithmetic,
 * operator handling, digit and decimal limits, and backspace behaviour.
 */
package com.calvoto.ahorro.customview;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.calvoto.ahorro.AddRecords;
import com.calvoto.ahorro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalculatorKeyboardControllerTest {
	/**
	 * Key codes as the listener receives them. Digits are sent as their own values, 0 to 9.
	 */
	private static final int POINT = -2, BACK = -1, DIV = 10, MUL = 11, SUB = 12, ADD = 13, CLEAR = 100, OK = 200;
	private TextView display;
	private CalculatorKeyListener keys;

	/** The keypad over AddRecords' amount, as AddRecords sets it up. */
	@Before
	public void setUp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRecords.class).putExtra("date", "2026-01-08")
				.putExtra("recordType", "expense");
		AddRecords add = Robolectric.buildActivity(AddRecords.class, intent).setup().get();
		// A new controller is attached to the same amount view AddRecords shows, using the hexkbd
		// layout and TWD, which displays as NT$.
		CalculatorKeyboardController calculator = new CalculatorKeyboardController(add, R.xml.hexkbd, "TWD");
		calculator.setDisplayView(R.id.amount_text);
		keys = new CalculatorKeyListener(calculator);
		display = (TextView) add.findViewById(R.id.amount_text);
	}

	/**
	 * Sends the codes in order with no key view and returns the display text after the last one.
	 */
	private String type(int... codes) {
		for (int code : codes)
			keys.onKey(code, null);
		return display.getText().toString();
	}

	@Test
	public void arithmetic() {
		// 7 - 10 = -3, shown with the minus before the currency sign.
		assertEquals("-NT$3", type(7, SUB, 1, 0, OK));
		// 10 / 4 = 2.5 keeps its one decimal without a trailing zero.
		assertEquals("NT$2.5", type(CLEAR, 1, 0, DIV, 4, OK));
		assertEquals("NT$0", type(CLEAR, 5, DIV, 0, OK)); // no division by zero
		assertEquals("NT$0.67", type(CLEAR, 2, DIV, 3, OK)); // two decimals, rounded
		assertEquals("NT$4.5", type(CLEAR, 1, POINT, 5, MUL, 3, OK));
		assertEquals("NT$5", type(CLEAR, 2, ADD, 3, MUL)); // a second operator settles the first
		// Without a clear, the pending 5 × from the line above is completed by 4: 20.
		assertEquals("NT$20", type(4, OK));
		assertEquals("NT$12", type(CLEAR, 6, ADD, MUL, 2, OK)); // two in a row: the last one counts
		assertEquals("NT$7", type(CLEAR, 7, SUB, OK)); // nothing after the operator: it is dropped
		assertEquals("NT$9", type(CLEAR, 5, ADD, CLEAR, 9, OK)); // clear drops the pending operator
	}

	@Test
	public void limitsAndEditing() {
		// The ninth digit is ignored.
		assertEquals("NT$12,345,678", type(1, 2, 3, 4, 5, 6, 7, 8, 9)); // eight whole digits at most
		// 3.145 stops at 3.14 because the 5 is dropped, not rounded.
		assertEquals("NT$3.14", type(CLEAR, 3, POINT, 1, 4, 5)); // two decimals at most
		assertEquals("NT$1.5", type(CLEAR, 1, POINT, POINT, 5)); // one point
		assertEquals("NT$2.0", type(CLEAR, 2, POINT, 0)); // typed zeros stay
		assertEquals("NT$2.05", type(5));
		// Backspace removes one character at a time: 2.05, 2.0, 2., 2, and then the empty amount
		// shows 0.
		assertEquals("NT$2.0", type(BACK));
		assertEquals("NT$2.", type(BACK));
		assertEquals("NT$2", type(BACK));
		assertEquals("NT$0", type(BACK));
		assertEquals("NT$0.5", type(POINT, 5)); // a point on a fresh number starts 0.
		// 0.5 + 3 = 3.5, since the typed 0 before the 3 is replaced rather than kept as a leading
		// zero.
		assertEquals("NT$3.5", type(ADD, 0, 3, OK)); // a leading 0 is replaced
		assertEquals("NT$1.5", type(CLEAR, 1, POINT, 5, 0, BACK)); // a shown zero after a digit goes alone
	}
}
