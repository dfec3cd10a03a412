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
		if (records.hexKeyboard.isShown()) {
			records.hexKeyboard.hide();
		}

		// An empty message means the input is valid, so getInputCorrectionMessage must not return
		// null.
		String message = records.getInputCorrectionMessage();
		if (message.length() == 0) {
			// New input is inserted. An edit of an active routine asks for confirmation first, and
			// any other edit saves directly.
			if (records.record == null)
				records.insertRecord();
			else if (records.routineActive)
				records.showConfirmDialog(records.getResources().getString(R.string.updateConfirm), TipsDialog.TYPE_CONFIRM);
			else
				records.saveRecord(true);
		} else {
			records.showConfirmDialog(message, TipsDialog.TYPE_MESSAGE);
		}
	}
}
