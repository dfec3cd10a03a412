/*
 * Each test opens a FinanceDataManager in open and closes it in close. The helpers find seeded
 * category ids by list position and insert expense records. summary flattens ratio rows into "name
 * amount ratio;" text, so one assertEquals checks names, sums, ratios and order at once. The
 * period test changes the budgetStartDate preference between calls.
 */
package com.calvoto.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The summary screen's queries: category ratios and their order, and the budget periods. */
@RunWith(RobolectricTestRunner.class)
public class SummaryQueriesTest {

	private Context context;
	private FinanceDataManager data;

	@Before
	public void open() {
		context = RuntimeEnvironment.getApplication();
		data = new FinanceDataManager(context);
	}

	@After
	public void close() {
		data.close();
	}

	private int category(String behavior, int order) {
		return ((ContentValues) data.getCategories(behavior).get(order)).getAsInteger("_id");
	}

	private void expense(double amount, String date, int account, int category) {
		ContentValues record = new ContentValues();
		record.put("amount", amount);
		record.put("date", date);
		record.put("account_id", account);
		record.put("category_id", category);
		assertTrue(data.insertRecord("expense", record));
	}

	private static String summary(ArrayList ratios) {
		StringBuilder text = new StringBuilder();
		for (Object row : ratios) {
			ContentValues cv = (ContentValues) row;
			text.append(cv.getAsString("name")).append(' ').append(cv.getAsDouble("amount"))
					.append(' ').append(cv.getAsInteger("ratio")).append(';');
		}
		return text.toString();
	}

	@Test
	public void ratiosSortLargestFirstInTenthsOfAPercentWithinRangeAndAccount() {
		data.addAccount("Bank");
		// Assumes the seeded account has id 1 and the added Bank account id 2.
		int cash = 1, bank = 2;
		expense(100, "2026-03-01", cash, category("expense", 0));
		expense(250, "2026-03-31", cash, category("expense", 1));
		expense(100, "2026-03-15", cash, category("expense", 2));
		// The records on 02-28 and 04-01 fall outside March, so category 3 shows in no result.
		expense(50, "2026-02-28", cash, category("expense", 3));
		expense(550, "2026-04-01", cash, category("expense", 3));
		expense(999, "2026-03-10", bank, category("expense", 1));
		// With the Cash filter, March totals 450: 250 × 1000 / 450 = 555.6 gives 555, and 100
		// gives 222.
		String[] march = { "2026-03-01", "2026-03-31" };

		// Both ends of the range count; equal amounts keep the category order; ratios truncate.
		assertEquals("type101 250.0 555;type100 100.0 222;type102 100.0 222;",
				summary(data.getCategoryRatios("expense", march, "Cash")));
		// Across all accounts, 1249 of 1449 gives 1249 × 1000 / 1449 = 861.97, so 861; 100 gives
		// 69.01, so 69.
		assertEquals("type101 1249.0 861;type100 100.0 69;type102 100.0 69;",
				summary(data.getCategoryRatios("expense", march, null)));
		assertEquals("", summary(data.getCategoryRatios("income", march, null)));
	}

	@Test
	public void periodsRunFromTheBudgetStartDayToTheDayBeforeTheNextOne() {
		// Without the preference, periods start on the 1st. A second argument of 0 gives the month
		// holding the date, 1 gives six months and 2 gives twelve, all ending on that month's last
		// day.
		assertArrayEquals(new String[] { "2026-02-01", "2026-02-28" }, data.getPeriodDates(20260215, 0));
		assertArrayEquals(new String[] { "2025-09-01", "2026-02-28" }, data.getPeriodDates(20260215, 1));
		assertArrayEquals(new String[] { "2025-03-01", "2026-02-28" }, data.getPeriodDates(20260215, 2));

		// commit writes synchronously, so the next getPeriodDates call already sees day 25.
		context.getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE).edit()
				.putInt("budgetStartDate", 25).commit();
		// Before the start day the period began last month.
		assertArrayEquals(new String[] { "2026-02-25", "2026-03-24" }, data.getPeriodDates(20260310, 0));
		assertArrayEquals(new String[] { "2026-03-25", "2026-04-24" }, data.getPeriodDates(20260325, 0));
		// 12-25 opens the period that ends 2027-01-24, and 2 reaches twelve months back to
		// 2026-01-25.
		assertArrayEquals(new String[] { "2026-01-25", "2027-01-24" }, data.getPeriodDates(20261225, 2));

		// A start day past the month's end falls on its last day.
		context.getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE).edit()
				.putInt("budgetStartDate", 31).commit();
		// 02-15 is before February's start day, so the period began on 01-31 and ends the day
		// before 02-28.
		assertArrayEquals(new String[] { "2026-01-31", "2026-02-27" }, data.getPeriodDates(20260215, 0));
		// 03-15 is before 03-31, so the period began on February's last day, 02-28.
		assertArrayEquals(new String[] { "2026-02-28", "2026-03-30" }, data.getPeriodDates(20260315, 0));
	}
}
