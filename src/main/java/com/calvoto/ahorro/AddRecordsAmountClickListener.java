/*
 * Opens the custom keyboard over the amount field when it is tapped, picking the pressed colour by
 * whether the current record is an expense.
 */
package com.calvoto.ahorro;

import android.view.View;

class AddRecordsAmountClickListener implements View.OnClickListener {
	final AddRecords records;

	AddRecordsAmountClickListener(AddRecords records) {
		this.records = records;
	}

	@Override
	public void onClick(View v) {
		// Only the exact string "expense" gets the expense colour; any other type gets the income
		// colour.
		if (records.recordType.equals("expense"))
			records.hexKeyboard.showKeyboard(records.amountText, R.color.amount_edit_pressed);
		else
			records.hexKeyboard.showKeyboard(records.amountText, R.color.amount_income_edit_pressed);
	}
}
