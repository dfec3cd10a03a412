/*
 * Maps each of 1000 pager positions to a day. Position p shows baseDate moved by p minus
 * baseOffset days, and the constructor anchors today at position 500. getItem builds an
 * ExpenseDayFragment that carries its day as a "yyyy-MM-dd" string and records it in a five-slot
 * cache keyed by position modulo 5; destroyItem clears that slot and getCachedFragment reads it.
 * setBaseDate re-anchors the mapping, and getCurrentDate applies it to the position stored through
 * setCurrentPosition.
 */
package com.calvoto.ahorro;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DatePagerAdapter extends
		android.support.v13.app.FragmentStatePagerAdapter
{
	private Map<Integer, ExpenseDayFragment> fragments = new HashMap<Integer, ExpenseDayFragment>();

	private int currentPosition = -1;
	private int baseOffset = 500;

	private String baseDate = null;

	public DatePagerAdapter(android.app.FragmentManager fm)
	{
		super(fm);

		currentPosition = 500;

		Date today = new Date();

		baseDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault())
				.format(today);
		baseOffset = 500;
	}

	// item position lookup
	@Override
	public int getItemPosition(Object object)
	{
		return super.getItemPosition(object);
	}
	
	// creates the page fragment for the given position
	@Override
	public Fragment getItem(int position)
	{

		ExpenseDayFragment fragment = new ExpenseDayFragment();
		Bundle args = new Bundle();

		// The "object" argument is the one-based page number, e.g. position 0 gives 1.
		args.putInt("object", position + 1);
		args.putString("DATE", formatDate(position - baseOffset));

		fragment.setArguments(args);

		// Positions five apart share a slot, e.g. 498 and 503 both use slot 3, so each slot holds
		// only the fragment created most recently for it.
		fragments.put(position % 5, fragment);

		return fragment;
	}

	// instantiates the page item
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		return super.instantiateItem(container, position);
	}

	// destroys the page item and drops it from the cache
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
    {
		// Removal is by slot alone, so it clears whichever fragment last took that slot.
		fragments.remove(position % 5);
		super.destroyItem(container, position, object);
    }
	
	/**
	 * From then on the day in baseDate (yyyyMMdd digits) appears at position offset; fragments
	 * already built keep the date they were given.
	 */
	public void setBaseDate(String baseDate, int offset)
	{
		this.baseDate = baseDate;
		this.baseOffset = offset;
	}
	
	// checks whether the view belongs to the page object
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return super.isViewFromObject(view, object);
	}

	// page count
	@Override
	public int getCount()
	{
		return 1000; // for unlimit support
	}

	public ExpenseDayFragment getCachedFragment(int position)
	{
		return fragments.get(position % 5);
	}

	public void clearCache()
	{
		fragments.clear();
		// The map itself is dropped as well, so this must be the last use of the cache.
		fragments = null;
	}

	public int getCurrentPosition()
	{
		return currentPosition;
	}

	public void setCurrentPosition(int position)
	{
		this.currentPosition = position;
	}

	public String getCurrentDate()
	{
		// E.g. position 503 with baseOffset 500 gives offset 3, the day three after baseDate.
		return formatDate(currentPosition - baseOffset);
	}

	public String formatDate(int offset)
	{
		Calendar calendar = Calendar.getInstance();
		// baseDate must be yyyyMMdd digits. Integer division splits it into year (/10000), month
		// (%10000/100, minus 1 because Calendar months start at zero) and day (%100).
		int dateValue = Integer.valueOf(baseDate);
		calendar.set(dateValue / 10000, dateValue % 10000
				/ 100 - 1, dateValue % 100);

		// Calendar.add rolls over month and year borders, so an offset of -1 from the first of a
		// month gives the last day of the month before.
		calendar.add(Calendar.DATE, offset);

		Date d = calendar.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		return formatter.format(d);
	}
}
