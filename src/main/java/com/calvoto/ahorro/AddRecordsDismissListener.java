/*
 * When a dialog closes, presses the page-indicator dot for the category pager's current page
 * again, so the indicator shows the active page.
 */
package com.calvoto.ahorro;

import android.content.DialogInterface;

class AddRecordsDismissListener implements DialogInterface.OnDismissListener {
	final AddRecords records;

	AddRecordsDismissListener(AddRecords records) {
		this.records = records;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		// pageControl needs one child per pager page; otherwise getChildAt returns null here.
		this.records.pageControl.getChildAt(this.records.categoryPager.getCurrentItem()).setPressed(true);
	}
}
