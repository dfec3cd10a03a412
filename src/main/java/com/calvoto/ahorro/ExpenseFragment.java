/*
 * Hosts a ViewPager of day pages of expenses, whose pages are ExpenseDayFragments from
 * DatePagerAdapter. Above the pager sits a budget panel showing the budget, what is left of it
 * after sumAmountInPeriod's total for the shown date, and a pig image scaled to the percentage
 * left. Selecting a page updates the action bar title, generates routine records and refreshes the
 * budget when needed. Results from the add (1), detail (2) and budget-settings (3) screens refresh
 * the panel and the cached pages. One FinanceDataManager, opened in onCreate and closed in
 * onDestroy, serves every query here.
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
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvoto.ahorro.customview.DateDialog;
import com.calvoto.ahorro.customview.StyledFontSpan;
import com.calvoto.ahorro.customview.TypefaceCache;
import com.calvoto.ahorro.setting.SettingLock;
import com.calvoto.db.FinanceDataManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class ExpenseFragment extends Fragment implements ViewPager.OnPageChangeListener {

	private ViewPager pager = null;
	/**
	 * budgetView and pigImage are package-visible because BudgetTouchListener sets their pressed
	 * state.
	 */
	View budgetView = null;
	ImageView pigImage = null;
	private View pigView = null;
	private TextView percentText = null, totalAmountText = null, remainAmountText = null,
			slashText = null, totalLabelText = null, remainLabelText = null;
	/**
	 * userInfo.pref, read for the budgetAmount, budgetShow and currencyCode keys.
	 */
	private SharedPreferences preferences = null;
	private FinanceDataManager database = null;
	private DatePagerAdapter pagerAdapter = null;
	private NumberFormat numberFormat = null;
	/**
	 * pendingRefresh records that onActivityCreated found an adapter surviving from an earlier
	 * view, so onResume discards the pages around the current one. detachPages, set through
	 * setDetachPages, makes onDestroy remove the pages around the current one.
	 */
	private boolean pendingRefresh = false, detachPages = false;
	/**
	 * Size in sp for the two budget amounts. onCreateView replaces it with the size from the
	 * layout, and refreshBudget resets both amounts to it each time.
	 */
	private float baseTextSize = 36;

	private View.OnTouchListener touchListener = new BudgetTouchListener(this);

    /**
     * Returns the tight pixel bounds of the view's current text, using the view's own typeface and
     * text size. refreshBudget compares two of these to place the slash.
     */
    public Rect measureTextBounds(TextView textView) {
        Rect boundsRect = new Rect();
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(textView.getTypeface());
        textPaint.setTextSize(textView.getTextSize());
        textPaint.getTextBounds(textView.getText().toString(), 0, textView.getText().toString().length(), boundsRect);

        return boundsRect;
    }
	
	private View.OnClickListener clickListener = new BudgetClickListener(this);

	public void reloadCurrentDate() {
		// Removing the dashes from the adapter's date gives the yyyyMMdd string that refreshBudget
		// and the database queries use.
		refreshBudget(pagerAdapter.getCurrentDate().replace("-", ""));
		refreshAdjacentPages();
	}
	@Override
	public void onPageSelected(int position) {
		String previousDate = null;
		// The position is stored first, so getCurrentDate below returns the newly selected page's
		// date.
		pagerAdapter.setCurrentPosition(position);
		// The title still holds the previous date and is read before setTitle overwrites it. It
		// starts as yyyyMMdd and later becomes yyyy/MM/dd; removing slashes parses both forms.
		previousDate = getActivity().getActionBar().getTitle().toString();
		String currentDate = pagerAdapter.getCurrentDate();
		SpannableString spannableTitle = new SpannableString(currentDate.replace("-", "/"));
		spannableTitle.setSpan(new StyledFontSpan(getActivity(), "msyh.ttf"),
				0, spannableTitle.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActivity().getActionBar().setTitle(spannableTitle);
		// When routine records were generated for this date, the page, its neighbours and the
		// budget are all refreshed without the period check.
		if (database.generateRoutineRecords("expense", currentDate)) {
			ExpenseDayFragment expenseFragment = pagerAdapter.getCachedFragment(pagerAdapter.getCurrentPosition());
			if (expenseFragment != null)
				expenseFragment.reloadRecords();
			refreshAdjacentPages();
			refreshBudget(currentDate.replace("-", ""));
		} else {
			// The budget only needs a refresh when the new date leaves the previous period
			if (!isDateInRange(Integer.valueOf(previousDate.replace("/", "")), Integer.valueOf(currentDate.replace("-", "")))) {
				refreshBudget(currentDate.replace("-", ""));
			}
		}
		Tracker tracker = ((AhorroApplication) getActivity().getApplication()).getTracker();
		String category = "Before today";
		// Today and the shown date are compared as yyyyMMdd integers, whose numeric order matches
		// calendar order.
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		int today = Integer.valueOf(dateFormat.format(new Date()));
		int shownDate = Integer.valueOf(currentDate.replace("-", ""));
		// Labels the event "After today", "Today" or "Before today" depending on where the shown
		// date falls.
		if (today < shownDate) {
			category = "After today";
		} else if (today == shownDate) {
			category = "Today";
		}

		tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Review")
				.setAction("Scroll Date")
				.setLabel(category)
				.build());
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// An adapter that already exists comes from an earlier view, so its cached pages are
		// handled once in onResume.
		if (pagerAdapter == null)
			pagerAdapter = new DatePagerAdapter(getFragmentManager());
		else
			pendingRefresh = true;
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		// The pager opens on position 500 rather than 0, so positions exist below the starting
		// page.
		pager.setCurrentItem(500);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		((AhorroMain)getActivity()).setLockState(SettingLock.STATE_RESULT);
		switch (requestCode) {
		// Record added: on RESULT_OK the budget is refreshed, and the break leads to the reload of
		// the current page after the switch.
		case 1:
            if (resultCode != Activity.RESULT_OK)
                return;

			String currentDate = pagerAdapter.getCurrentDate();
			refreshBudget(currentDate.replace("-", ""));

			Tracker tracker = ((AhorroApplication) getActivity().getApplication()).getTracker();
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory("Recording")
					.setAction("Add complete")
					.setLabel("Expense")
					.build());
			break;
		// Record detail: on RESULT_OK the budget and both neighbouring pages are refreshed, and
		// the current page is reloaded after the switch.
		case 2:
            if (resultCode != Activity.RESULT_OK)
                return;

			refreshBudget(pagerAdapter.getCurrentDate().replace("-", ""));
			refreshAdjacentPages();
			break;
		// Budget settings: refreshes the panel and reapplies budgetShow, then returns without
		// reloading any page.
		case 3:
			if (resultCode != Activity.RESULT_OK)
				return;
			refreshBudget(pagerAdapter.getCurrentDate().replace("-", ""));
			if (!preferences.getBoolean("budgetShow", true)) {
				budgetView.setVisibility(View.GONE);
			} else {
				budgetView.setVisibility(View.VISIBLE);
			}
			return;
		default:
			return;
		}
		// Reached only from cases 1 and 2 with RESULT_OK. It reloads the current page if the
		// adapter has it cached.
		ExpenseDayFragment expenseFragment = pagerAdapter.getCachedFragment(pagerAdapter.getCurrentPosition());
		if (expenseFragment != null)
			expenseFragment.reloadRecords();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Opened here, before the view exists, because onCreateView calls refreshBudget, which
		// queries it.
		database = new FinanceDataManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Tracker tracker = ((AhorroApplication) getActivity().getApplication()).getTracker();
        tracker.setScreenName("Ahorro/Expense");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		View fragView = inflater.inflate(R.layout.expense_fragmentmanager, container, false);
		preferences = getActivity().getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE);
		pager = (ViewPager) fragView.findViewById(R.id.pager);
		budgetView = fragView.findViewById(R.id.budget_view);
		pigImage = (ImageView) fragView.findViewById(R.id.img_budget_pig);
		pigView = fragView.findViewById(R.id.view_budget_pig);
		if (!preferences.getBoolean("budgetShow", true)) {
			budgetView.setVisibility(View.GONE);
		} else {
			budgetView.setVisibility(View.VISIBLE);
		}
		budgetView.setOnClickListener(clickListener);
		budgetView.setOnTouchListener(touchListener);
		pigImage.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// The pig image is measured with unspecified specs to get its height before layout. The
		// pivot sits at that height less the bottom padding, so the Y scale in refreshBudget
		// shrinks the fill toward the bottom.
		pigView.setPivotY(pigImage.getMeasuredHeight() - pigView.getPaddingBottom());

		percentText = (TextView) fragView.findViewById(R.id.text_budget_percent);
		totalAmountText = (TextView) fragView.findViewById(R.id.text_budget_totalamount);
		remainAmountText = (TextView) fragView.findViewById(R.id.text_budget_remainamount);
		slashText = (TextView) fragView.findViewById(R.id.text_budget_slash);
		totalLabelText = (TextView) fragView.findViewById(R.id.text_budget_totallabel);
		remainLabelText = (TextView) fragView.findViewById(R.id.text_budget_remainlabel);

		// Dividing the pixel size by the scaled density gives a size in sp, which refreshBudget
		// reapplies.
		baseTextSize = totalAmountText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

		percentText.setTypeface(TypefaceCache.loadTypeface(getActivity(), "msyh.ttf"));
		totalLabelText.setTypeface(TypefaceCache.loadTypeface(getActivity(), "msyh.ttf"));
		remainLabelText.setTypeface(TypefaceCache.loadTypeface(getActivity(), "msyh.ttf"));
		totalAmountText.setTypeface(TypefaceCache.loadTypeface(getActivity(), "AGENCYB.TTF"));
		remainAmountText.setTypeface(TypefaceCache.loadTypeface(getActivity(), "AGENCYB.TTF"));
		slashText.setTypeface(TypefaceCache.loadTypeface(getActivity(), "AGENCYB.TTF"));

		// Locales whose names start with "zh" get 15sp labels; all others get 12sp.
		if (Locale.getDefault().toString().startsWith("zh")) {
			totalLabelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			remainLabelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		} else {
			totalLabelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			remainLabelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		}
		numberFormat = NumberFormat.getCurrencyInstance();
		// The stored currency, or TWD, is applied with 0 to 2 fraction digits, matching the
		// formatter in ExpenseDayFragment.
		numberFormat.setCurrency(Currency.getInstance(preferences.getString("currencyCode", "TWD")));
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(0);
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		String currentDate = dateFormat.format(new Date());
		refreshBudget(currentDate);
		// The first title is today's date as yyyyMMdd without slashes, and onPageSelected later
		// parses it as the previous date.
		getActivity().setTitle(currentDate);
		return fragView;
	}

	@Override
	public void onDestroy() {
		// With detachPages set, each cached page from two positions before to two after the
		// current one (up to five) is destroyed in the adapter and removed from the fragment
		// manager in its own transaction.
		if (detachPages) {
			if (pager != null) {
				for (int i=pagerAdapter.getCurrentPosition() - 2;i<=pagerAdapter.getCurrentPosition() + 2;i++) {
					ExpenseDayFragment fragment = pagerAdapter.getCachedFragment(i);
					if (fragment != null) {
						pagerAdapter.destroyItem(pager, i, fragment);
						FragmentTransaction fragOp = getFragmentManager().beginTransaction();
						fragOp.remove(fragment);
						fragOp.commit();
					}
				}
			}
		}
		pager = null;
		// Closes the database shared by every method here; no query may run after this.
		if ( database != null)
			database.close();
		preferences = null;
		numberFormat = null;
		pager = null;
		if (pagerAdapter != null) {
			// The adapter's page cache is cleared before the adapter reference is dropped.
			pagerAdapter.clearCache();
			pagerAdapter = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		budgetView = null;
		pigImage = null;
		pigView = null;
		percentText = null;
		totalAmountText = null;
		remainAmountText = null;
		slashText = null;
		totalLabelText = null;
		remainLabelText = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The add item returns the superclass result after starting AddRecords. The calendar item
		// always returns true.
		boolean returnVal = true;
		switch (item.getItemId()) {
		case R.id.action_add:
			Intent addIntent = new Intent(getActivity(), AddRecords.class);
			addIntent.putExtra("date", pagerAdapter.getCurrentDate());
			addIntent.putExtra("recordType", "expense");
			// The add screen receives the shown date in its dashed form and the "expense" type.
			// Request code 1 is handled in onActivityResult.
			startActivityForResult(addIntent, 1);
			returnVal = super.onOptionsItemSelected(item);
			break;
		case R.id.action_calendar:
			// The dialog opens on the shown date as a yyyyMMdd integer and reports the chosen date
			// to selectDate through BudgetDateListener.
			DateDialog dateDialog = new DateDialog(getActivity(), Integer.valueOf(pagerAdapter.getCurrentDate().replace("-", "")));
			dateDialog.setCancelable(true);
			dateDialog.setCanceledOnTouchOutside(true);
			dateDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			dateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dateDialog.setCallback(new BudgetDateListener(this));
			dateDialog.show();
			break;
		default:
			returnVal =  super.onOptionsItemSelected(item);
		}
		return returnVal;
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs once after onActivityCreated sets the flag. It destroys the cached pages at the
		// current position and on either side.
		if (pendingRefresh) {
			pendingRefresh = false;
			for (int i=pagerAdapter.getCurrentPosition() - 1;i<=pagerAdapter.getCurrentPosition() + 1;i++) {
				ExpenseDayFragment fragment = pagerAdapter.getCachedFragment(i);
				if (fragment != null) {
					pagerAdapter.destroyItem(pager, i, fragment);
				}
			}
		}
	}

	public void selectDate(int date, boolean isBack) {
		int targetPosition;
		// The chosen date is anchored three positions away in the direction isBack gives, and the
		// pager then scrolls there. From position 500 with isBack true, the date is set at 497 and
		// the pager moves back three pages.
		if (isBack)
			targetPosition = pagerAdapter.getCurrentPosition() - 3;
		else
			targetPosition = pagerAdapter.getCurrentPosition() + 3;
		pagerAdapter.setBaseDate(String.valueOf(date), targetPosition);
		pager.setCurrentItem(targetPosition, true);
		Tracker tracker = ((AhorroApplication) getActivity().getApplication()).getTracker();
		String dateString = String.valueOf(date);
		// Turns a yyyyMMdd value into yyyy/MM/dd for the event label. Fewer than six digits make
		// substring throw.
		dateString = dateString.substring(0, 4) + "/" + dateString.substring(4, 6) + "/" + dateString.substring(6, dateString.length());
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory("Review")
				.setAction("Review Date")
				.setLabel(dateString)
				.build());
	}

	public void openRecordDetail(ContentValues values) {
		Intent detailIntent = new Intent(getActivity(), RecordDetail.class);
		// RecordDetail receives the record values and the "expense" type. Request code 2 refreshes
		// the budget and pages on RESULT_OK.
		detailIntent.putExtra("record", values);
		detailIntent.putExtra("recordType", "expense");
		startActivityForResult(detailIntent, 2);
	}

	/**
	 * strDate is yyyyMMdd. The method fills the budget text, the remaining text and the
	 * percentage, sets the pig's Y scale, and positions the slash.
	 */
	public void refreshBudget(String strDate) {
		double totalAmount = database.sumAmountInPeriod("expense", strDate);
		// A budget of 10000 is used when none is stored.
		int budgetAmount = preferences.getInt("budgetAmount", 10000);
		totalAmountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize);
		remainAmountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, baseTextSize);
		// The budget total is shown without its currency symbol, while the remaining amount below
		// keeps it.
		totalAmountText.setText(numberFormat.format(budgetAmount).replace(numberFormat.getCurrency().getSymbol(), ""));
		Rect totalTextSize = measureTextBounds(totalAmountText);
		Rect totalLabelSize = measureTextBounds(totalLabelText);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)slashText.getLayoutParams();
		// Places the slash left of whichever is wider in pixels, the budget amount or its label.
		// addRule replaces the previous LEFT_OF anchor, so repeated refreshes keep a single rule.
		if (totalTextSize.width() < totalLabelSize.width()) {
			layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.text_budget_totallabel);
			slashText.setLayoutParams(layoutParams);
		} else {
			layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.text_budget_totalamount);
			slashText.setLayoutParams(layoutParams);
		}
		// Over budget: spending 12500 against 10000 shows the remaining amount as "-" followed by
		// 2500 formatted, with 0% and an empty pig.
		if (totalAmount > budgetAmount) {
			remainAmountText.setText("-" + numberFormat.format(Math.abs(budgetAmount - totalAmount)));
			percentText.setText("0%");
			pigView.setScaleY(0);
		} else {
			remainAmountText.setText(numberFormat.format(Math.abs(budgetAmount - totalAmount)));
			// A zero budget with spending of zero or less shows 0% instead of dividing by zero.
			if (budgetAmount != 0) {
				// Remaining times 100 over the budget, truncated by the int cast. Budget 10000 and
				// spending 3333.33 leave 6666.67, which gives 66%, and the pig scales to 0.66.
				int percentValue = (int) ((Math.abs(budgetAmount - totalAmount) * 100) / budgetAmount);
				percentText.setText(String.valueOf(percentValue + "%"));
				pigView.setScaleY(percentValue/100.0f);
			} else {
				percentText.setText("0%");
				pigView.setScaleY(0);
			}
		}
	}

	/**
	 * Read only in onDestroy, where true removes the pages around the current position.
	 */
	public void setDetachPages(boolean state) {
		detachPages = state;
	}

	/**
	 * budgetUpdate refreshes the panel and its visibility, first reapplying the stored currency
	 * when currencyUpdate is also set. currencyUpdate also sets the stored currency on the
	 * previous, current and next cached pages and reloads them.
	 */
	public void applySettings(boolean budgetUpdate, boolean currencyUpdate) {
		if (budgetUpdate) {
			if (currencyUpdate) {
				numberFormat.setCurrency(Currency.getInstance(preferences.getString("currencyCode", "TWD")));
				numberFormat.setMaximumFractionDigits(2);
				numberFormat.setMinimumFractionDigits(0);
			}
			refreshBudget(pagerAdapter.getCurrentDate().replace("-", ""));
			if (!preferences.getBoolean("budgetShow", true)) {
				budgetView.setVisibility(View.GONE);
			} else {
				budgetView.setVisibility(View.VISIBLE);
			}
		}
		if (currencyUpdate) {
			// i takes the values -1, 0 and 1, so the current page and its two neighbours are
			// updated.
			for (int i=-1;i<2;i++) {
				ExpenseDayFragment expenseFragment = pagerAdapter.getCachedFragment(pagerAdapter.getCurrentPosition() + i);
				if (expenseFragment != null) {
					expenseFragment.setCurrency(preferences.getString("currencyCode", "TWD"));
					expenseFragment.reloadRecords();
				}
			}
		}
	}
	/**
	 * Both arguments are yyyyMMdd integers. Returns true when date lies within the start and end
	 * dates, inclusive, of periodDate's period.
	 */
	public boolean isDateInRange(int periodDate, int date) {
		// Index 0 and index 1 of the result are taken as the start and end dates. Their dashes are
		// removed so they compare as yyyyMMdd integers.
		String[] dateRange = database.getPeriodDates(periodDate, 0);
		int startDate = Integer.valueOf(dateRange[0].replace("-", ""));
		int endDate = Integer.valueOf(dateRange[1].replace("-", ""));
		if ((date <= endDate) && (date >= startDate))
			return true;
		return false;
	}
	/**
	 * Reloads only the neighbours of the current page that the adapter has cached. Callers that
	 * also need the current page reload it themselves.
	 */
	public void refreshAdjacentPages() {
		ExpenseDayFragment expenseFragment = pagerAdapter.getCachedFragment(pagerAdapter.getCurrentPosition() - 1);
		if (expenseFragment != null)
			expenseFragment.reloadRecords();
		expenseFragment = pagerAdapter.getCachedFragment(pagerAdapter.getCurrentPosition() + 1);
		if (expenseFragment != null)
			expenseFragment.reloadRecords();
	}
}
