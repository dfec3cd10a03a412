/*
 * Drives the main screen's day pages through Robolectric, with records and routines written
 * straight into the database before launch or between steps. It uses the shared helpers of
 * AhorroMainTest to launch, swipe, long-press and read titles and amounts. Each test then checks
 * what a day page or the budget panel shows against numbers worked out from the inserted rows. The
 * routine tests call FinanceDataManager directly and read back the dates it generated.
 */
package com.calvoto.ahorro;

import static com.calvoto.ahorro.AhorroMainTest.addRecord;
import static com.calvoto.ahorro.AhorroMainTest.day;
import static com.calvoto.ahorro.AhorroMainTest.launch;
import static com.calvoto.ahorro.AhorroMainTest.longPress;
import static com.calvoto.ahorro.AhorroMainTest.pager;
import static com.calvoto.ahorro.AhorroMainTest.pickFromDrawer;
import static com.calvoto.ahorro.AhorroMainTest.swipe;
import static com.calvoto.ahorro.AhorroMainTest.text;
import static com.calvoto.ahorro.AhorroMainTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calvoto.db.FinanceDataManager;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the main screen's day pages rest on: dates, budget period, routines, delete. */
@RunWith(RobolectricTestRunner.class)
public class DayPagesTest {
	/**
	 * One application context serves as both the preference store and the database owner for every
	 * test in this class.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void pagesCountDaysFromTheBaseDateAcrossMonthAndYearEnds() {
		AhorroMain main = launch(app).get();
		DatePagerAdapter expense = new DatePagerAdapter(main.getFragmentManager());
		// The assertions expect formatDate(1) and formatDate(2) to land one and two days after the
		// base date, so the count steps through the leap day 2028-02-29 before reaching March.
		expense.setBaseDate("20280228", 500);
		assertEquals("2028-02-29", expense.formatDate(1));
		assertEquals("2028-03-01", expense.formatDate(2));
		DatePagerAdapter2 income = new DatePagerAdapter2(main.getFragmentManager());
		income.setBaseDate("20261231", 503);
		// With 503 set as the position of 2026-12-31, position 504 is one day later and so crosses
		// into the next year.
		assertEquals("2027-01-01", income.getItem(504).getArguments().getString("DATE"));
		income.setCurrentPosition(500);
		// Position 500 is three below 503, so the current date is three days before the base date:
		// 2026-12-28.
		assertEquals("2026-12-28", income.getCurrentDate());
	}

	@Test
	public void budgetCountsThePeriodOfTheDayShown() {
		// With the budget period starting on the 25th, a day on or before the 24th belongs to the
		// period that began on the 25th of the month before.
		app.getSharedPreferences("userInfo.pref", 0).edit().putInt("budgetStartDate", 25)
				.putInt("budgetAmount", 1000).commit();
		// The four records sit on both sides of two period starts, so each shown day counts a
		// different pair of amounts.
		addRecord(app, "expense", "2026-11-24", 100, 1);
		addRecord(app, "expense", "2026-11-25", 200, 1);
		addRecord(app, "expense", "2026-12-24", 300, 1);
		addRecord(app, "expense", "2026-12-25", 400, 1);
		AhorroMain main = launch(app).get();
		ExpenseFragment expense = (ExpenseFragment) main.getFragmentManager().findFragmentById(R.id.content_frame);
		View budget = main.findViewById(R.id.budget_view);

		// Jumping to 2026-12-24 puts the page in the period from 11-25 to 12-24, which holds 200 +
		// 300 = 500 of the 1000 budget: 500 left, 50%.
		expense.selectDate(20261224, false);
		// The frames step lets the pager settle on the new page before the title is read.
		AhorroMainTest.frames(main, 600);
		assertEquals("2026/12/24", title(main));
		assertEquals("NT$500", text(budget, R.id.text_budget_remainamount));
		assertEquals("50%", text(budget, R.id.text_budget_percent));
		// The negative swipe moves one page forward to 12-25, which starts a new period holding
		// only 400: 600 left, 60%.
		swipe(main, pager(main), -200);
		assertEquals("2026/12/25", title(main));
		assertEquals("NT$600", text(budget, R.id.text_budget_remainamount));
		assertEquals("60%", text(budget, R.id.text_budget_percent));

		// Lowering the budget to 300 takes effect only once refreshBudget is called for the shown
		// date.
		app.getSharedPreferences("userInfo.pref", 0).edit().putInt("budgetAmount", 300).commit();
		expense.refreshBudget("20261225");
		// 300 - 400 = -100 is overspent, so the percent stays at 0% rather than going negative,
		// and the pig's vertical scale drops to 0.
		assertEquals("-NT$100", text(budget, R.id.text_budget_remainamount));
		assertEquals("0%", text(budget, R.id.text_budget_percent));
		assertEquals(0f, main.findViewById(R.id.view_budget_pig).getScaleY(), 0);
	}

	/**
	 * Inserts a routine worth 10 on account 1 and category 1 that starts on the given date and
	 * repeats with the given cycle. It returns the values it passed in.
	 */
	static ContentValues routine(FinanceDataManager data, String behavior, String date, int cycle) {
		ContentValues values = new ContentValues();
		values.put("amount", 10);
		values.put("date", date);
		values.put("account_id", 1);
		values.put("category_id", 1);
		data.insertRoutine(behavior, values, cycle);
		return values;
	}

