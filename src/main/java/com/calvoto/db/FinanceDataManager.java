/*
 * Stores and reads a personal finance SQLite database of expense and income records, recurring
 * routines, accounts and categories, and also keeps the settings file "userInfo.pref". Every
 * method gets its own database from DatabaseHelper, runs its queries and closes it, so no
 * connection is held between calls. Most reads go through queryRecords, which turns each cursor
 * row into a ContentValues in an ArrayList. Budget periods come from getPeriodDates and the
 * "budgetStartDate" setting, and routines write dated copies of themselves into the expense or
 * income table, linked by routine_id. exportBackup writes the settings and the five tables in
 * BACKUP_TABLES as JSON, and restoreBackup reads that same layout back; close() ends use of the
 * object because it drops the preferences.
 */
package com.calvoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceDataManager {

	/**
	 * Tables included in a backup, and the only table names restoreBackup accepts, since a
	 * restored table name is pasted into SQL text.
	 */
	private static final String[] BACKUP_TABLES = { "expense", "income",
			"routine", "account", "category" };

	private DatabaseHelper dbHelper = null;
	/**
	 * Used only to sort the category entries built by getCategoryRatios.
	 */
	private Comparator comparator;
	/**
	 * Read by getPeriodDates, restoreBackup and exportBackup; it is null after close(), so those
	 * methods must not be called after it.
	 */
	private SharedPreferences preferences;

	public FinanceDataManager(Context context) {
		comparator = new AmountComparator(this);
		dbHelper = new DatabaseHelper(context);
		preferences = context.getSharedPreferences("userInfo.pref",
				Context.MODE_PRIVATE);
	}

	/**
	 * Runs one query and copies every row into a new ContentValues; an empty result gives an empty
	 * list, never null, and the database is closed before returning.
	 */
	public ArrayList queryRecords(String tableName, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ArrayList dataList = new ArrayList();
		Cursor c = db.query(tableName, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);

		if (c.moveToFirst()) {
			do {
				ContentValues values = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, values);
				// The row copy may keep amount as text, so amount is read again as a double, which
				// lets the sum methods call getAsDouble without parsing it themselves.
				if (values.containsKey("amount")) {
					DatabaseUtils.cursorDoubleToContentValuesIfPresent(c,
							values, "amount");
				}
				dataList.add(values);
			} while (c.moveToNext());
		}

		c.close();
		db.close();
		return dataList;
	}

	/**
	 * date must hold the first and last day, inclusive, as the strings stored in the date column;
	 * the result is 0 when no rows fall in the range.
	 */
	public double sumAmountInRange(String tableName, String[] date) {
		ArrayList records = queryRecords(tableName, new String[] { "_id",
				"amount", "category_id" }, "date BETWEEN ? AND ?", date, null,
				null, "_id", null);
		double amount = 0;
		for (int i = 0; i < records.size(); i++) {
			amount += ((ContentValues) records.get(i))
					.getAsDouble("amount");
		}
		return amount;
	}

	// date is yyyyMMdd; period 0 spans one month, 1 six months, 2 twelve months
	public String[] getPeriodDates(int date, int period) {
		// Example with budgetStartDate 20 and date 20240315, period 0: month is 2 (zero-based
		// March), and 15 < 20 moves it to 1, so the start is 2024-02-20; month then goes back to
		// 2, day 20 minus one day gives the end 2024-03-19.
		Calendar calendar = Calendar.getInstance();

		// Day of the month on which each budget period begins; 1 when the setting is missing,
		// which makes periods plain calendar months.
		final int startDate = preferences.getInt("budgetStartDate", 1);

		// Splits yyyyMMdd into a year and a zero-based month; a month that drops below 0 here is
		// handled by Calendar's lenient set, which rolls back into the previous year.
		int year = date / 10000;
		int month = date % 10000 / 100 - 1;
		if (period == 1) {
			month -= 5;
		} else if (period == 2) {
			month -= 11;
		}

		// A day before the start day still belongs to the period that began in the previous month.
		if (date % 100 < startDate) {
			month--;
		}
		// The day is set to 1 first so that getActualMaximum measures the target month; a start
		// day of 31 in a 29-day February becomes the 29th.
		calendar.set(year, month, 1);
		if (calendar.getActualMaximum(Calendar.DATE) < startDate) {
			calendar.set(Calendar.DATE,
					calendar.getActualMaximum(Calendar.DATE));
		} else {
			calendar.set(Calendar.DATE, startDate);
		}
		Date firstDay = calendar.getTime();

		if (period == 1) {
			month += 5;
		} else if (period == 2) {
			month += 11;
		}
		// One more month gives the start of the next period, and the day before it is the last day
		// of this one.
		month++;

		calendar.set(year, month, 1);

		if (calendar.getActualMaximum(Calendar.DATE) < startDate) {
			calendar.set(Calendar.DATE,
					calendar.getActualMaximum(Calendar.DATE));
		} else {
			calendar.set(Calendar.DATE, startDate);
		}
		calendar.add(Calendar.DATE, -1);
		Date lastDay = calendar.getTime();

		return new String[] { new SimpleDateFormat("yyyy-MM-dd").format(firstDay),
				new SimpleDateFormat("yyyy-MM-dd").format(lastDay) };
	}

	/**
	 * Gives the index of the account in the list of accounts sorted by _id, the same order
	 * getAccountNames uses, or -1 when no account has that id; for ids 1, 3, 7 the id 3 gives 1.
	 */
	public int getAccountPosition(int accountId){
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor c = db.query("account", new String[] { "_id", "name" }, null,
				null, null, null, "_id", null);

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				if (accountId == c.getInt(0)) {
					c.close();
					db.close();
					return i;
				}
				if (!c.moveToNext()) {
					break;
				}
			}
		}

		c.close();
		db.close();
		return -1;
	}

	/**
	 * Reverse of getAccountPosition: with ids 1, 3, 7 the position 1 gives 3; a position beyond
	 * the list or below 0 gives -1.
	 */
	public int getAccountIdAt(int position) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor c = db.query("account", new String[] { "_id" }, null, null,
				null, null, "_id", null);

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				if (i == position) {
					int id = c.getInt(0);
					c.close();
					db.close();
					return id;
				}
				if (!c.moveToNext()) {
					break;
				}
			}
		}

		c.close();
		db.close();
		return -1;
	}

	public int insertRoutine(String behavior, ContentValues values, int cycle) {
		// Works on a copy, so the caller's values keep their own keys while behavior, cycle and
		// start_date are added.
		ContentValues cv = new ContentValues(values);
		cv.put("behavior", behavior);
		cv.put("cycle", cycle);
		// start_date joins the record date with the current clock time; it is later used as the
		// key that finds the new routine row, and its first ten characters give the monthly due
		// day.
		String startDate =  values.getAsString("date") + new SimpleDateFormat(" HH:mm:ss", Locale.getDefault()).format(new Date());
		cv.put("start_date", startDate);
		// Removes the source record's own id and routine link so that the routine row does not
		// carry them.
		cv.remove("_id");
		cv.remove("routine_id");
		// Returns 0 when the insert fails, and -1 if the row cannot be found again by start_date.
		if (insertRecord("routine", cv)) {
			int routineId = getRoutineIdByStartDate(startDate);
			Log.d("Smatch", "Insert Routine Record In Expense/Income Table Success");
			return routineId;
		} else {
			return 0;
		}
	}

	
	/**
	 * Returns the _id of the first routine whose start_date matches exactly, or -1 if none does.
	 */
	public int getRoutineIdByStartDate(String startDate) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] column = { "_ID" };
		String whereClause = "start_date=?";
		String[] selectionArgs = { startDate };
		Cursor c = db.query("routine", column, whereClause, selectionArgs, null,
				null, null, null);
		int id = -1;
		if (c.moveToFirst()) {			
			id = c.getInt(0);
		}
		c.close();
		db.close();
		return id;
	}

	
	/**
	 * Returns -1 when no category has this id.
	 */
	public int getCategoryOrder(int id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] column = { "category_order" };
		String whereClause = "_id=?";
		String[] selectionArgs = { String.valueOf(id) };
		Cursor c = db.query("category", column, whereClause, selectionArgs,
				null, null, null, null);
		int order = -1;
		if (c.moveToFirst()) {
			order = c.getInt(0);
		}
		c.close();
		db.close();
		return order;
	}

	public int getRoutineCycle(int routineId) {
		// A routine_id of 0 or less marks a record that belongs to no routine, as deleteRoutine
		// sets it to 0, so no query is run and the cycle is 0.
		if (routineId <= 0) {
			return 0;
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] column = { "cycle" };
		String whereClause = "_id=?";
		String[] selectionArgs = { String.valueOf(routineId) };
		Cursor c = db.query("routine", column, whereClause, selectionArgs,
				null, null, null, null);
		int cycle = 0;
		if (c.moveToFirst()) {
			cycle = c.getInt(0);
		}
		c.close();
		db.close();
		return cycle;
	}

	/**
	 * day is a yyyyMMdd string; the sum covers the one-month budget period that holds that day.
	 */
	public double sumAmountInPeriod(String tableName, String day) {
		String[] date = getPeriodDates(Integer.valueOf(day), 0);
		ArrayList records = queryRecords(tableName, new String[] { "_id",
				"amount" }, "date BETWEEN ? AND ?", date, null, null, "_id",
				null);
		double amount = 0;
		for (int i = 0; i < records.size(); i++) {
			amount += ((ContentValues) records.get(i))
					.getAsDouble("amount");
		}
		return amount;
	}

	/**
	 * Sums only records whose date equals the given string exactly.
	 */
	public double sumAmountByDate(String tableName, String date){
		ArrayList records = queryRecords(tableName, new String[] { "_id",
				"amount" }, "date=?", new String[]{date}, null, null, "_id",
				null);
		double amount = 0;
		for (int i = 0; i < records.size(); i++) {
			amount += ((ContentValues) records.get(i))
					.getAsDouble("amount");
		}
		return amount;	
	}

	// Creates the records of daily (1), weekly (2) and monthly (3) routines up to endDate
	public boolean generateRoutineRecords(String tableName, String endDate) {
		// The routine's date column holds the last date already written, and only routines whose
		// date is before endDate are read, so a routine already at endDate gets nothing new.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		boolean isNewRecord = false;
		Calendar showDate = Calendar.getInstance();
		// If endDate cannot be parsed the error is only printed and showDate stays at the current
		// time.
		try {
			showDate.setTime(sdf.parse(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		ArrayList routineList = queryRecords("routine", new String[] { "_id",
				"amount", "date", "cycle", "descr", "account_id",
				"category_id", "start_date" }, "behavior=? AND date<?",
				new String[] { tableName, endDate }, null, null, "_id",
				null);
		for (int i = 0; i < routineList.size(); i++) {
			ContentValues routine = (ContentValues) routineList
					.get(i);
			Calendar routineDate = Calendar.getInstance();
			try {
				routineDate.setTime(sdf.parse(routine.getAsString("date")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Rounded, as a day across a clock change is an hour shorter or longer.
			long diffDay = Math.round((showDate.getTimeInMillis() - routineDate
					.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
			
			// Example for a daily routine: date 2024-03-10 and endDate 2024-03-13 give diffDay 3,
			// so records for the 11th, 12th and 13th are written.
			Log.d("Smatch","----> DiffDay: " + diffDay + ", Routine Date: " + routine.getAsString("date"));


			// The new record copies the routine and drops the columns only the routine table has,
			// keeping amount, descr, account and category; its date is overwritten on each step.
			ContentValues newRecord = new ContentValues(routine);
			newRecord.put("routine_id", routine.getAsInteger("_id"));
			newRecord.remove("_id");
			newRecord.remove("behavior");
			newRecord.remove("cycle");
			newRecord.remove("start_date");
			
			ContentValues cv = new ContentValues();

			switch (routine.getAsInteger("cycle")) {
			case 1:
				for (int j = 0; j < (int) diffDay; j++) {
					routineDate.add(Calendar.DATE, 1);
					newRecord.put("date", sdf.format(routineDate.getTime()));
					insertRecord(tableName, newRecord);
					isNewRecord = true;
				}
				// A daily routine has filled every day up to endDate, so its date moves straight
				// to endDate.
				cv.put("date", endDate);
				updateRecord("routine", cv,
						"_id=" + routine.getAsInteger("_id"), null);
				break;
			case 2:
				// Only whole weeks are written: diffDay 15 gives two records, 7 and 14 days on,
				// and the routine date moves to the last one so the day left over counts toward
				// the next call.
				for (int j = 0; j < (int) diffDay / 7; j++) {
					routineDate.add(Calendar.DATE, 7);
					newRecord.put("date", sdf.format(routineDate.getTime()));
					insertRecord(tableName, newRecord);
					isNewRecord = true;	

					cv.put("date", sdf.format(routineDate.getTime()));
					updateRecord("routine", cv,
							"_id=" + routine.getAsInteger("_id"), null);
				}
				break;
			case 3:
				// Fewer than 28 days can never reach the next month's due date, so nothing is
				// done.
				if (diffDay < 28){
					break;
				}
				int monthDiff = 0;
				int dueDate = 1;
				// Counts calendar month boundaries between the two dates; the day of the month is
				// ignored here and checked against showDate inside the loop.
				monthDiff = (showDate.get(Calendar.YEAR) - routineDate
						.get(Calendar.YEAR)) * 12
						+ showDate.get(Calendar.MONTH)
						- routineDate.get(Calendar.MONTH);
				Calendar startDateCalendar = Calendar.getInstance();
				try {
					startDateCalendar.setTime(sdf.parse(routine.getAsString("start_date").substring(0, 10)));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The due day comes from the routine's first date, not from the last written date,
				// so a short month does not shift later months.
				dueDate = startDateCalendar.get(Calendar.DATE);
				for (int j = 0; j < monthDiff; j++) {
					// Example: start 2024-01-31 and endDate 2024-03-31 give monthDiff 2; adding a
					// month gives 2024-02-29, 31 does not fit so it stays; the next step gives
					// 2024-03-29, then the 31st is set, and both dates are written.
					routineDate.add(Calendar.MONTH, 1);
					if (dueDate <= routineDate.getActualMaximum(Calendar.DATE)) {
						routineDate.set(Calendar.DATE, dueDate);
					}
					Log.d("Smatch", "Next Date: " + sdf.format(routineDate.getTime()) + ", Show Date" + endDate);
					// A due date past endDate is skipped: date 2024-02-20 and endDate 2024-03-19
					// give monthDiff 1, but 2024-03-20 is after endDate, so nothing is written and
					// the routine date stays.
					if (!routineDate.after(showDate)){
						newRecord.put("date", sdf.format(routineDate.getTime()));
						insertRecord(tableName, newRecord);
						isNewRecord = true;
											
						cv.put("date", sdf.format(routineDate.getTime()));
						updateRecord("routine", cv,
								"_id=" + routine.getAsInteger("_id"), null);
						Log.d("Smatch","--->>Update: " + sdf.format(routineDate.getTime()));
					}
				}
				break;
			}
		}
		return isNewRecord;
	}
	
	/**
	 * Scope 0 removes the routine's records from date onward and keeps earlier ones as ordinary
	 * records; scope 1 removes all of them; any other scope returns false without changes.
	 */
	public boolean deleteRoutine(int scope, String behavior, int routineId, String date){
		switch(scope){
		case 0:
			Log.d("Smatch", "---> Date: " + date);
			if (deleteRecords(behavior, "routine_id=? AND date>=?", new String[]{routineId + "", date})){
				Log.d("Smatch", "Expense/Income Delete Success");
				if (deleteRecords("routine", "_id=" + routineId, null)){
					Log.d("Smatch", "Routine Delete Success");
				}else{
					return false;
				}
			}else{
				return false;
			}
			// Records before date stay but lose their link, so routine_id 0 marks them as
			// belonging to no routine.
			ContentValues cv = new ContentValues();
			cv.put("routine_id", 0);
			updateRecord(behavior, cv, "routine_id=? AND date<?", new String[]{routineId + "", date});
			break;
		case 1:
			if (deleteRecords(behavior, "routine_id=" + routineId, null)){
				Log.d("Smatch", "Expense/Income Delete Success");
			}else{
				return false;
			}
			if (deleteRecords("routine", "_id=" + routineId, null)){
				Log.d("Smatch", "Routine Delete Success");
			}else{
				return false;
			}
			break;
		default:
			return false;
		}
		return true;		
	}

	/**
	 * Returns the _id of the first row with this exact name, or -1 if none matches.
	 */
	public int getIdByName(String tableName, String name) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] column = { "_ID" };
		String whereClause = "name=?";
		String[] selectionArgs = { name };
		Cursor c = db.query(tableName, column, whereClause, selectionArgs,
				null, null, null, null);
		int id = -1;
		if (c.moveToFirst()) {
			id = c.getInt(0);
		}
		c.close();
		db.close();
		return id;
	}

	/**
	 * Returns one entry per category of the given behavior with a positive sum in the date range,
	 * holding the category columns plus amount and ratio; account, when not null, is a name that
	 * limits the sum to that account.
	 */
	public ArrayList getCategoryRatios(String behavior, String[] date,
			String account) {
		ArrayList ratios = new ArrayList();

		ArrayList categories = getCategories(behavior);
		double totalAmount = 0;

		for (int i = 0; i < categories.size(); i++) {
			ContentValues categoryCV = (ContentValues) categories.get(i);
			ArrayList list = null;
			double amount = 0;
			String[] column = { "_id", "amount", "account_id", "category_id" };
			String[] selectionArgs = { categoryCV.getAsString("_id"), date[0],
					date[1] };
			String whereClause = "category_id = ? AND ( date BETWEEN ? AND ? )";
			if (account != null) {
				// The account name becomes an id pasted into the clause; an unknown name gives -1,
				// which matches no records.
				whereClause = "account_id = " + getIdByName("account", account)
						+ " AND category_id = ? AND ( date BETWEEN ? AND ? )";
			}
			list = queryRecords(behavior, column, whereClause, selectionArgs,
					null, null, null, null);
			for (int j = 0; j < list.size(); j++) {
				ContentValues cv = (ContentValues) list.get(j);
				amount += cv.getAsDouble("amount");
			}
			// Categories that sum to 0 or less are left out, so every ratio is taken from a
			// positive total.
			if (amount > 0) {
				ContentValues cv = new ContentValues(categoryCV);
				cv.put("amount", amount);
				ratios.add(cv);
				totalAmount += amount;
			}
		}

		Collections.sort(ratios, comparator);
		// ratio in tenths of a percent
		for (int i = 0; i < ratios.size(); i++) {
			ContentValues cv = (ContentValues) ratios.get(i);
			// Truncated toward zero: 250 out of a total of 1000 gives 250, and 1 out of 3 gives
			// 333, so the ratios may add up to slightly less than 1000.
			cv.put("ratio", (int) (cv.getAsDouble("amount") * 1000 / totalAmount));
		}
		return ratios;
	}

	/**
	 * Records are ordered by date; period holds the first and last day, inclusive.
	 */
	public ArrayList getRecordsByCategory(String tableName, int categoryId,
			String[] period, String account) {

		String[] column = { "_id", "amount", "account_id", "date", "descr" };
		String[] selectionArgs = { String.valueOf(categoryId), period[0],
				period[1] };
		String whereClause = "category_id = ? AND ( date BETWEEN ? AND ? )";
		if (account != null) {
			int accountId = getIdByName("account", account);
			whereClause = "account_id = " + accountId	+ " AND category_id = ? AND ( date BETWEEN ? AND ? )";
		}
		return queryRecords(tableName, column, whereClause, selectionArgs,
				null, null, "date", null);
	}

	public ArrayList getRecordsByDate(String tableName, String date) {
		String[] column = { "_id", "amount", "date", "descr", "account_id",
				"category_id", "routine_id" };
		String whereClause = "date=?";
		String[] selectionArgs = { date };
		return queryRecords(tableName, column, whereClause, selectionArgs,
				null, null, "_id", null);
	}

	// Category methods
	public ArrayList getCategories(String behavior) {
		// Categories come back sorted by category_order, the order updateCategoryOrder keeps.
		String[] column = { "_id", "name", "icon", "category_order" };
		String selection = "behavior=?";
		String[] selectionArgs = { behavior };
		ArrayList categoryList = queryRecords("category", column, selection,
				selectionArgs, null, null, "category_order", null);
		return categoryList;
	}

	public boolean updateCategory(int id, String name, String icon) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "_id=?";
		String[] whereArgs = { String.valueOf(id) };
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("icon", icon);
		// The return value follows the update's result; a missing id updates no rows.
		long status = db.update("category", cv, where, whereArgs);
		db.close();
		return (status != -1);
	}

	public String getCategoryIcon(int categoryId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] column = { "icon" };
		String whereClause = "_id=?";
		String[] selectionArgs = { String.valueOf(categoryId) };
		Cursor c = db.query("category", column, whereClause, selectionArgs,
				null, null, null, null);
		String icon = null;
		if (c.moveToFirst()) {
			icon = c.getString(0);
		}
		c.close();
		db.close();
		return icon;
	}

	/**
	 * Returns null when no row has this id.
	 */
	public String getNameById(String tableName, int id) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] column = { "Name" };
		String whereClause = "_id=?";
		String[] selectionArgs = { String.valueOf(id) };
		Cursor c = db.query(tableName, column, whereClause, selectionArgs,
				null, null, null, null);
		String name = null;
		if (c.moveToFirst()) {
			name = c.getString(0);
		}
		c.close();
		db.close();
		return name;

	}

	/**
	 * Returns null when no row has this id; amount is a double as in queryRecords.
	 */
	public ContentValues getRecordById(String tableName, int id) {
		ArrayList list = queryRecords(tableName, new String[] { "_id",
				"amount", "date", "descr", "account_id", "category_id",
				"routine_id" }, "_id=?", new String[] { String.valueOf(id) },
				null, null, null, null);
		return (list.size() > 0) ? (ContentValues) list.get(0) : null;
	}

	public boolean insertRecord(String tableName, ContentValues cv) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long status = db.insert(tableName, null, cv);
		db.close();
		return (status != -1);
	}

	public boolean updateRecord(String tableName, ContentValues cv,
			String whereClause, String[] whereArgs) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long status = db.update(tableName, cv, whereClause, whereArgs);
		db.close();
		return (status != -1);
	}

	public int countCategories(String behavior) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] column = { "category_order" };
		String selection = "behavior=?";
		String[] selectionArgs = { behavior };
		Cursor c = db.query("category", column, selection, selectionArgs,
				null, null, null, null);
		// Counts rows only; the selected column is not read.
		int count = c.getCount();
		c.close();
		db.close();
		return count;
	}

	public boolean addCategory(String behavior, String name, String icon) {
		// The new category takes the next order after the existing ones, so with orders 0 to n-1
		// it goes last.
		int order = countCategories(behavior);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("icon", icon);
		cv.put("category_order", order);
		// default_name keeps the name given at creation; updateCategory changes only name and
		// icon.
		cv.put("default_name", name);
		cv.put("behavior", behavior);
		long status = db.insert("category", null, cv);
		db.close();
		return (status != -1);
	}

	public boolean updateCategoryOrder(String behavior, ArrayList categoryList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Rows are found by behavior and name, not by _id, so two categories with the same name
		// and behavior get the same order.
		String where = "behavior=? AND name=?";
		String[] arg = { behavior, "" };

		ContentValues values = new ContentValues();
		for (int i = 0; i < categoryList.size(); i++) {
			ContentValues cv = (ContentValues) categoryList.get(i);
			// Only entries whose stored order differs from their list position are written; values
			// and arg are reused on each step.
			if (cv.getAsInteger("category_order") != i) {
				values.put("category_order", i);
				arg[1] = cv.getAsString("name");
				long status = db.update("category", values, where, arg);
				if (status == -1) {
					return false;
				}
				// The caller's list now holds the saved order, so a later reorder compares with it.
				cv.put("category_order", i);
			}
		}
		db.close();
		return true;
	}

	/**
	 * Removes the category's records from the behavior table and its routines before the category
	 * itself; only the category delete decides the return value.
	 */
	public boolean deleteCategory(int id, String behavior) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String whereClause = "category_id=?";
		String idClause = "_id=?";
		String[] whereArgs = { String.valueOf(id) };
		db.delete(behavior, whereClause, whereArgs);
		db.delete("routine", whereClause, whereArgs);
		long status = db.delete("category", idClause, whereArgs);
		db.close();
		return (status != -1);
	}

	public boolean deleteRecords(String tableName, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long status = db.delete(tableName, whereClause, whereArgs);
		db.close();
		return (status != -1);
	}

	// Account methods
	public String[] getAccountNames() {
		// Names are ordered by _id, so an index into this array matches getAccountPosition and
		// getAccountIdAt.
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// Get cursor to account table
		Cursor c = db.query("account", new String[] { "name" }, null, null,
				null, null, "_id", null);
		String[] names = new String[c.getCount()];

		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				names[i] = c.getString(0);
				if (!c.moveToNext()) {
					break;
				}
			}
		}

		c.close();
		db.close();
		return names;
	}

	public boolean addAccount(String name) {
		String[] accountList = getAccountNames();
		// Names are compared exactly and case-sensitively, and a duplicate name returns false
		// without inserting.
		for (int i = 0; i < accountList.length; i++) {
			if (name.equals(accountList[i])) {
				return false;
			}
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		long status = db.insert("account", null, cv);
		db.close();
		return (status != -1);
	}

	public boolean renameAccount(String oldName, String newName) {
		String[] accountList = getAccountNames();
		// Renaming an account to its own current name also returns false, because that name is
		// already in the list.
		for (int i = 0; i < accountList.length; i++) {
			if (newName.equals(accountList[i])) {
				return false;
			}
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", newName);
		String where = "name=?";
		String[] wherearg = { oldName };
		long status = db.update("account", cv, where, wherearg);
		db.close();
		return (status != -1);
	}

	public boolean hasAccountRecords(int accountId) {
		// Checks expense, income and routine in that order and stops at the first table that has a
		// row for this account.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] column = { "_id" };
		String whereClause = "account_id=?";
		String[] selectionArgs = { String.valueOf(accountId) };
		Cursor c = db.query("expense", column, whereClause, selectionArgs,
				null, null, null, null);
		if (c.getCount() > 0) {
			c.close();
			db.close();
			return true;
		} else {
			c.close();
		}
		c = db.query("income", column, whereClause, selectionArgs, null, null,
				null, null);
		if (c.getCount() > 0) {
			c.close();
			db.close();
			return true;
		} else {
			c.close();
		}
		c = db.query("routine", column, whereClause, selectionArgs, null, null,
				null, null);
		if (c.getCount() > 0) {
			c.close();
			db.close();
			return true;
		} else {
			c.close();
		}
		db.close();
		return false;
	}

	// A negative migrateAccountId deletes the account's records instead of moving them
	public boolean removeAccount(int accountId, int migrateAccountId) {
		// The account row is removed in both cases and the method always returns true; the migrate
		// path moves expense, income and routine rows to migrateAccountId first.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = "account_id=?";
		String[] selectionArgs = { String.valueOf(accountId) };

		if (migrateAccountId < 0) {
			db.delete("expense", whereClause, selectionArgs);
			db.delete("income", whereClause, selectionArgs);
			db.delete("routine", whereClause, selectionArgs);
			db.delete("account", "_id=?", selectionArgs);
		} else {
			ContentValues cv = new ContentValues();
			cv.put("account_id", migrateAccountId);
			db.update("expense", cv, whereClause, selectionArgs);
			db.update("income", cv, whereClause, selectionArgs);
			db.update("routine", cv, whereClause, selectionArgs);
			db.delete("account", "_id=?", selectionArgs);
		}
		return true;
	}

	public void close() {
		// preferences is set to null, so methods that read settings must not be called afterwards.
		dbHelper.close();
		preferences = null;
	}

	public boolean restoreBackup(JSONObject backup) {
		try {
			// Settings are committed before any table is read, so they stay restored even when a
			// later table check returns false.
			JSONObject settings = backup.getJSONObject("settings");
			JSONArray settingName = settings.names();
			SharedPreferences.Editor prefEdit = preferences.edit();

			for (int i = 0; i < settingName.length(); i++) {
				Object value = settings.get(settingName.getString(i));
				// Each setting is stored with the putter for its JSON value's class; values of any
				// other class are left out.
				if (value.getClass().equals(Integer.class)) {
					prefEdit.putInt(settingName.getString(i), (Integer) value);
				} else if (value.getClass().equals(Boolean.class)) {
					prefEdit.putBoolean(settingName.getString(i), (Boolean) value);
				} else if (value.getClass().equals(String.class)) {
					prefEdit.putString(settingName.getString(i), (String) value);
				} else if (value.getClass().equals(Float.class)) {
					prefEdit.putFloat(settingName.getString(i), (Float) value);
				} else if (value.getClass().equals(Long.class)) {
					prefEdit.putLong(settingName.getString(i), (Long) value);
				}
				Log.i("__Smatch", "Type of " + settingName.getString(i)
						+ " is " + value.getClass());
			}
			prefEdit.commit();

			JSONArray tables = backup.getJSONArray("tables");
			if (tables.length() > 0) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				try {
					for (int i = 0; i < tables.length(); i++) {
						JSONObject table = tables.getJSONObject(i);
						String tableName = table.getString("tableName");
						// A table name outside BACKUP_TABLES stops the restore before that table
						// is touched; tables handled earlier stay restored.
						if (!isBackupTable(tableName)) {
							Log.i("__Smatch", "File was tampered with");
							return false;
						}

						JSONArray columnNames = table.getJSONArray("columnNames");
						JSONArray items = table.getJSONArray("items");

						// The declared column and row counts written by exportBackup must match
						// the arrays, or the restore stops.
						if (columnNames.length() != table.getInt("columnsCount")
								|| items.length() != table.getInt("rowCounts")) {
							Log.i("__Smatch", "File was tampered with");
							return false;
						}
						try {
							// Each table is emptied and refilled in its own transaction; returning
							// false before setTransactionSuccessful makes endTransaction roll that
							// table back.
							db.beginTransaction();
							// Emptied inside the transaction, so a failed insert leaves the rows.
							db.delete(tableName, null, null);
							for (int j = 0; j < items.length(); j++) {
								JSONObject item = items.getJSONObject(j);
								StringBuilder builder = new StringBuilder();
								// Values are inserted by position with no column list, so the
								// backup's column order must match the table's, and every value is
								// bound as a string.
								builder.append("INSERT INTO "
										+ tableName
										+ " VALUES (");
								String[] bindArgs = new String[columnNames.length()];
								for (int k = 0; k < columnNames.length(); k++) {
									builder.append("?");
									bindArgs[k] = item
											.getString(columnNames
													.getString(k));
									if (k < columnNames.length() - 1) {
										builder.append(", ");
									}
								}
								builder.append(");");
								db.execSQL(builder.toString(), bindArgs);
							}
							db.setTransactionSuccessful();
						} catch (Exception e) {
							Log.i("__Smatch", "Insert Error: " + e.toString());
							return false;
						} finally {
							db.endTransaction();
						}
					}
				} catch (Exception e) {
					Log.i("__Smatch", "Database Operate: " + e.toString());
					return false;
				} finally {
					db.close();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("__Smatch", "File was tampered with");
			return false;
		}
		return true;
	}

	private static boolean isBackupTable(String name) {
		for (String table : BACKUP_TABLES) {
			if (table.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes to a fixed folder on external storage, or to the app's external cache folder when
	 * externalCache is true; returns the file path, or null when the folder cannot be made or any
	 * step fails.
	 */
	public String exportBackup(Context context, boolean externalCache) {
		File filePath;
		if (!externalCache) {
			filePath = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/AhorroBackup");
		} else {
			filePath = context.getExternalCacheDir();
		}

		if (!filePath.exists()) {
			if (!filePath.mkdirs()) {
				return null;
			}
		}

		// The file name carries the current time to the second, so backups made in separate
		// seconds do not overwrite each other.
		File backupFile = new File(
				filePath.getPath(),
				"Ahorro_Backup_"
						+ new SimpleDateFormat("yyyyMMddHHmmss", Locale
								.getDefault()).format(new Date()) + ".json");

		JSONObject backup = new JSONObject();
		JSONObject settings = new JSONObject();
		Map<String, ?> prefs = preferences.getAll();

		String[] names = new String[prefs.size()];
		prefs.keySet().toArray(names);

		// the passcode is never written to the backup
		for (int i = 0; i < names.length; i++) {
			try {
				if (names[i].equals("passcode")) {
					// The key is still written, with an empty value, so a restore sets the
					// passcode to empty.
					settings.put("passcode", "");
				} else {
					settings.put(names[i], prefs.get(names[i]));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String[] tableNames = BACKUP_TABLES;
		JSONArray tables = new JSONArray();

		for (int i = 0; i < tableNames.length; i++) {
			JSONObject dataTable = new JSONObject();
			JSONArray items = new JSONArray();
			// A null column list selects every column, so the backup follows the table layout as
			// it is.
			Cursor c = db.query(tableNames[i], null, null, null, null, null,
					null);
			int columnsCount = c.getColumnCount();

			String[] columnNames = c.getColumnNames();
			JSONArray columnNameArray = new JSONArray();
			for (int j = 0; j < columnsCount; j++) {
				columnNameArray.put(columnNames[j]);
			}

			try {
				dataTable.put("tableName", tableNames[i]);
				dataTable.put("columnsCount", columnsCount);
				// columnsCount and rowCounts are written for restoreBackup to check against the
				// arrays.
				dataTable.put("rowCounts", c.getCount());
				dataTable.put("columnNames", columnNameArray);
			} catch (JSONException e) {
				e.printStackTrace();
				c.close();
				db.close();
				return null;
			}

			while (c.moveToNext()) {
				JSONObject item = new JSONObject();
				for (int n = 0; n < columnsCount; n++) {
					try {
						// Every value is stored as a string, matching restoreBackup, which reads
						// each value with getString.
						item.put(columnNames[n], c.getString(n));
					} catch (JSONException e) {
						e.printStackTrace();
						c.close();
						db.close();
						return null;
					}
				}
				items.put(item);
			}
			try {
				dataTable.put("items", items);
			} catch (JSONException e) {
				e.printStackTrace();
				c.close();
				db.close();
				return null;
			}

			tables.put(dataTable);
			c.close();
		}
		db.close();

		// The stream is closed on the error paths too.
		try (FileOutputStream fos = new FileOutputStream(backupFile)) {
			backup.put("settings", settings);
			backup.put("tables", tables);

			// Written with the platform's default charset.
			fos.write(backup.toString().getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return backupFile.toString();
	}
}
