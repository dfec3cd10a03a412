/*
 * Keeps the category page dots in step with the category pager and closes the keyboard while the
 * user swipes between pages.
 */
package com.calvoto.ahorro;

import android.support.v4.view.ViewPager;

class AddRecordsPageChangeListener implements ViewPager.OnPageChangeListener {
	final AddRecords records;

	AddRecordsPageChangeListener(AddRecords records) {
		this.records = records;
	}

	@Override
	public void onPageSelected(int position) {
		// Presses the new page's dot; the old dot was already released by the dragging branch
		// below.
		records.pageControl.getChildAt(position).setPressed(true);
	}

	@Override
	public void onPageScrolled(int position, float offset, int pixelOffset) {
		// Runs on every scroll frame, so closeKeyboard is called repeatedly during one swipe.
		records.closeKeyboard();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Dragging releases the current page's dot; settling or idle presses it again.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			records.pageControl.getChildAt(records.categoryPager.getCurrentItem()).setPressed(false);
		} else {
			records.pageControl.getChildAt(records.categoryPager.getCurrentItem()).setPressed(true);
		}
	}
}
