/*
 * Pages through days as fragments, one per position among 1000, each dated by its distance from
 * baseOffset, which shows baseDate (today at construction). getItem builds a RecordListFragment
 * with that date and keeps it in a map keyed by position modulo 5. destroyItem clears that slot
 * and getCachedFragment reads it. currentPosition is set by callers and gives the date that
 * getCurrentDate returns.
 */
package com.calvoto.ahorro;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DatePagerAdapter2 extends android.support.v13.app.FragmentStatePagerAdapter {

	/**
	 * Keyed by position % 5, so positions five apart share one slot and the latest getItem for
	 * that slot wins.
	 */
	private Map<Integer, RecordListFragment> fragments = new HashMap<Integer, RecordListFragment>();
	private int currentPosition = -1;
	private int baseOffset = 500;
	// Reference date in yyyyMMdd form, shown at page baseOffset
	private String baseDate;

	public DatePagerAdapter2(FragmentManager fm) {
		super(fm);
		
		// 500 is the middle of the 1000 pages and matches baseOffset, so the current date starts
		// at baseDate.
		this.currentPosition = 500;

		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		this.baseDate = sdf.format(now);
		this.baseOffset = 500;
	}
	
	@Override
	public int getItemPosition(Object object)
	{
		return super.getItemPosition(object);
	}
	
	@Override
	public Fragment getItem(int position)
	{
		RecordListFragment fragment = new RecordListFragment();

		Bundle args = new Bundle();
		// The page number passed to the fragment is one-based.
		args.putInt("object", position + 1);
		// Example: position 503 with baseOffset 500 passes offset 3, the third day after baseDate.
		args.putString("DATE", formatDate(position - this.baseOffset));

		fragment.setArguments(args);

		this.fragments.put(Integer.valueOf(position % 5), fragment);

		return fragment;
	}

	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		return super.instantiateItem(container, position);
	}
	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		super.destroyItem(container, position, object);
		
		this.fragments.remove(Integer.valueOf(position % 5));
	}

	
	@Override
	public int getCount() {
		// Fixed range of pages, 0 through 999, so about 500 days either side of the start.
		return 1000;
	}

	/**
	 * Re-anchors the mapping: date, in yyyyMMdd form, is shown at position, and every other page
	 * is dated relative to it.
	 */
	public void setBaseDate(String date, int position) {
		this.baseDate = date;
		this.baseOffset = position;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return super.isViewFromObject(view, object);
	}
	

	public RecordListFragment getCachedFragment(int position) {
		return this.fragments.get(Integer.valueOf(position % 5));
	}

	public void clearCache() {
		this.fragments.clear();
		// After this the map is null, so getItem, destroyItem and getCachedFragment must not run
		// again on this adapter.
		this.fragments = null;
	}
	
	public int getCurrentPosition()
	{
		return this.currentPosition;
	}

	public void setCurrentPosition(int position)
	{
		this.currentPosition = position;
	}
	
	public String getCurrentDate()
	{
		return formatDate(this.currentPosition - this.baseOffset);
	}
	
	public String formatDate(int offset)
	{
		Calendar cal = Calendar.getInstance();
		// baseDate must be numeric yyyyMMdd text; Integer.valueOf throws on anything else.
		int dateValue = Integer.valueOf(this.baseDate);
		// Year is value / 10000, month is value % 10000 / 100 minus one because Calendar months
		// start at 0, and day is value % 100.
		cal.set(dateValue / 10000, dateValue % 10000 / 100 - 1, dateValue % 100);
		// add rolls over month and year ends.
		cal.add(Calendar.DATE, offset);
		Date newDate = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		return sdf.format(newDate);
	}
}
