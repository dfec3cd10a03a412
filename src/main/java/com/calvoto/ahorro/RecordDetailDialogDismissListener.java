/*
 * Dismiss listener for the record detail screen that does nothing when its dialog closes.
 */
package com.calvoto.ahorro;

import android.content.DialogInterface;

class RecordDetailDialogDismissListener implements DialogInterface.OnDismissListener {
	final RecordDetail detail;

	RecordDetailDialogDismissListener(RecordDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}
}