	/**
	 * Reads every date of a table in ascending order, so the expected lists can be compared as
	 * strings.
	 */
	static ArrayList<String> dates(FinanceDataManager data, String table) {
		ArrayList<String> dates = new ArrayList<String>();
		for (Object record : data.queryRecords(table, new String[] { "date" }, null, null, null, null, "date", null)) {
			dates.add(((ContentValues) record).getAsString("date"));
		}
		return dates;
	}

	@Test
	public void routinesAddTheirDueRecordsOnce() {
		FinanceDataManager data = new FinanceDataManager(app);
		routine(data, "expense", "2026-12-10", 1);
		// Daily from 12-10, generating up to 12-13 adds 12-11, 12-12 and 12-13 but not the start
		// date itself. A second call over the same range adds nothing and returns false.
		assertTrue(data.generateRoutineRecords("expense", "2026-12-13"));
		assertFalse(data.generateRoutineRecords("expense", "2026-12-13"));
		assertEquals("[2026-12-11, 2026-12-12, 2026-12-13]", dates(data, "expense").toString());

		// Cycle 2 steps a week: from 12-01 the run to 12-20 adds 12-08 and 12-15, and extending it
		// to 12-22 adds only 12-22.
		routine(data, "income", "2026-12-01", 2);
		assertTrue(data.generateRoutineRecords("income", "2026-12-20"));
		assertTrue(data.generateRoutineRecords("income", "2026-12-22"));
		assertEquals("[2026-12-08, 2026-12-15, 2026-12-22]", dates(data, "income").toString());

		data.deleteRecords("income", null, null);
		data.deleteRecords("routine", "behavior=?", new String[] { "income" });
		// Cycle 3 steps a month from the 31st. Nothing falls due by 02-27, so that call returns
		// false. By 04-30 the run adds 02-28, cut to February's last day, then 03-31, back on the
		// 31st, then 04-30.
		routine(data, "income", "2027-01-31", 3);
		assertFalse(data.generateRoutineRecords("income", "2027-02-27"));
		assertTrue(data.generateRoutineRecords("income", "2027-04-30"));
		assertEquals("[2027-02-28, 2027-03-31, 2027-04-30]", dates(data, "income").toString());
		// Deleting the income rows and the income routine leaves the three daily expense records
		// untouched.
		assertEquals(3, dates(data, "expense").size());
		data.close();
	}

