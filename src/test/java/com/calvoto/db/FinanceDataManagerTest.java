/*
 * Opens a fresh database and checks its seed: one account named by the Cash string, and one
 * category per entry of each behavior's icon array. Then checks that sumAmountByDate adds up only
 * one day's expense records.
 */
package com.calvoto.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.calvoto.ahorro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FinanceDataManagerTest {

	@Test
	public void freshDatabaseIsSeededAndSumsADay() {
		Context context = RuntimeEnvironment.getApplication();
		FinanceDataManager data = new FinanceDataManager(context);

		assertArrayEquals(new String[] { context.getString(R.string.Cash) }, data.getAccountNames());
		int expenseIcons = context.getResources().getStringArray(R.array.icon_expense).length;
		assertEquals(expenseIcons, data.getCategories("expense").size());
		assertEquals(context.getResources().getStringArray(R.array.icon_income).length,
				data.getCategories("income").size());

		ContentValues record = new ContentValues();
		record.put("amount", 120.5);
		record.put("date", "2026-12-15");
		record.put("account_id", 1);
		record.put("category_id", 1);
		assertTrue(data.insertRecord("expense", record));
		// The same values are reused, so only the amount changes and this record also falls on
		// 12-15.
		record.put("amount", 30);
		assertTrue(data.insertRecord("expense", record));
		record.put("date", "2026-12-16");
		assertTrue(data.insertRecord("expense", record));

		// 120.5 + 30 = 150.5; the 12-16 record is left out, and an income table with no rows sums
		// to 0.
		assertEquals(150.5, data.sumAmountByDate("expense", "2026-12-15"), 0.001);
		assertEquals(0, data.sumAmountByDate("income", "2026-12-15"), 0.001);
		data.close();
	}
}
