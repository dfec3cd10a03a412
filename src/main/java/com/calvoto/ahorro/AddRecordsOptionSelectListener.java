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
			// The index is stored even when hintView is null. selection must be a valid index into
			// accountNames.
			records.accountIndex = selection;
			if (records.hintView != null)
				records.hintView.setText(records.accountNames[records.accountIndex]);
		} else if (requestCode == AddRecords.REQUEST_ROUTINE) {
			// The same rule applies to routineTypes and labelView.
			records.routineCycle = selection;
			if (records.labelView != null)
				records.labelView.setText(records.routineTypes[records.routineCycle]);
		}

		// Re-presses the current page dot whichever option was chosen.
		records.pageControl.getChildAt(records.categoryPager.getCurrentItem()).setPressed(true);
	}
}
