/*
 * Confirm callback that saves the record through saveRecord(false), the counterpart of the paths
 * that pass true.
 */
package com.calvoto.ahorro;

import com.calvoto.ahorro.customview.ConfirmCallback;

class AddRecordsNoSaveListener implements ConfirmCallback {
	final AddRecords records;

	AddRecordsNoSaveListener(AddRecords records) {
		this.records = records;
	}

	@Override
	public void onConfirm() {
		records.saveRecord(false);
	}
}
