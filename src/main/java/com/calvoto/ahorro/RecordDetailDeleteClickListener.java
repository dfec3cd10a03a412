/*
 * Starts record deletion: a record with routine type index 0 gets a simple confirm dialog, and any
 * other record gets a list of delete actions.
 */
package com.calvoto.ahorro;

import android.view.View;

import com.calvoto.ahorro.customview.TipsDialog;

class RecordDetailDeleteClickListener implements View.OnClickListener {
	final RecordDetail detail;

	RecordDetailDeleteClickListener(RecordDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View v) {
		if (detail.routineTypeIndex == 0) {
			detail.showTipsDialog(detail.getResources().getString(R.string.recordDeleteConfirm), TipsDialog.MODE_CONFIRM_CANCEL);
		} else {
			// Mode 1 is the only mode the delete action listener acts on.
			detail.showActionList(detail.resources.getString(R.string.actionSelectTitle),
					detail.resources.getStringArray(R.array.deleteActions), 1);
		}
	}
}
