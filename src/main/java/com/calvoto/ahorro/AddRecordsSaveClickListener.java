/*
 * Handles the save button: it hides the keyboard, validates the input, then inserts a new record,
 * asks first when updating a record with an active routine, or saves directly.
 */
package com.calvoto.ahorro;

import android.view.View;

import com.calvoto.ahorro.customview.TipsDialog;

class AddRecordsSaveClickListener implements View.OnClickListener {
	final AddRecords records;

	AddRecordsSaveClickListener(AddRecords records) {
		this.records = records;
	}

	@Override
	public void onClick(View v) {
		if (records.hexKeyboard.isKeyboardVisible()) {
			records.hexKeyboard.hideKeyboard();
		}

		// An empty message means validation passed; any text is the correction to show.
		String message = records.getInputCorrectionMessage();
		if (message.length() == 0) {
			// A null record means the screen is adding rather than editing.
			if (records.record == null)
				records.insertRecord();
			else if (records.routineActive)
				records.showConfirmDialog(records.getResources().getString(R.string.updateConfirm), TipsDialog.MODE_CONFIRM_CANCEL);
			else
				records.saveRecord(true);
		} else {
			// Confirm-only mode: the user can only acknowledge and then fix the input.
			records.showConfirmDialog(message, TipsDialog.MODE_CONFIRM);
		}
	}
}
