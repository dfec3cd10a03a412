/*
 * Drives the introduction screen's page dots and its finish button from pager events. The selected
 * page's dot is pressed, and the go button is visible only on the last page.
 */
package com.calvoto.ahorro;

import android.support.v4.view.ViewPager;
import android.view.View;

class IntroPageChangeListener implements ViewPager.OnPageChangeListener {
	final Introduction introduction;

	IntroPageChangeListener(Introduction introduction) {
		this.introduction = introduction;
	}

	@Override
	public void onPageSelected(int position) {
		introduction.pageControl.getChildAt(position).setPressed(true);
		// pageCount - 1 is the last index; with 4 pages, only position 3 shows the button.
		if (position != introduction.pageCount - 1)
			introduction.goButton.setVisibility(View.GONE);
		else
			introduction.goButton.setVisibility(View.VISIBLE);
	}

	/**
	 * No per-frame work is needed during a scroll.
	 */
	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The current dot is released while the finger drags the pager and pressed
		// again once the pager settles or goes idle.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			introduction.pageControl.getChildAt(introduction.pager.getCurrentItem()).setPressed(false);
		} else {
			introduction.pageControl.getChildAt(introduction.pager.getCurrentItem()).setPressed(true);
			// Also shows the button when the pager comes to rest on the last page, even without a
			// new onPageSelected call.
			if (introduction.pager.getCurrentItem() == introduction.pageCount - 1)
				introduction.goButton.setVisibility(View.VISIBLE);
		}
	}
}
