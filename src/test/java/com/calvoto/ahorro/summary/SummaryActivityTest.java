/*
 * Tests the summary screen's three pager pages (expense, income and budget) against fixed records
 * entered through the data layer before each test. Helpers open the activity and then settle it:
 * they draw frames by hand and run the paused AsyncTasks until none remain, so charts get sized
 * and loads reach the views. Other helpers read what a page shows: list rows rebuilt from the
 * adapter, the pie's drawn texts and arc count from a ShadowCanvas, the budget totals and the pig
 * drawable's resource id. Expected values are worked from the records and from the ranges
 * getPeriodDates returns, so the tests hold whatever today's date is.
 */
package com.calvoto.ahorro.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.DateRangeDialog;
import com.calvoto.ahorro.customview.ItemDetailDialog;
import com.calvoto.ahorro.customview.SelectionDialog;
import com.calvoto.db.FinanceDataManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The summary screen opened as the drawer opens it, on records entered through the data layer:
 * Cash (the default account) and Bank, this month and earlier ones.
 */
@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {

	/**
	 * Cash is the default account; Bank is added in enterRecords and is expected to receive id 2.
	 */
	private static final int CASH = 1, BANK = 2;
	/**
	 * Queued loads wait here until settle() or rowsWhileLoading runs them.
	 */
	private final PausedExecutorService background = new PausedExecutorService();
	private final Context app = RuntimeEnvironment.getApplication();
	private FinanceDataManager data;
	private SummaryActivity activity;

	/**
	 * Gives today moved back by whole months, optionally on day 1, in the yyyy-MM-dd form the
	 * records store. Calendar clamps a day past the target month's end.
	 */
	private static String day(int monthsBack, boolean first) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -monthsBack);
		if (first) {
			c.set(Calendar.DATE, 1);
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private void record(String type, double amount, String date, int account, int order, String descr) {
		ContentValues record = new ContentValues();
		record.put("amount", amount);
		record.put("date", date);
		record.put("account_id", account);
		// The category is picked by its position in getCategories(type), and its "_id" becomes the
		// record's category_id.
		record.put("category_id", ((ContentValues) data.getCategories(type).get(order)).getAsInteger("_id"));
		record.put("descr", descr);
		data.insertRecord(type, record);
	}

	@Before
	public void enterRecords() {
		// AsyncTasks wait here until settle() runs them, after the frame that sizes the charts.
		ShadowPausedAsyncTask.overrideExecutor(background);
		data = new FinanceDataManager(app);
		data.addAccount("Bank");
		String today = day(0, false);
		// This month on Cash: the first category gets 200 + 300 = 500, the second 700 and the
		// third 100, for a total of 1,300. Bank adds 50 to the first category.
		record("expense", 200, day(0, true), CASH, 0, "");
		record("expense", 300, today, CASH, 0, "lunch");
		record("expense", 700, today, CASH, 1, "");
		record("expense", 100, today, CASH, 2, "");
		record("expense", 50, today, BANK, 0, "");
		// Older expenses: 11,000 two months back in the third category, and 900 eight months back
		// in the fourth, which only the widest range reaches.
		record("expense", 11000, day(2, false), CASH, 2, "");
		record("expense", 900, day(8, false), CASH, 3, "");
		// Income on Cash is 600 + 400 = 1,000; Bank's 2,000 shows only when Bank or all accounts
		// are chosen.
		record("income", 2000, today, BANK, 0, "");
		record("income", 600, today, CASH, 1, "");
		record("income", 400, today, CASH, 0, "");
	}

	private void open() {
		// AhorroMain's drawer row 2 starts a plain intent for SummaryActivity (request code 2).
		activity = Robolectric.buildActivity(SummaryActivity.class, new Intent(app, SummaryActivity.class))
				.setup().get();
		settle();
	}

	/**
	 * Runs the queued tasks after a frame, then three seconds of frames. Robolectric draws none
	 * itself, and the charts take their size and the pager its scroll steps from drawing.
	 */
	private void settle() {
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's size from setup(), so the draw covers the whole
		// window.
		Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		root.draw(screen);
		// A task's hand-over can queue another task, so this repeats until nothing is left queued.
		do {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.hasQueuedTasks());
		for (int frame = 0; frame < 60; frame++) {
			// Each step moves the main looper's clock 50 ms before the next draw, so 60 steps let
			// animations and pager scrolls finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			root.draw(screen);
		}
	}

	/** Runs the queued loads but not their hand-over on the main thread; returns the rows the list has meanwhile. */
	private int rowsWhileLoading(View page) {
		background.runAll();
		// The count is taken before onPostExecute runs, so the tests can check that the list keeps
		// its old rows during a load.
		return ((ListView) page.findViewById(R.id.data_list)).getAdapter().getCount();
	}

	private View page(int position) {
		return ((SummaryPagerAdapter) activity.pager.getAdapter()).getCachedFragment(position).getView();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String rows(View page) {
		ListView list = (ListView) page.findViewById(R.id.data_list);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Asking the adapter with no convertView builds every row, including rows that are not
			// laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			rows.append(text(row, R.id.label_order)).append(' ').append(text(row, R.id.category_name))
					.append(' ').append(text(row, R.id.label_ratio)).append(' ')
					.append(text(row, R.id.label_amount)).append(';');
		}
		return rows.toString();
	}

	/** What the pie draws: its texts and the number of slices. */
	private static String pie(View page) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888));
		// The pie is drawn on its own 640x640 canvas, independent of the screen's size.
		page.findViewById(R.id.pie_chart).draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		StringBuilder pie = new StringBuilder();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			pie.append(drawn.getDrawnTextEvent(i).text).append(' ');
		}
		// Each drawText call is recorded in order and each arc counts as one slice, which gives
		// for example "Expense 1,300 3 slices".
		return pie.append(drawn.getArcPaintHistoryCount()).append(" slices").toString();
	}

	private static String label(String[] range) {
		return range[0].replace("-", "/") + " ~ " + range[1].replace("-", "/");
	}

	private String[] period(int mode) {
		// Today as a yyyyMMdd integer. Mode 0 is the default range, and modes 1 and 2 match the
		// range buttons tagged "2" and "3".
		return data.getPeriodDates(Integer.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date())), mode);
	}

	@Test
	public void expenseAndIncomePagesListTheMonthByAmountWithPie() {
		open();
		View expense = page(0);
		assertEquals(label(period(0)), text(expense, R.id.label_date));
		assertEquals("Cash", text(expense, R.id.account_name));
		// Only Cash counts here: 700, 500 and 100 of 1,300. The ratios keep two significant digits
		// and are cut rather than rounded, so 700/1300 = 53.8 shows as 53 and 100/1300 = 7.69 as
		// 7.6.
		assertEquals("1. Breakfast 53% NT$700;2. Food 38% NT$500;3. Drinks 7.6% NT$100;", rows(expense));
		assertEquals("Expense 1,300 3 slices", pie(expense));

		// The arrow moves the pager, and settle() lets the scroll finish.
		activity.findViewById(R.id.arrow_right).performClick();
		settle();
		assertEquals(1, activity.currentPage);
		// Cash income only: 600 and 400 of 1,000.
		assertEquals("1. Bonus 60% NT$600;2. Salary 40% NT$400;", rows(page(1)));
		assertEquals("Income 1,000 2 slices", pie(page(1)));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void rangeButtonsReloadLabelListAndPie() {
		open();
		View expense = page(0);
		ViewGroup buttons = (ViewGroup) expense.findViewById(R.id.button_bar);
		assertEquals(View.VISIBLE, buttons.getVisibility());

		buttons.findViewWithTag("2").performClick();
		// Still the 3 rows of the previous range, because the new load has not been handed over.
		assertEquals(3, rowsWhileLoading(expense));
		settle();
		assertEquals(label(period(1)), text(expense, R.id.label_date));
		// The range now reaches two months back: the third category totals 100 + 11,000 = 11,100
		// of 12,300, which is 90.2 shown as 90.
		assertEquals("1. Drinks 90% NT$11,100;2. Breakfast 5.6% NT$700;3. Food 4.0% NT$500;", rows(expense));
		assertEquals("Expense 12,300 3 slices", pie(expense));

		buttons.findViewWithTag("3").performClick();
		settle();
		assertEquals(label(period(2)), text(expense, R.id.label_date));
		// The widest range adds the 900: the total is 13,200, so 11,100 gives 84.09 shown as 84,
		// and 500 gives 3.78 shown as 3.7.
		assertEquals("1. Drinks 84% NT$11,100;2. Transport 6.8% NT$900;3. Breakfast 5.3% NT$700;4. Food 3.7% NT$500;",
				rows(expense));
	}

	@Test
	public void dateLabelOpensCustomRangeOnLowDensity() {
		open();
		View expense = page(0);
		// At the default density the button bar is gone and the date label opens the custom range
		// dialog instead.
		assertEquals(View.GONE, expense.findViewById(R.id.button_bar).getVisibility());

		expense.findViewById(R.id.label_date).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DateRangeDialog);
		DatePicker picker = (DatePicker) dialog.findViewById(R.id.datePicker);
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), picker.getYear()); // it opens on today
		// btn_from points the picker at the range's start; the end stays where the dialog opened.
		dialog.findViewById(R.id.btn_from).performClick();
		Calendar from = Calendar.getInstance();
		from.add(Calendar.MONTH, -3);
		picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), 1);
		dialog.findViewById(R.id.dialog_confirm).performClick();
		assertEquals(3, rowsWhileLoading(expense));
		settle();

		// The start becomes day 1 three months back, and the end is still the end of the current
		// period.
		assertEquals(label(new String[] { day(3, true), period(0)[1] }), text(expense, R.id.label_date));
		// That range takes in the 11,000 from two months back but not the 900 from eight months
		// back, so the rows match the six-month button.
		assertEquals("1. Drinks 90% NT$11,100;2. Breakfast 5.6% NT$700;3. Food 4.0% NT$500;", rows(expense));
	}

	@Test
	public void accountButtonFiltersBothPages() {
		open();
		activity.accountButton.performClick();
		settle();
		SelectionDialog dialog = (SelectionDialog) ShadowDialog.getLatestDialog();
		ListView accounts = (ListView) dialog.findViewById(R.id.selection_list);
		assertEquals("All accounts", text(accounts.getChildAt(0), R.id.item_name));
		// Row 0 is "All accounts" and row 1 is Cash, which is marked as the current choice; Bank
		// follows at row 2.
		assertEquals(View.VISIBLE, accounts.getChildAt(1).findViewById(R.id.item_selected).getVisibility());
		assertEquals("Bank", text(accounts.getChildAt(2), R.id.item_name));

		// Choosing an account reloads both pages, and the expense list keeps its 3 old rows until
		// the hand-over.
		accounts.performItemClick(accounts.getChildAt(2), 2, 2);
		assertEquals(3, rowsWhileLoading(page(0)));
		settle();
		assertEquals("Bank", text(page(0), R.id.account_name));
		assertEquals("1. Food 100% NT$50;", rows(page(0)));
		assertEquals("Bank", text(page(1), R.id.account_name));
		assertEquals("1. Salary 100% NT$2,000;", rows(page(1)));

		activity.accountButton.performClick();
		settle();
		accounts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selection_list);
		accounts.performItemClick(accounts.getChildAt(0), 0, 0);
		settle();
		assertEquals("All accounts", text(page(0), R.id.account_name));
		// With all accounts the first category totals 500 + 50 = 550 of 1,350: 700/1350 = 51.8
		// shows as 51, and 100/1350 = 7.40 as 7.4.
		assertEquals("1. Breakfast 51% NT$700;2. Food 40% NT$550;3. Drinks 7.4% NT$100;", rows(page(0)));
	}

	@Test
	public void categoryRowOpensItsRecordsInRange() {
		open();
		((ListView) page(0).findViewById(R.id.data_list)).getChildAt(1).performClick();
		settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ItemDetailDialog);
		assertEquals("Food", ((TextView) dialog.findViewById(R.id.category_name)).getText());

		ListView records = (ListView) dialog.findViewById(R.id.data_list);
		// Only Cash's two records in that category appear; Bank's 50 is left out under the Cash
		// filter.
		assertEquals(2, records.getChildCount());
		View first = records.getChildAt(0), second = records.getChildAt(1);
		assertEquals(day(0, true).replace("-", "/") + " Cash NT$200",
				text(first, R.id.item_date) + " " + text(first, R.id.item_account) + " " + text(first, R.id.item_amount));
		assertEquals(day(0, false).replace("-", "/") + " Cash NT$300",
				text(second, R.id.item_date) + " " + text(second, R.id.item_account) + " " + text(second, R.id.item_amount));
		// Only the record with a description shows its info icon.
		assertEquals(View.GONE, first.findViewById(R.id.item_info).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.item_info).getVisibility());
	}

	private BudgetFragment openBudgetPage() {
		open();
		activity.findViewById(R.id.arrow_right).performClick();
		settle();
		activity.findViewById(R.id.arrow_right).performClick();
		settle();
		assertEquals(2, activity.currentPage);
		// The right arrow hides on the last page.
		assertEquals(View.GONE, activity.findViewById(R.id.arrow_right).getVisibility());
		return (BudgetFragment) ((SummaryPagerAdapter) activity.pager.getAdapter()).getCachedFragment(2);
	}

	private static String totals(View budget) {
		return text(budget, R.id.amount_income) + " " + text(budget, R.id.amount_budget) + " "
				+ text(budget, R.id.amount_expense) + " " + text(budget, R.id.label_result);
	}

	private static int pig(View budget) {
		// The pig image is identified by the resource the drawable was created from.
		return shadowOf(((ImageView) budget.findViewById(R.id.img_pig)).getDrawable()).getCreatedFromResId();
	}

	/** Each range label on one line, in buttons of one height. */
	private static void rangeButtonsFit(View page) {
		ViewGroup bar = (ViewGroup) page.findViewById(R.id.button_bar);
		for (int i = 0; i < bar.getChildCount(); i++) {
			TextView button = (TextView) bar.getChildAt(i);
			assertEquals(button.getText() + " on one line", 1, button.getLineCount());
			// Every button must be as tall as the first, so none is pushed taller by wrapped text.
			assertEquals(bar.getChildAt(0).getHeight(), button.getHeight());
		}
	}

	@Test
	@Config(qualifiers = "xhdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void budgetPageComparesBudgetTimesMonthsWithExpense() {
		// The budget is 2,000 per month.
		app.getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE).edit().putInt("budgetAmount", 2000).commit();
		BudgetFragment budget = openBudgetPage();
		View view = budget.getView();
		rangeButtonsFit(view);
		rangeButtonsFit(page(1));
		// All three bar rows are on the 320x470dp screen.
		Rect shown = new Rect();
		assertTrue(budget.barChart.getGlobalVisibleRect(shown));
		// A visible height equal to the full height means no bar row is clipped.
		assertEquals(budget.barChart.getHeight(), shown.height());
		// The chart keeps the width of its first draw, which scales the bars, when the amounts change.
		int chartWidth = budget.barChart.getWidth();
		assertEquals(budget.formatRange(period(0)), text(view, R.id.label_date));
		// Income of all accounts is 600 + 400 + 2,000 = 3,000. The budget covers one month at
		// 2,000, and the expense is 1,300 + 50 = 1,350. The result is the budget minus the
		// expense, +650, which picks the income pig.
		assertEquals("NT$3,000 NT$2,000 NT$1,350 +650", totals(view));
		assertEquals(R.drawable.summary_pig_income, pig(view));

		view.findViewById(R.id.button_bar).findViewWithTag("2").performClick();
		settle();
		assertEquals(budget.formatRange(period(1)), text(view, R.id.label_date));
		// The budget is now 12,000, which is six months at 2,000. The expense grows by 11,000 to
		// 12,350, so the result is -350 and the expense pig shows.
		assertEquals("NT$3,000 NT$12,000 NT$12,350 -350", totals(view));
		assertEquals(chartWidth, budget.barChart.getWidth());
		assertEquals(R.drawable.summary_pig_expense, pig(view));
	}

	@Test
	public void customMonthsStartOnTheBudgetDayAndMultiplyTheBudget() {
		app.getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE).edit()
				.putInt("budgetAmount", 100).putInt("budgetStartDate", 25).commit();
		// Each 999 lies one day outside the chosen range, one before it and one after it; the 120
		// and 180 fall inside, and so does the income of 75.
		record("expense", 999, "2015-11-24", CASH, 0, "");
		record("expense", 120, "2015-11-25", CASH, 0, "");
		record("expense", 180, "2016-02-24", BANK, 1, "");
		record("expense", 999, "2016-02-25", CASH, 0, "");
		record("income", 75, "2016-01-10", CASH, 0, "");
		View view = openBudgetPage().getView();
		// The setup's records alone exceed the budget of 100 in the current range.
		assertEquals(R.drawable.summary_pig_expense, pig(view));

		// Low density: the label opens the range dialog in months.
		view.findViewById(R.id.label_date).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		DatePicker picker = (DatePicker) dialog.findViewById(R.id.datePicker);
		dialog.findViewById(R.id.btn_from).performClick();
		picker.updateDate(2015, Calendar.NOVEMBER, 1);
		dialog.findViewById(R.id.btn_to).performClick();
		// The picker chooses whole months; the budget day then fixes the exact start and end.
		picker.updateDate(2016, Calendar.FEBRUARY, 1);
		dialog.findViewById(R.id.dialog_confirm).performClick();
		settle();

		// Three months, 2015-11-25 to 2016-02-24: budget 300 equals the expense.
		assertEquals("2015/11 ~ 2016/02", text(view, R.id.label_date));
		assertEquals("NT$75 NT$300 NT$300 0", totals(view));
		// A zero result shows the gray pig.
		assertEquals(R.drawable.summary_pig_gray, pig(view));
	}

	@Test
	public void budgetLabelShowsAPeriodFromDayOneUpToTheNextMonth() {
		// The fragment is never attached; formatRange needs no view.
		BudgetFragment budget = new BudgetFragment();
		assertEquals("2026/12 ~ 2027/01", budget.formatRange(new String[] { "2026-12-01", "2026-12-31" }));
		assertEquals("2026/08 ~ 2026/09", budget.formatRange(new String[] { "2026-08-01", "2026-08-31" }));
		assertEquals("2026/03 ~ 2026/10", budget.formatRange(new String[] { "2026-03-01", "2026-09-30" }));
		// Each case agrees with the start's month followed by the month of the day after the end:
		// a range ending on a month's last day shows the next month, and one ending on the 24th
		// shows its own month.
		assertEquals("2026/02 ~ 2026/03", budget.formatRange(new String[] { "2026-02-25", "2026-03-24" }));
	}
}
