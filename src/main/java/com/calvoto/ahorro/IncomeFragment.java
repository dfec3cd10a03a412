/*
 * Hosts the income screen, a ViewPager of day pages served by a DatePagerAdapter2. Selecting a
 * page syncs the adapter's position, shows that day in the action bar and asks the database to
 * generate routine records for it, refreshing cached pages when that reports true. It also sends
 * an analytics event. The calendar dialog, the add screen and the detail screen call back into
 * onDateChosen and onActivityResult, which move the pager or refresh the cached pages. The adapter
 * outlives a recreated view, so onActivityCreated flags its reuse and onResume then destroys the
 * cached pages around the current one.
 */
package com.calvoto.ahorro;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.calvoto.ahorro.customview.DateDialog;
import com.calvoto.ahorro.customview.StyledFontSpan;
import com.calvoto.ahorro.setting.SettingLock;
import com.calvoto.db.FinanceDataManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class IncomeFragment extends Fragment implements ViewPager.OnPageChangeListener
{

	private ViewPager viewPager = null;
	private NumberFormat currencyFormat = null;
	private SharedPreferences prefs = null;
	private FinanceDataManager dbHelper = null;
	private DatePagerAdapter2 pagerAdapter = null;

	// set when an existing adapter is reused; cached pages are destroyed in onResume
	private boolean adapterRestored = false;

	/**
	 * When true, onDestroy destroys the cached pages within two positions of the current one and
	 * removes them from the fragment manager.
	 */
	private boolean releasePagesOnDestroy = false;

	/**
	 * Only the neighbours are reloaded here, not the current page.
	 */
	public void refreshPages()
	{
		refreshAdjacentPages();
	}

	// page selected
	@Override
	public void onPageSelected(int position)
	{

		// Must come first: getCurrentDate derives the date from this stored position.
		pagerAdapter.setCurrentPosition(position);

		String currentDate = pagerAdapter.getCurrentDate();

		// The title shows the "yyyy-MM-dd" date with slashes in place of the dashes.
		SpannableString spannableTitle = new SpannableString(
				currentDate.replace("-", "/"));
		spannableTitle.setSpan(new StyledFontSpan(getActivity(),
				"msyh.ttf"), 0, spannableTitle.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		getActivity().getActionBar().setTitle(spannableTitle);

		// The visible page and its neighbours are reloaded only when this call returns true for
		// the date.
		if (dbHelper.generateRoutineRecords("income", currentDate))
		{
			RecordListFragment currentFragment = pagerAdapter
					.getCachedFragment(pagerAdapter.getCurrentPosition());

			if (currentFragment != null)
			{
				currentFragment.refreshRecords();
			}
			refreshAdjacentPages();
		}

		Tracker tracker = ((AhorroApplication) getActivity().getApplication()).getTracker();
		String description = "Before today";
		
		// Both dates are compared as yyyyMMdd integers. For digit strings of that fixed format,
		// numeric order equals date order, so a later page gives "After today", an equal one gives
		// "Today", and anything else keeps "Before today".
		int today = Integer.valueOf(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
		
		if(today < Integer.valueOf(currentDate.replace("-", "")))
		{
			description = "After today";
		}
		else if(today == Integer.valueOf(currentDate.replace("-", "")))
		{
			description = "Today";
		}
		
		tracker.send(new HitBuilders.EventBuilder().setCategory("Review").setAction("Scroll Date").setLabel(description).build());
	}

	// page scrolled
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels)
	{
	}

	public void onDateChosen(int date, boolean back)
	{
		// The chosen date is placed three positions from the current one, e.g. from 500 going back
		// gives 497. The pager then scrolls a short distance toward it, and the adapter maps that
		// new position to the chosen date.
		int newPosition = 0;
		if (back == true)
		{
			newPosition = this.pagerAdapter.getCurrentPosition() - 3;
		}
		else
		{
			newPosition = this.pagerAdapter.getCurrentPosition() + 3;
		}

		this.pagerAdapter.setBaseDate(String.valueOf(date), newPosition);
		viewPager.setCurrentItem(newPosition, true);
	}

	public void openRecordDetail(ContentValues record)
	{
		Intent intent = new Intent(getActivity(), RecordDetail.class);

		intent.putExtra("record", record);
		intent.putExtra("recordType", "income");

		// Request code 2 is handled by the "view detail" case in onActivityResult.
		startActivityForResult(intent, 2);
	}

	public void setReleasePagesOnDestroy(boolean value)
	{
		this.releasePagesOnDestroy = value;
	}

	/**
	 * The shared currency format is reset only when both flags are true. changeRecord alone
	 * reapplies the stored currency to the cached pages at current-1, current and current+1, then
	 * reloads them.
	 */
	public void applyCurrencySettings(boolean changeFormat, boolean changeRecord)
	{
		if (changeFormat && changeRecord)
		{
			// "TWD" is the default when no currency code is stored; Currency.getInstance throws
			// IllegalArgumentException for an unknown code.
			currencyFormat.setCurrency(Currency.getInstance(prefs.getString(
					"currencyCode", "TWD")));
			currencyFormat.setMaximumFractionDigits(2);
			currencyFormat.setMinimumFractionDigits(0);
		}

		if (changeRecord)
		{
			for (int i = -1; i < 2; i++)
			{
				RecordListFragment fragment = pagerAdapter
						.getCachedFragment(pagerAdapter.getCurrentPosition()
								+ i);

				if (fragment != null)
				{
					fragment.setCurrency(prefs.getString("currencyCode",
							"TWD"));
					fragment.refreshRecords();
				}
			}
		}
	}

	/**
	 * Pages at current-1 and current+1 are reloaded only if the adapter still has them cached; a
	 * null lookup is skipped.
	 */
	public void refreshAdjacentPages()
	{
		RecordListFragment leftFragment = pagerAdapter
				.getCachedFragment(pagerAdapter.getCurrentPosition() - 1);

		if (leftFragment != null)
		{
			leftFragment.refreshRecords();
		}

		RecordListFragment rightFragment = pagerAdapter
				.getCachedFragment(pagerAdapter.getCurrentPosition() + 1);

		if (rightFragment != null)
		{
			rightFragment.refreshRecords();
		}
	}

	// page scroll state changed
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (pagerAdapter == null)
		{
			// The adapter is created only once per fragment instance; if the field already holds
			// one, the view was recreated and the old adapter is reused.
			pagerAdapter = new DatePagerAdapter2(getFragmentManager());
		}
		else
		{
			adapterRestored = true;// need destroy cache page item when come
			// back
		}

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// Starting at 500 rather than 0 leaves positions below it, so earlier days can be reached
		// by scrolling back.
		viewPager.setCurrentItem(500);// for unlimit support
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		((AhorroMain) getActivity())
				.setLockState(SettingLock.STATE_RESULT);

		switch (requestCode)
		{
		// A cancelled or failed add returns without a refresh. A successful one sends the event,
		// then falls through to reload the current page.
		case 1:// add
			if (resultCode != Activity.RESULT_OK)
			{
				return;
			}
			
			Tracker tracker = ((AhorroApplication) getActivity().getApplication()).getTracker();
			tracker.send(new HitBuilders.EventBuilder().setCategory("Recording").setAction("Add complete").setLabel("Income").build());
			
			break;

		// RESULT_OK reloads only the current page below. A result code of -3 reloads the
		// neighbours first and then the current page. Any other code returns without reloading
		// anything.
		case 2:// view detail
			if (resultCode == Activity.RESULT_OK)
			{
				break;
			}
			else if (resultCode == -3)
			{
				refreshAdjacentPages();
			}
			else
			{
				if (resultCode != -3)
				{
					return;
				}
				refreshAdjacentPages();
			}

			break;
		}

		// Reached by a successful add, a detail result of RESULT_OK or -3, and any other request
		// code.
		RecordListFragment currentFragment = pagerAdapter
				.getCachedFragment(pagerAdapter.getCurrentPosition());

		if (currentFragment != null)
		{
			currentFragment.refreshRecords();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		// This helper stays open for the fragment's life and is closed in onDestroy.
		dbHelper = new FinanceDataManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Tracker tracker = ((AhorroApplication) getActivity().getApplication()).getTracker();
		
		tracker.setScreenName("Income");
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		View rootView = inflater.inflate(R.layout.expense_fragmentmanager,
				container, false);

		prefs = getActivity()
				.getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE);

		viewPager = (ViewPager) rootView.findViewById(R.id.pager);

		currencyFormat = NumberFormat.getCurrencyInstance();
		// With at most two fraction digits and none required, 12 prints with no decimals and 12.5
		// with one.
		currencyFormat.setCurrency(Currency.getInstance(prefs.getString(
				"currencyCode", "TWD")));
		currencyFormat.setMaximumFractionDigits(2);
		currencyFormat.setMinimumFractionDigits(0);

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		if (releasePagesOnDestroy && viewPager != null)
		{
			// Covers five positions, current-2 through current+2, before the fields below are
			// cleared.
			for (int i = pagerAdapter.getCurrentPosition() - 2; i <= pagerAdapter
					.getCurrentPosition() + 2; i++)
			{
				RecordListFragment fragment = pagerAdapter.getCachedFragment(i);

				if (fragment != null)
				{
					pagerAdapter.destroyItem(viewPager, i, fragment);

					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();
					transaction.remove(fragment);
					transaction.commit();
				}
			}

		}

		// The pager is released only after the loop above, which passes it to destroyItem.
		viewPager = null;
		
		if (dbHelper != null)
		{
			dbHelper.close();
		}

		prefs = null;
		currencyFormat = null;
		viewPager = null;

		if (pagerAdapter != null)
		{
			// The adapter's cache is emptied and the adapter dropped, so a later onActivityCreated
			// on this instance builds a new one.
			pagerAdapter.clearCache();
			pagerAdapter = null;
		}

		super.onDestroy();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnStatus = true;

		// Handle item selection
		switch (item.getItemId())
		{
		case R.id.action_calendar:
			// The dialog receives the current page's date with its dashes removed, parsed as an
			// integer.
			DateDialog dialog = new DateDialog(getActivity(), 
					Integer.valueOf(pagerAdapter.getCurrentDate().replace("-", "")));
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			dialog.getWindow()
					.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCallback(new CalendarDateListener(this));
			dialog.show();


			// returnStatus stays true, so the calendar item counts as handled here.
			break;

		case R.id.action_add:
			Intent intent = new Intent(getActivity(), AddRecords.class);
			// The add screen opens on the visible page's date; request code 1 is the "add" case in
			// onActivityResult.
			intent.putExtra("date", pagerAdapter.getCurrentDate());
			intent.putExtra("recordType", "income");
			startActivityForResult(intent, 1);

			returnStatus = super.onOptionsItemSelected(item);
			break;

		default:
			returnStatus = super.onOptionsItemSelected(item);
			break;
		}

		return returnStatus;
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs once after a reuse. The cached pages at current-1 through current+1 are destroyed,
		// so the reused adapter does not keep pages from the previous view.
		if (adapterRestored)
		{
			adapterRestored = false;

			RecordListFragment origFragment = null;
			for (int i = pagerAdapter.getCurrentPosition() - 1; i <= pagerAdapter
					.getCurrentPosition() + 1; i++)
			{
				origFragment = pagerAdapter.getCachedFragment(i);
				if (origFragment != null)
				{
					pagerAdapter.destroyItem(viewPager, i, origFragment);
				}
			}
		}
	}
}
