package com.calvoto.ahorro;

import com.calvoto.ahorro.customview.SelectionListener;

class AddRecordsOptionSelectListener implements SelectionListener {
	final AddRecords records;

	AddRecordsOptionSelectListener(AddRecords records) {
		this.records = records;
	}

	@Override
	public void onItemSelected(int requestCode, int selection) {
		if (requestCode == AddRecords.REQUEST_ACCOUNT) {
			// The index is stored even when accountView is null. selection must be a valid index into
			// accountNames.
			records.accountIndex = selection;
			if (records.accountView != null)
				records.accountView.setText(records.accountNames[records.accountIndex]);
		} else if (requestCode == AddRecords.REQUEST_ROUTINE) {
			// The same rule applies to routineTypes and routineView.
			records.routineCycle = selection;
			if (records.routineView != null)
				records.routineView.setText(records.routineTypes[records.routineCycle]);
		}

		// Re-presses the current page dot whichever option was chosen.
		records.pageControl.getChildAt(records.categoryPager.getCurrentItem()).setPressed(true);
	}
}
