/*
 * Opens AddRecords to edit the shown record, passing its date, type and values, and waits for a
 * result with request code 1.
 */
package com.calvoto.ahorro;

import android.content.Intent;
import android.view.View;

class RecordDetailEditClickListener implements View.OnClickListener {
	final RecordDetail detail;

	RecordDetailEditClickListener(RecordDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View v) {
		// Both branches send the same extras, so the routine id does not change the outcome, but
		// it must be present because intValue is called on it.
		if (detail.record.getAsInteger("routine_id").intValue() == 0) {
			Intent intent = new Intent(detail, AddRecords.class);

			intent.putExtra("date", detail.date);
			intent.putExtra("recordType", detail.recordType);
			intent.putExtra("record", detail.record);

			detail.startActivityForResult(intent, 1);
		} else {
			Intent intent = new Intent(detail, AddRecords.class);

			intent.putExtra("date", detail.date);
			intent.putExtra("recordType", detail.recordType);
			intent.putExtra("record", detail.record);

			detail.startActivityForResult(intent, 1);
		}
	}
}
