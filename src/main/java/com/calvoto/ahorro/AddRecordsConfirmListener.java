/*
 * Cancel callback whose cancel action saves the record, calling saveRecord with true.
 */
package com.calvoto.ahorro;

import com.calvoto.ahorro.customview.CancelCallback;

class AddRecordsConfirmListener implements CancelCallback {
	final AddRecords records;
	
	AddRecordsConfirmListener(AddRecords records) {
		this.records = records;
	}

	@Override
	public void onCancel()
	{
		this.records.saveRecord(true);
	}
}
