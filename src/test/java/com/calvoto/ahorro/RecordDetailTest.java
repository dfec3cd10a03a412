/*
 * Opens RecordDetail the way a tap on a day page does and checks what it shows. Each test follows
 * one action from the detail screen down to the database rows it leaves. Edits go through the
 * AddRecords intent that the detail starts for a result, typed on its keypad. Deletes go through
 * the confirm dialog or, for routine records, the three-choice dialog. Repeating records come from
 * AddRecordsTest.weeklySeries, and the rows it leaves are read back through FinanceDataManager.
 */
package com.calvoto.ahorro;

import static com.calvoto.ahorro.AddRecordsTest.amount;
import static com.calvoto.ahorro.AddRecordsTest.idle;
import static com.calvoto.ahorro.AddRecordsTest.keys;
import static com.calvoto.ahorro.AddRecordsTest.press;
import static com.calvoto.ahorro.AddRecordsTest.subtitle;
import static com.calvoto.ahorro.AddRecordsTest.tip;
import static com.calvoto.ahorro.AddRecordsTest.weeklySeries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calvoto.db.FinanceDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Made once per test instance. Rows are inserted through it before the activity starts, and
	 * the results are read through it afterwards.
	 */
	private final FinanceDataManager db = new FinanceDataManager(context);

	/** Opens the detail as a tap on the day page does: the record as the page lists it. */
	private RecordDetail open(String recordType, int id) {
		// The extra carries the record as getRecordById returns it, so the detail works from the
		// same values a day page would pass.
		Intent intent = new Intent(context, RecordDetail.class).putExtra("record", db.getRecordById(recordType, id))
				.putExtra("recordType", recordType);
		RecordDetail detail = Robolectric.buildActivity(RecordDetail.class, intent).setup().get();
		idle();
		return detail;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps Edit, changes the amount on the keypad and saves. */
	private AddRecords editAmount(RecordDetail detail, int... digits) {
		// The edit screen is built from the intent the detail actually started, so the extras the
		// detail passes are what AddRecords sees.
		detail.actionButton.performClick();
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		AddRecords edit = Robolectric.buildActivity(AddRecords.class, intent).setup().get();
		idle();
		edit.findViewById(R.id.keyboard_open).performClick();
		idle();
		// Key 100 clears the keypad and 200 confirms it, with the digits typed in between, as the
		// key codes in CalculatorKeyboardControllerTest also show.
		keys(edit, 100);
		keys(edit, digits);
		keys(edit, 200);
		edit.saveButton.performClick();
		idle();
		return edit;
	}

	private double amountOn(String date) {
		return ((ContentValues) db.getRecordsByDate("expense", date).get(0)).getAsDouble("amount");
	}

	/**
	 * Inserts one non-repeating record on 2026-01-08 with the category named type103 or type200
	 * and returns its id. The id is read from the first row of that date, so the date must hold no
	 * other record of the type.
	 */
	private int single(String recordType, double amount) {
		ContentValues values = new ContentValues();
		values.put("amount", amount);
		values.put("date", "2026-01-08");
		values.put("category_id", db.getIdByName("category", recordType.equals("expense") ? "type103" : "type200"));
		values.put("account_id", 1);
		values.put("descr", "Bus pass");
		db.insertRecord(recordType, values);
		return ((ContentValues) db.getRecordsByDate(recordType, "2026-01-08").get(0)).getAsInteger("_id");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
	public void showsAnIncomeRecord() {
		// weeklySeries supplies the record whose expected values follow: 500, Salary, Cash,
		// Weekly, 2026/01/08, Gym.
		RecordDetail detail = open("income", weeklySeries(db, "income").getAsInteger("_id"));
		assertEquals("NT$500", text(detail, R.id.amount));
		assertEquals("Salary", text(detail, R.id.category_name));
		assertEquals("Cash", text(detail, R.id.subtitle_account));
		assertEquals("Weekly", text(detail, R.id.subtitle_routine));
		assertEquals("2026/01/08", text(detail, R.id.record_date));
		assertEquals("Gym", text(detail, R.id.subtitle_description));
		// On the default 320x470dp screen the description keeps the height of its line.
		TextView description = (TextView) detail.findViewById(R.id.subtitle_description);
		assertTrue(description.getHeight() >= description.getLineHeight());
	}

	@Test
	public void editsASingleRecord() {
		RecordDetail detail = open("expense", single("expense", 80));
		detail.actionButton.performClick();
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		AddRecords edit = Robolectric.buildActivity(AddRecords.class, intent).setup().get();
		idle();
		assertEquals("NT$80", amount(edit));
		assertEquals("Bus pass", subtitle(edit, 0));
		GridView grid = (GridView) ((View) edit.pageViews.get(0)).findViewById(R.id.category_grid);
		// The edit screen must preselect the record's category, which is expected as the fourth
		// child of the first grid page.
		assertSame(grid.getChildAt(3), edit.selectedCategoryView);

		edit.findViewById(R.id.keyboard_open).performClick();
		idle();
		// Clear, 9, 0, OK turns the amount into 90.
		keys(edit, 100, 9, 0, 200);
		edit.saveButton.performClick();
		idle();
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals(90, amountOn("2026-01-08"), 0.001);
		// The detail shows the new amount only after the edit's result is handed back to it.
		shadowOf(detail).receiveResult(intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("NT$90", text(detail, R.id.amount));
	}

	@Test
	public void editingARepeatingRecordAsksWhetherTheLaterOnesChangeToo() {
		int id = weeklySeries(db, "expense").getAsInteger("_id");
		// Editing a repeating record must ask before saving, and the answer picks how far the
		// change reaches.
		AddRecords edit = editAmount(open("expense", id), 6, 0, 0);
		assertEquals(context.getString(R.string.updateConfirm), tip());
		press(R.id.dialog_cancel); // No: this record only
		assertTrue(edit.isFinishing());
		// Choosing this record only changes 01-08 to 600 and leaves 01-15 at the series amount of
		// 500.
		assertEquals(600, amountOn("2026-01-08"), 0.001);
		assertEquals(500, amountOn("2026-01-15"), 0.001);

		// The detail is reopened by the same id, because the earlier edit finished its own screen.
		editAmount(open("expense", id), 7, 0, 0);
		press(R.id.dialog_confirm); // Yes: this and the later records, and the routine
		// Choosing yes changes 01-08 and 01-15 to 700 and also the routine's stored amount, but
		// the earlier 01-01 keeps 500.
		assertEquals(500, amountOn("2026-01-01"), 0.001);
		assertEquals(700, amountOn("2026-01-08"), 0.001);
		assertEquals(700, amountOn("2026-01-15"), 0.001);
		assertEquals(700, ((ContentValues) db.queryRecords("routine", null, null, null, null, null, null, null).get(0)).getAsDouble("amount"), 0.001);
	}

	@Test
	public void deletesASingleRecordAfterConfirm() {
		RecordDetail detail = open("income", single("income", 3000));
		detail.findViewById(R.id.button_delete).performClick();
		idle();
		assertEquals(context.getString(R.string.recordDeleteConfirm), tip());
		// Cancel must leave the record in place, and only the second delete, confirmed, removes it
		// and finishes with RESULT_OK.
		press(R.id.dialog_cancel);
		assertEquals(1, db.getRecordsByDate("income", "2026-01-08").size());
		detail.findViewById(R.id.button_delete).performClick();
		press(R.id.dialog_confirm);
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(0, db.getRecordsByDate("income", "2026-01-08").size());
	}

	@Test
	public void deletingARepeatingRecordOffersThreeChoices() {
		// this record only, this and later, the whole series: what is left of 01-01, 01-08, 01-15
		String[] left = { "2026-01-01/1 2026-01-15/1", "2026-01-01/0", "" };
		int[] buttons = { R.id.btn_01, R.id.btn_02, R.id.btn_03 };
		for (int choice = 0; choice < 3; choice++) {
			// Both tables are emptied each round so that weeklySeries builds the same three-record
			// series again.
			db.deleteRecords("expense", null, null);
			db.deleteRecords("routine", null, null);
			RecordDetail detail = open("expense", weeklySeries(db, "expense").getAsInteger("_id"));
			detail.findViewById(R.id.button_delete).performClick();
			idle();
			Dialog actions = ShadowDialog.getLatestDialog();
			assertEquals(context.getString(R.string.actionSelectTitle), text(actions, R.id.dialog_tips));
			assertEquals(context.getResources().getStringArray(R.array.deleteActions)[choice],
					((TextView) actions.findViewById(buttons[choice])).getText().toString());
			// The button text must match the deleteActions entry for the same choice before that
			// button is pressed.
			actions.findViewById(buttons[choice]).performClick();
			assertTrue(detail.isFinishing());

			StringBuilder rest = new StringBuilder();
			for (Object row : db.queryRecords("expense", null, null, null, null, null, "date", null))
				rest.append(((ContentValues) row).getAsString("date")).append('/').append(((ContentValues) row).getAsInteger("routine_id") > 0 ? 1 : 0).append(' ');
			assertEquals(left[choice], rest.toString().trim());
			// Only the this-record-only choice keeps the routine row, and the remaining 01-01 and
			// 01-15 records stay linked to it.
			assertEquals(choice == 0, db.queryRecords("routine", null, null, null, null, null, null, null).size() == 1);
		}
	}

	/**
	 * Overload of text for a dialog's views, used to read the action dialog's title.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
