/*
 * Serves the introduction's prebuilt page views from introduction.pages to the pager. Each page
 * view is also the key object, which isViewFromObject compares by identity.
 */
package com.calvoto.ahorro;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class IntroPagerAdapter extends PagerAdapter {
	final Introduction introduction;

	IntroPagerAdapter(Introduction introduction) {
		this.introduction = introduction;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView((View) introduction.pages.get(position), 0);
		return introduction.pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view on destroy means a page is in the container only while the pager keeps
		// it alive.
		container.removeView((View) introduction.pages.get(position));
	}

	@Override
	public int getCount() {
		return introduction.pages.size();
	}
}
