/*
 * Dismiss listener for the record detail screen; closing the dialog triggers no action at all.
 */
package com.calvoto.ahorro;

import android.content.DialogInterface;

class RecordDetailDismissListener implements DialogInterface.OnDismissListener {
	final RecordDetail detail;

	RecordDetailDismissListener(RecordDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
	}
}
