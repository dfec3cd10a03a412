/*
 * Confirm callback that abandons the add-record screen by reporting a cancelled result and closing
 * the activity.
 */
package com.calvoto.ahorro;

import android.app.Activity;
import android.content.Intent;

import com.calvoto.ahorro.customview.ConfirmCallback;

class AddRecordsCancelListener implements ConfirmCallback {
	final AddRecords records;

	AddRecordsCancelListener(AddRecords records) {
		this.records = records;
	}

	@Override
	public void onConfirm() {
		// The empty Intent means the caller receives non-null result data even on cancel.
		this.records.setResult(Activity.RESULT_CANCELED, new Intent());
		this.records.finish();
	}
}
