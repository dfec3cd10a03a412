/*
 * On confirm, deletes the record with action index 0; only if that succeeds does it return OK and
 * close, otherwise the screen stays open with no message.
 */
package com.calvoto.ahorro;

import android.app.Activity;

import com.calvoto.ahorro.customview.ConfirmCallback;

class RecordDetailDeleteConfirmListener implements ConfirmCallback {
	final RecordDetail detail;

	RecordDetailDeleteConfirmListener(RecordDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onConfirm() {
		if (detail.deleteRecord(0)) {
			detail.setResult(Activity.RESULT_OK);
			detail.finish();
		}
	}
}
