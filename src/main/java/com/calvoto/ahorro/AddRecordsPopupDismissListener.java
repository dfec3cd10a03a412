/*
 * When a popup is dismissed, marks the indicator dot of the category pager's current page as
 * pressed again.
 */
package com.calvoto.ahorro;

import android.content.DialogInterface;

class AddRecordsPopupDismissListener implements DialogInterface.OnDismissListener {
	final AddRecords records;

	AddRecordsPopupDismissListener(AddRecords records) {
		this.records = records;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		records.pageControl.getChildAt(records.categoryPager.getCurrentItem()).setPressed(true);
	}
}
