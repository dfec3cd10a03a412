package com.calvoto.ahorro;

import android.app.Activity;
import android.widget.Toast;

import com.calvoto.ahorro.customview.IndexCallback;

class RecordDetailDeleteActionListener implements IndexCallback {
	final RecordDetail detail;
	final int mode;

	RecordDetailDeleteActionListener(RecordDetail detail, int mode) {
		this.detail = detail;
		this.mode = mode;
	}

	@Override
	public void onSelected(int position) {
		// Only mode 1 acts. The chosen list index goes straight to deleteRecord, and a failure
		// keeps the screen open and shows a toast.
		if (this.mode == 1)
			if (detail.deleteRecord(position)) {
				detail.setResult(Activity.RESULT_OK);
				detail.finish();
			} else {
				Toast.makeText(detail, "Delset Fail", Toast.LENGTH_SHORT).show();
			}
	}
}
