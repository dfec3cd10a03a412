/*
 * Supplies three summary pages: an expense summary and an income summary, both built for the
 * activity's current account, then a budget page. Each created page is also stored in a map by
 * position, where getCachedFragment can reach it, and clearFragments empties that map.
 */
package com.calvoto.ahorro.summary;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class SummaryPagerAdapter extends android.support.v13.app.FragmentPagerAdapter {
	
	final SummaryActivity activity;
    private Map<Integer, Fragment> fragmentCache = new HashMap<>();

	public SummaryPagerAdapter(SummaryActivity activity, FragmentManager fragmentManager) {
		super(fragmentManager);
        this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
        SummaryFragment summaryFragment;
        // Of the two summaries, only the expense page animates its chart automatically on first
        // load.
        Bundle args = new Bundle();
		switch(position) {
			case 0:
                summaryFragment = new SummaryFragment();
                fragment = summaryFragment;
                args.putString("dataType", "expense");
                args.putString("selectedAccount", activity.selectedAccount);
                args.putBoolean("autoAnimated", true);
                summaryFragment.setArguments(args);
				break;
			case 1:
                summaryFragment = new SummaryFragment();
                fragment = summaryFragment;
                args.putString("dataType", "income");
                args.putString("selectedAccount", activity.selectedAccount);
                args.putBoolean("autoAnimated", false);
                summaryFragment.setArguments(args);
				break;
			case 2:
                fragment = new BudgetFragment();
				break;
		}
		if(fragment != null) {
			fragmentCache.put(position, fragment);
		} else {
			// Reached only for a position outside 0 to 2, in which case null is returned.
			fragment = null;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

    public void clearFragments() {
        if(fragmentCache != null) {
            fragmentCache.clear();
        }
    }

    public Fragment getCachedFragment(int position) {
        return fragmentCache.get(position);
    }

    // pages are never destroyed
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Skipping the superclass call keeps every page's fragment attached, so the cached
        // references keep pointing at live pages.
        return;
    }

}
