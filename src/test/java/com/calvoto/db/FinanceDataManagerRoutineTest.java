/*
 * Checks how FinanceDataManager turns routines into expense records. routine stores a routine
 * together with its first record, and generateRoutineRecords adds each due date up to the given
 * day. dates reads one routine's records back in date order, using descr to tell the routines
 * apart. The asserts fix that cycle 1 repeats daily, 2 weekly and 3 monthly.
 */
package com.calvoto.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FinanceDataManagerRoutineTest {
	/**
	 * JUnit builds a new instance for each test method, so each test gets its own manager.
	 */
	private final FinanceDataManager db = new FinanceDataManager(RuntimeEnvironment.getApplication());

	private void routine(String descr, String date, int cycle) {
		ContentValues values = new ContentValues();
		values.put("amount", 10.0);
		values.put("date", date);
		values.put("category_id", 1);
		values.put("account_id", 1);
		values.put("descr", descr);
		// insertRoutine is called before routine_id is put, so only the record inserted next
		// carries the returned id.
		values.put("routine_id", db.insertRoutine("expense", values, cycle));
		db.insertRecord("expense", values);
	}

	private String dates(String descr) {
		StringBuilder dates = new StringBuilder();
		// Sorting on the yyyy-MM-dd text puts the dates in calendar order.
		for (Object row : db.queryRecords("expense", null, "descr=?", new String[] { descr }, null, null, "date", null))
			dates.append(((ContentValues) row).getAsString("date")).append(' ');
		return dates.toString().trim();
	}

	@Test
	public void routinesFillTheDaysUpToTheShownDate() {
		routine("daily", "2026-02-20", 1);
		routine("weekly", "2026-01-01", 2);
		routine("monthly", "2025-12-31", 3);
		assertTrue(db.generateRoutineRecords("expense", "2026-02-27"));
		assertEquals("2026-02-20 2026-02-21 2026-02-22 2026-02-23 2026-02-24 2026-02-25 2026-02-26 2026-02-27", dates("daily"));
		// The dates are seven days apart from 01-01, and 02-26 is the last one not after 02-27.
		assertEquals("2026-01-01 2026-01-08 2026-01-15 2026-01-22 2026-01-29 2026-02-05 2026-02-12 2026-02-19 2026-02-26",
				dates("weekly"));
		assertEquals("2025-12-31 2026-01-31", dates("monthly")); // 02-28 is not due yet

		assertTrue(db.generateRoutineRecords("expense", "2026-02-28"));
		// the due day where the month has it, else the month's last day
		assertEquals("2025-12-31 2026-01-31 2026-02-28", dates("monthly"));
		assertTrue(dates("daily").endsWith("2026-02-27 2026-02-28"));
		assertEquals(9, dates("weekly").split(" ").length);
		assertFalse(db.generateRoutineRecords("expense", "2026-02-28")); // nothing twice
	}

	@Test
	public void aDailyRoutineAcrossTheClockChangeMissesNoDay() {
		// The default zone is JVM-wide, so it is restored in finally even when an assertion fails.
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // clocks go forward on 03-08
		try {
			routine("daily", "2026-03-07", 1);
			assertTrue(db.generateRoutineRecords("expense", "2026-03-09"));
			assertEquals("2026-03-07 2026-03-08 2026-03-09", dates("daily"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