	@Test
	public void pageBesideACalendarJumpShowsItsRoutineRecords() {
		FinanceDataManager data = new FinanceDataManager(app);
		// Both routines repeat daily from day(0) at amount 10, so every later day is due for one
		// record of each kind.
		routine(data, "expense", day(0), 1);
		routine(data, "income", day(0), 1);
		data.close();
		// The jump target is day(6) as a yyyyMMdd integer, the form selectDate and onDateChosen
		// take.
		int ahead = Integer.valueOf(day(6).replace("-", ""));
		AhorroMain main = launch(app).get();
		((ExpenseFragment) main.getFragmentManager().findFragmentById(R.id.content_frame)).selectDate(ahead, false);
		AhorroMainTest.frames(main, 600);
		// A positive swipe moves one page back, to day(5). The page next to a calendar jump must
		// still show its generated routine record, 10.
		swipe(main, pager(main), 200);
		assertEquals(day(5).replace("-", "/"), title(main));
		assertEquals("10", text(AhorroMainTest.expensePage(main).getView(), R.id.text_amount));

		// Drawer row 1 switches the content frame to the income fragment, whose date jump is
		// onDateChosen instead of selectDate.
		pickFromDrawer(main, 1);
		((IncomeFragment) main.getFragmentManager().findFragmentById(R.id.content_frame)).onDateChosen(ahead, false);
		AhorroMainTest.frames(main, 600);
		swipe(main, pager(main), 200);
		assertEquals(day(5).replace("-", "/"), title(main));
		// The income pager's page is taken from the adapter's cache at the pager's current
		// position, not looked up by fragment id.
		RecordListFragment page = ((DatePagerAdapter2) pager(main).getAdapter()).getCachedFragment(pager(main).getCurrentItem());
		assertEquals("10", text(page.getView(), R.id.text_amount));
	}

	@Test
	public void deleteRemovesJustThatRecordAndUpdatesTheTotals() {
		// Two identical 500 rows plus a 70 row make the list total 1070, so deleting one duplicate
		// must leave 570 and two rows.
		addRecord(app, "income", day(0), 500, 11);
		addRecord(app, "income", day(0), 500, 11);
		addRecord(app, "income", day(0), 70, 12);
		AhorroMain main = launch(app).get();
		pickFromDrawer(main, 1);
		// Position 500 is used here as today's page in the income pager.
		RecordListFragment page = ((DatePagerAdapter2) pager(main).getAdapter()).getCachedFragment(500);
		ListView list = page.recordList;

		// Long-pressing row 1 after row 0 must hide row 0's delete button again, so only one row
		// offers delete at a time.
		View first = longPress(list, 0);
		View second = longPress(list, 1);
		assertEquals(View.GONE, first.findViewById(R.id.button_delete).getVisibility());
		second.findViewById(R.id.button_delete).performClick();
		// The one-second idle lets the delete finish and the list and total refresh before they
		// are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(2, list.getCount());
		assertEquals("570", text(page.getView(), R.id.text_amount));
		FinanceDataManager data = new FinanceDataManager(app);
		// The stored sum agrees with the page's total, which shows that only the pressed row was
		// removed.
		assertEquals(570, data.sumAmountByDate("income", day(0)), 0.001);
		data.close();

		pickFromDrawer(main, 0);
		// These rows are written after the main screen was built, so refreshFragment and
		// reloadRecords are needed before row 0 exists to be deleted.
		addRecord(app, "expense", day(0), 2000, 1);
		addRecord(app, "expense", day(0), 500, 2);
		main.refreshFragment();
		ExpenseDayFragment expense = AhorroMainTest.expensePage(main);
		expense.reloadRecords();
		shadowOf(Looper.getMainLooper()).idle();
		longPress(expense.recordList, 0).findViewById(R.id.button_delete).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The budget panel's remaining amount must follow the delete without another explicit
		// refresh.
		assertEquals("NT$9,500", text(main.findViewById(R.id.budget_view), R.id.text_budget_remainamount));
	}
}
