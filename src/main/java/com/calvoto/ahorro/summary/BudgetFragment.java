package com.calvoto.ahorro.summary;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvoto.ahorro.AhorroApplication;
import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.DateRangeDialog;
import com.calvoto.ahorro.customview.DateRangeListener;
import com.calvoto.ahorro.customview.SummaryBarChart;
import com.calvoto.ahorro.customview.TypefaceCache;
import com.calvoto.db.FinanceDataManager;
import com.google.android.gms.analytics.Tracker;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class BudgetFragment extends Fragment implements
		DateRangeListener {

	TextView dateLabel, resultLabel, incomeLabel, budgetLabel, expenseLabel;
	private TextView titleLabel;
	ImageView pigImage;
	RelativeLayout pigGroup;
	private Animator flipFromAnimator;
	Animator flipToAnimator;
	SummaryBarChart barChart;
	SharedPreferences prefs;
	NumberFormat currencyFormat;
	Button[] rangeButtons = null;
	FinanceDataManager dataHelper = null;
	private SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd");
	String todayString = "";
	private String[] rangeTitles;
	/**
	 * 0 means a custom range from the picker; 1, 2 and 3 are one month, six months and a year, and
	 * also index rangeButtons.
	 */
	int selectedRange = 1;
	/**
	 * 0 while the pig is in, or ready for, the flip-from phase; 1 while flip-to runs after it.
	 */
	int animState = 0;
	private int startDay = 1;
	/**
	 * Months the current range covers; the range tasks multiply the monthly budget by it.
	 */
	int monthSpan = 1;
	/**
	 * amounts holds income at [0], budget at [1] and expense at [2].
	 */
	double[] amounts = new double[3];

	// Whether the flip animation has been started
	private boolean animationStarted = false;
	// Asynchronous task to allow to load and draw amounts without blocking
	// the user interface
	private AsyncTask loadTask = new BudgetLoadTask(this);

	private Animator.AnimatorListener animatorListener = new PigAnimatorListener(this);

	private View.OnClickListener rangeClickListener = new RangeButtonClickListener(this);

	/**
	 * Expects dates as "yyyy-MM-dd". If the range starts on day 1, the end is shown as the
	 * following month. E.g. Y-03-01 to Y-03-31 gives "Y/03 ~ Y/04", and an end in month 12 rolls
	 * to "(Y+1)/01".
	 */
	public String formatRange(String[] range) {
		String newRange;
		if (Integer.valueOf(range[0].substring(8)) == 1) {
			// Start at beginning of the month
			int month = Integer.valueOf(range[1].substring(5, 7));
			if (month == 12) {
				newRange = range[0].substring(0, 7) + " ~ "
						+ String.valueOf(Integer.valueOf(range[1].substring(0, 4)) + 1)
						+ "/01";
			} else if (month < 9) {
				newRange = range[0].substring(0, 7) + " ~ "
						+ range[1].substring(0, 5) + "0"
						+ String.valueOf(month + 1);
			} else {
				newRange = range[0].substring(0, 7) + " ~ "
						+ range[1].substring(0, 5)
						+ String.valueOf(month + 1);
			}
		} else {
			newRange = range[0].substring(0, 7) + " ~ "
					+ range[1].substring(0, 7);
		}
		return newRange.replace("-", "/");
	}

	/**
	 * Cancels whichever flip is running, resetting the pig's scale and alpha through the listener,
	 * then always restarts from flip-from.
	 */
	public void startAnimation() {
		animationStarted = true;
		// Need to start the animation
		barChart.startAnimation();
		if (animState == 0) {
			flipFromAnimator.cancel();
		} else {
			flipToAnimator.cancel();
		}
		flipFromAnimator.start();
	}

	@Override
	public void onDateRangeSelected(String range) {
		// Check if user changed the range chosen in the range button
		if (selectedRange != 0 && rangeButtons != null) {
			// A picked range replaces any preset, so the highlight moves to button 0.
			rangeButtons[selectedRange]
					.setBackgroundResource(R.color.general_background_normal);
			rangeButtons[0].setBackgroundResource(R.color.general_background_tap);
			selectedRange = 0;
		}

		if (range.equals(dateLabel.getText().toString())) {
			// Same as before, don't need to update
			return;
		}

		Tracker tracker = ((AhorroApplication) getActivity()
				.getApplication()).getTracker();
		tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				.setCategory("Summary")
				.setAction("Budget")
				.setLabel(range)
				.build());

		dateLabel.setText(range);

		stopAnimation(false);
		String[] fullRange = new String[2];
		Calendar calendar = Calendar.getInstance();
		int yearMonth = Integer.valueOf(range.substring(0, 7).replace(
				"/", ""));
		// The start date is startDay of the first month, clamped to that month's last day; e.g.
		// startDay 31 in a 30-day month uses day 30.
		calendar.set(yearMonth / 100, (yearMonth % 100) - 1, 1);
		if (calendar.getActualMaximum(Calendar.DATE) < startDay) {
			calendar.set(Calendar.DATE,
					calendar.getActualMaximum(Calendar.DATE));
		} else {
			calendar.set(Calendar.DATE, startDay);
		}

		fullRange[0] = sdfInput.format(calendar.getTime());
		yearMonth = Integer.valueOf(range.substring(
				range.length() - 7).replace("/", ""));
		calendar.set(yearMonth / 100, (yearMonth % 100) - 1, 1);
		if (calendar.getActualMaximum(Calendar.DATE) < startDay) {
			calendar.set(Calendar.DATE,
					calendar.getActualMaximum(Calendar.DATE));
		} else {
			calendar.set(Calendar.DATE, startDay);
		}
		// The end month is exclusive: its period start minus one day. E.g. startDay 1, label end
		// 04 gives the last day of month 03.
		calendar.add(Calendar.DATE, -1);
		fullRange[1] = sdfInput.format(calendar.getTime());
		// Counts months between label start and end. Start 11, end 02 of the next year: (1 - 1) *
		// 12 + (2 + 12 - 11) = 3. Start 03, end 04 of the same year: 1.
		if (yearMonth % 100 <= Integer.valueOf(range.substring(0, 7)
				.replace("/", "")) % 100) {
			monthSpan = (yearMonth / 100
					- Integer.valueOf(range.substring(0, 7).replace(
							"/", "")) / 100 - 1)
					* 12
					+ (yearMonth % 100 + 12 - (Integer
							.valueOf(range.substring(0, 7).replace(
									"/", "")) % 100));
		} else {
			monthSpan = (yearMonth - Integer.valueOf(range.substring(0, 7)
					.replace("/", "")))
					/ 100
					* 12
					+ (yearMonth - Integer.valueOf(range.substring(0, 7)
							.replace("/", ""))) % 100;
		}
		new TotalsLoadTask(this).execute(fullRange);
	}

	/**
	 * With false the last result stays on screen while new data loads; true also resets the pig to
	 * gray and the result to 0.
	 */
	public void stopAnimation(boolean stopReset) {
		animationStarted = false;
		barChart.reset();
		flipFromAnimator.cancel();
		if (stopReset) {
			pigImage.setImageResource(R.drawable.summary_pig_gray);
			resultLabel.setText("0");
			resultLabel.setTextColor(getActivity().getResources().getColor(
					R.color.summary_text));
		}
	}

	public void showRangePicker() {
		DateRangeDialog dialog = new DateRangeDialog(getActivity(), dateLabel
				.getText().toString(), true);
		dialog.setDateRangeListener(this);
		dialog.setCancelable(true);
		dialog.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Transparent window background
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataHelper = new FinanceDataManager(this.getActivity());
		prefs = getActivity().getSharedPreferences("userInfo.pref",
				Context.MODE_PRIVATE);
		rangeTitles = getActivity().getResources().getStringArray(
				R.array.rangeButtonTitles);
		startDay = prefs.getInt("budgetStartDate", 1);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent,
			Bundle savedInstance) {
		// Today as yyyyMMdd, parsed as an int for getPeriodDates; the range buttons reuse it.
		todayString = new SimpleDateFormat("yyyyMMdd").format(new Date());

		// Date range of the current month period
		String[] range = dataHelper.getPeriodDates(
				Integer.valueOf(todayString), 0);

		currencyFormat = NumberFormat.getCurrencyInstance();
		// Uses TWD when no currency is stored, with at most two fraction digits and trailing zeros
		// dropped.
		currencyFormat.setCurrency(Currency.getInstance(prefs.getString(
				"currencyCode", "TWD")));
		currencyFormat.setMaximumFractionDigits(2);
		currencyFormat.setMinimumFractionDigits(0);

		View view = layoutInflater.inflate(R.layout.summary_budget_fragment,
				parent, false);
		dateLabel = (TextView) view.findViewById(R.id.label_date);
		resultLabel = (TextView) view.findViewById(R.id.label_result);
		pigImage = (ImageView) view.findViewById(R.id.img_pig);
		pigGroup = (RelativeLayout) view.findViewById(R.id.pig_group);
		barChart = (SummaryBarChart) view.findViewById(R.id.bar_chart);
		incomeLabel = (TextView) view.findViewById(R.id.amount_income);
		budgetLabel = (TextView) view.findViewById(R.id.amount_budget);
		expenseLabel = (TextView) view.findViewById(R.id.amount_expense);
		titleLabel = (TextView) view.findViewById(R.id.label_title);
		ViewGroup labelGroup = (ViewGroup) view.findViewById(R.id.content_bar);
		dateLabel.setTypeface(TypefaceCache.loadTypeface(getActivity(),
				"AGENCYB.TTF"));
		resultLabel.setTypeface(TypefaceCache.loadTypeface(getActivity(),
				"AGENCYB.TTF"));
		incomeLabel.setTypeface(TypefaceCache.loadTypeface(getActivity(),
				"msyh.ttf"));
		budgetLabel.setTypeface(TypefaceCache.loadTypeface(getActivity(),
				"msyh.ttf"));
		expenseLabel.setTypeface(TypefaceCache.loadTypeface(getActivity(),
				"msyh.ttf"));
		titleLabel.setTypeface(TypefaceCache.loadTypeface(getActivity(),
				"msyh.ttf"));

		// Update the range label
		dateLabel.setText(formatRange(range));

		// Add typeface to all the income, budget and expense labels on the
		// left
		for (int i = 0; i < labelGroup.getChildCount(); i++) {
			((TextView) labelGroup.getChildAt(i)).setTypeface(TypefaceCache
					.loadTypeface(getActivity(), "msyh.ttf"));
		}

		// Only above 240 dpi is there room for the preset buttons. Otherwise tapping the date
		// label acts as button 0 and opens the picker.
		if (getActivity().getResources().getDisplayMetrics().densityDpi > 240) {
			// XHDPI and above, show the selection buttons
			ViewGroup buttonGroup = (ViewGroup) view
					.findViewById(R.id.button_bar);
			float textSize = Locale.getDefault().toString()
					.startsWith("zh") ? 17 : 15;

			// Add onClickListener to range buttons
			rangeButtons = new Button[4];
			for (int i = 0; i < buttonGroup.getChildCount(); i++) {
				rangeButtons[i] = (Button) buttonGroup.getChildAt(i);
				rangeButtons[i].setText(rangeTitles[i]);
				rangeButtons[i].setTypeface(TypefaceCache.loadTypeface(
						getActivity(), "msyh.ttf"));
				rangeButtons[i].setOnClickListener(rangeClickListener);
				rangeButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						textSize);
				if (selectedRange == i) {
					rangeButtons[i]
							.setBackgroundResource(R.color.general_background_tap);
				}
			}
		} else {
			view.findViewById(R.id.button_bar)
					.setVisibility(View.GONE);
			view.findViewById(R.id.button_dividerline).setVisibility(
					View.GONE);
			dateLabel.setTag(String.valueOf(0));
			dateLabel.setOnClickListener(rangeClickListener);
		}

		flipFromAnimator = AnimatorInflater.loadAnimator(getActivity(),
				R.animator.flip_from);
		flipToAnimator = AnimatorInflater.loadAnimator(getActivity(),
				R.animator.flip_to);
		flipFromAnimator.setTarget(pigGroup);
		flipToAnimator.setTarget(pigGroup);
		flipToAnimator.setInterpolator(new LinearInterpolator());

		flipFromAnimator.addListener(animatorListener);
		flipToAnimator.addListener(animatorListener);

		// Now execute this task at last
		loadTask.execute(range);

		return view;
	}

	@Override
	public void onDestroy() {
		if (dataHelper != null) {
			dataHelper.close();
		}
		dataHelper = null;
		prefs = null;
		currencyFormat = null;
		sdfInput = null;
		flipFromAnimator = null;
		flipToAnimator = null;
		barChart = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops a pending load so its result is not applied after the views are released.
		if (!loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
		dateLabel = null;
		resultLabel = null;
		incomeLabel = null;
		budgetLabel = null;
		expenseLabel = null;
		titleLabel = null;
		pigImage = null;
		pigGroup = null;
		rangeButtons = null;
	}
}
