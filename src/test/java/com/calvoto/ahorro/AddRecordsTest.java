/*
 * Drives AddRecords with Robolectric as a user would: static helpers tap keypad keys, dialog
 * buttons, category cells and option rows, each followed by idling the main looper so posted work
 * runs, and the tests then read back the screen and the FinanceDataManager rows. The fields give
 * each test the application context and a database manager on it. Tests cover a full add started
 * from the main screen, the input checks on save, the back-press confirmation and edits of a
 * repeating series through saveRecord; weeklySeries is static so other tests can build the same
 * series.
 */
package com.calvoto.ahorro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoto.db.FinanceDataManager;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddRecordsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final FinanceDataManager db = new FinanceDataManager(context);

	/**
	 * Runs everything due on the main looper in the next second, enough for the work the taps
	 * post.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Taps the calculator keys as a finger would. */
	static void keys(Activity activity, int... codes) {
		// Looks each code up among the keyboard's keys and sends a down and an up at the key's
		// centre, 50 ms apart; a code with no key is skipped silently, and a code shared by
		// several keys taps each of them.
		KeyboardView keyboard = (KeyboardView) activity.findViewById(R.id.keyboardview);
		for (int code : codes)
			for (Keyboard.Key key : keyboard.getKeyboard().getKeys())
				if (key.codes[0] == code) {
					// key.x and key.y are the key's top-left corner, so adding half the width and
					// height hits its middle.
					float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
					long t = SystemClock.uptimeMillis();
					keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
					keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
					idle();
				}
	}

	static String tip() {
		// Reads whichever dialog opened last, so it must be called right after the expected dialog
		// appears.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips)).getText().toString();
	}

	static void press(int buttonId) {
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
		idle();
	}

	static String amount(Activity activity) {
		return ((TextView) activity.findViewById(R.id.amount_text)).getText().toString();
	}

	static void tapCategory(AddRecords add, int position) {
		// Page 0 of pageViews holds the category grid; the child at position is tapped, so it must
		// be laid out.
		GridView grid = (GridView) ((View) add.pageViews.get(0)).findViewById(R.id.category_grid);
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
	}

	static ListView options(Activity activity) {
		return (ListView) activity.findViewById(R.id.record_options_list);
	}

	static String subtitle(Activity activity, int row) {
		// Row 0 is the description, 1 the account and 2 the repeat, as the first test's assertions
		// show.
		return ((TextView) options(activity).getChildAt(row).findViewById(R.id.option_subtitle)).getText().toString();
	}

	static void tapRow(Activity activity, int row) {
		options(activity).performItemClick(options(activity).getChildAt(row), row, row);
		idle();
	}

	/** Starts AddRecords as the day pages' action_add does. */
	private AddRecords startAdd(String recordType) {
		Intent intent = new Intent(context, AddRecords.class).putExtra("date", "2026-01-08").putExtra("recordType", recordType);
		AddRecords add = Robolectric.buildActivity(AddRecords.class, intent).setup().get();
		idle();
		return add;
	}

	/** The day page's list on screen. */
	private static ListView shownList(View view) {
		// Walks the view tree depth first and returns the first record_list with a visible rect,
		// since the pager also holds off-screen day pages with the same list id.
		if (view.getId() == R.id.record_list && view.getGlobalVisibleRect(new Rect()))
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView list = shownList(((ViewGroup) view).getChildAt(i));
				if (list != null)
					return list;
			}
		return null;
	}

	@Test
	public void addsARepeatingExpenseThatTheDayPageShows() {
		db.addAccount("Card");
		// Index 1 makes the new Card account the default, which the account row then shows.
		context.getSharedPreferences("userInfo.pref", 0).edit().putInt("defaultAccountIndex", 1).commit();
		AhorroMain main = Robolectric.buildActivity(AhorroMain.class).setup().get();
		idle();
		shadowOf(main).clickMenuItem(R.id.action_add);
		// The add menu starts AddRecords for a result; its intent builds the activity here and
		// later carries the result back to AhorroMain.
		Intent addIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		AddRecords add = Robolectric.buildActivity(AddRecords.class, addIntent).setup().get();
		idle();
		assertEquals("Card", subtitle(add, 1));

		add.findViewById(R.id.keyboard_open).performClick();
		idle();
		keys(add, 1, 2, -2, 5, 13, 3, 200);
		assertEquals("NT$15.5", amount(add));
		keys(add, 200);
		assertFalse(add.hexKeyboard.isKeyboardVisible());
		// Cell 2 is the category saved as type102, which the day page later shows as Drinks.
		tapCategory(add, 2);

		tapRow(add, 0);
		// The description row opens TextEdit for a result; saving there and feeding that result
		// back by hand is what updates the row's subtitle.
		Intent describe = shadowOf(add).getNextStartedActivityForResult().intent;
		TextEdit edit = Robolectric.buildActivity(TextEdit.class, describe).setup().get();
		edit.textField.setText("Lunch");
		edit.saveButton.performClick();
		shadowOf(add).receiveResult(describe, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("Lunch", subtitle(add, 0));
		tapRow(add, 1);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selection_list);
		// Choice 0 of the account list is Cash, and choice 2 of the repeat list is Weekly, stored
		// as cycle 2.
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		tapRow(add, 2);
		choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selection_list);
		choices.performItemClick(choices.getChildAt(2), 2, 2);
		assertEquals("Cash", subtitle(add, 1));
		assertEquals("Weekly", subtitle(add, 2));

		add.saveButton.performClick();
		idle();
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// With a repeat set, saving writes one routine row and a first record that points at it
		// through routine_id.
		ContentValues routine = (ContentValues) db.queryRecords("routine", null, null, null, null, null, null, null).get(0);
		assertEquals(2, (int) routine.getAsInteger("cycle"));
		ArrayList day = db.getRecordsByDate("expense", addIntent.getStringExtra("date"));
		assertEquals(1, day.size());
		ContentValues record = (ContentValues) day.get(0);
		assertEquals(15.5, record.getAsDouble("amount"), 0.001);
		assertEquals("Lunch", record.getAsString("descr"));
		assertEquals(db.getIdByName("account", "Cash"), (int) record.getAsInteger("account_id"));
		assertEquals(db.getIdByName("category", "type102"), (int) record.getAsInteger("category_id"));
		assertEquals(routine.getAsInteger("_id"), record.getAsInteger("routine_id"));

		// Handing AddRecords' result to AhorroMain makes the day page reload, so its visible list
		// now holds the record.
		shadowOf(main).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		idle();
		ListView list = shownList(main.getWindow().getDecorView());
		assertEquals(1, list.getCount());
		assertEquals("Drinks", ((TextView) list.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
	}

	@Test
	public void savingWithoutAmountOrCategoryShowsTheMatchingTip() {
		// Each save with incomplete input shows a different tip and keeps the activity open, and
		// nothing reaches the database.
		AddRecords income = startAdd("income");
		income.saveButton.performClick();
		idle();
		assertEquals(context.getString(R.string.inputCorrection1), tip());
		press(R.id.dialog_confirm);
		tapCategory(income, 0); // the keypad opens, as the amount is still 0
		income.saveButton.performClick();
		idle();
		assertEquals(context.getString(R.string.inputCorrection2), tip());
		press(R.id.dialog_confirm);
		income.findViewById(R.id.keyboard_open).performClick();
		idle();
		keys(income, 2, 12, 5, 200); // 2 - 5
		assertEquals("-NT$3", amount(income));
		// A negative result stays on screen but is refused on save.
		income.saveButton.performClick();
		idle();
		assertEquals(context.getString(R.string.inputCorrection4), tip());

		AddRecords expense = startAdd("expense");
		expense.findViewById(R.id.keyboard_open).performClick();
		idle();
		// An amount with no category chosen is the case this expense save checks.
		keys(expense, 7);
		expense.saveButton.performClick();
		idle();
		assertEquals(context.getString(R.string.inputCorrection3), tip());
		assertFalse(income.isFinishing() || expense.isFinishing());
		assertEquals(0, db.getRecordsByDate("income", "2026-01-08").size() + db.getRecordsByDate("expense", "2026-01-08").size());
	}

	@Test
	public void backWithInputAsksAndYesDropsIt() {
		AddRecords add = startAdd("expense");
		add.findViewById(R.id.keyboard_open).performClick();
		idle();
		keys(add, 4);
		add.onBackPressed(); // first only closes the keypad
		idle();
		assertFalse(add.hexKeyboard.isKeyboardVisible());
		// With the keypad closed and an amount entered, back asks before leaving; cancel keeps the
		// activity.
		add.onBackPressed();
		idle();
		assertEquals(context.getString(R.string.cancelHint), tip());
		press(R.id.dialog_cancel);
		assertFalse(add.isFinishing());
		// The third press asks again, and confirming drops the input with RESULT_CANCELED.
		add.onBackPressed();
		press(R.id.dialog_confirm);
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
		assertEquals(0, db.getRecordsByDate("expense", "2026-01-08").size());
	}

	/** A weekly series of 500 on 01-01, 01-08 and 01-15; returns the 01-08 record. */
	static ContentValues weeklySeries(FinanceDataManager db, String recordType) {
		// Saves the first record's values as a routine with cycle 2, then reuses the same
		// ContentValues for all three dates, so every record carries that routine_id.
		ContentValues values = new ContentValues();
		values.put("amount", 500.0);
		values.put("date", "2026-01-01");
		values.put("category_id", db.getIdByName("category", recordType.equals("expense") ? "type100" : "type200"));
		values.put("account_id", 1);
		values.put("descr", "Gym");
		values.put("routine_id", db.insertRoutine(recordType, values, 2));
		for (String date : new String[] { "2026-01-01", "2026-01-08", "2026-01-15" }) {
			values.put("date", date);
			db.insertRecord(recordType, values);
		}
		ContentValues routineDate = new ContentValues();
		routineDate.put("date", "2026-01-15");
		// A null selection updates every routine row, here the only one, moving its date to the
		// last record's day, 2026-01-15.
		db.updateRecord("routine", routineDate, null, null);
		return (ContentValues) db.getRecordsByDate(recordType, "2026-01-08").get(0);
	}

	/** Opens the record for edit as RecordDetail's edit button does. */
	private AddRecords startEdit(ContentValues record) {
		Intent intent = new Intent(context, AddRecords.class).putExtra("date", record.getAsString("date"))
				.putExtra("recordType", "expense").putExtra("record", record);
		return Robolectric.buildActivity(AddRecords.class, intent).setup().get();
	}

	private String seriesDates() {
		StringBuilder dates = new StringBuilder();
		// Lists every expense by date as date/routine_id, so 2026-01-08/1 means the 01-08 record
		// still belongs to routine 1, while a 0 marks a single record.
		for (Object row : db.queryRecords("expense", null, null, null, null, null, "date", null))
			dates.append(((ContentValues) row).getAsString("date")).append('/').append(((ContentValues) row).getAsInteger("routine_id")).append(' ');
		return dates.toString().trim();
	}

	@Test
	public void seriesUpdateWithAChangedRepeat() {
		ContentValues record = weeklySeries(db, "expense");
		AddRecords add = startEdit(record);
		// Setting routineCycle directly skips the repeat dialog; the field is what saveRecord
		// reads.
		add.routineCycle = 3;
		add.saveRecord(false); // monthly from 01-08 on: later records go, the routine restarts there
		assertEquals("2026-01-01/1 2026-01-08/1", seriesDates());
		ContentValues routine = (ContentValues) db.queryRecords("routine", null, null, null, null, null, null, null).get(0);
		assertEquals(3, (int) routine.getAsInteger("cycle"));
		assertEquals("2026-01-08", routine.getAsString("date"));
		// start_date holds a time after the date, so only its day part is checked.
		assertTrue(routine.getAsString("start_date").startsWith("2026-01-08 "));

		// Reloads the record by id, so the second edit starts from the stored row rather than the
		// one read before the first edit.
		add = startEdit(db.getRecordById("expense", record.getAsInteger("_id")));
		add.routineCycle = 0;
		add.saveRecord(false); // no repeat: the routine goes and every record is single
		assertEquals("2026-01-01/0 2026-01-08/0", seriesDates());
		assertEquals(0, db.queryRecords("routine", null, null, null, null, null, null, null).size());

		add = startEdit(db.getRecordById("expense", record.getAsInteger("_id")));
		add.routineCycle = 1;
		add.saveRecord(true); // this record only: it starts a routine of its own
		routine = (ContentValues) db.queryRecords("routine", null, null, null, null, null, null, null).get(0);
		assertEquals(1, (int) routine.getAsInteger("cycle"));
		// Only the edited record joins the new routine; the 01-01 record stays single.
		assertEquals("2026-01-01/0 2026-01-08/" + routine.getAsInteger("_id"), seriesDates());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
	}
}
