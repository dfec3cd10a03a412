/*
 * Exercises AhorroMain end to end through Robolectric: helpers seed the database and preferences,
 * launch the activity past the introduction, then move it with menu clicks, fake drags, touch
 * events and drawn frames, reading back titles, page fragments and the intents it starts. Drawing
 * matters because the drawer and pager only advance their scroll while drawn, so frames follows
 * every such move. Tests check the drawer swap, day paging, the calendar jump, deleting, the
 * budget panel, routine generation and the passcode lock.
 */
package com.calvoto.ahorro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoto.ahorro.setting.SettingActivity;
import com.calvoto.ahorro.setting.SettingBudget;
import com.calvoto.ahorro.setting.SettingLock;
import com.calvoto.ahorro.summary.SummaryActivity;
import com.calvoto.db.FinanceDataManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's jobs, driven from a launch of AhorroMain. */
@RunWith(RobolectricTestRunner.class)
public class AhorroMainTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** yyyy-MM-dd of today plus offset days. */
	static String day(int offset) {
		// Relative to the real clock, so each run checks the days around its own today; day(0) is
		// the date the main screen opens on.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
	}

	static void addRecord(Context context, String table, String date, double amount, int categoryId) {
		ContentValues record = new ContentValues();
		record.put("amount", amount);
		record.put("date", date);
		record.put("account_id", 1);
		record.put("category_id", categoryId);
		// Opens its own manager and closes it again, so each insert stands alone before the
		// activity is launched.
		FinanceDataManager data = new FinanceDataManager(context);
		data.insertRecord(table, record);
		data.close();
	}

	/** Runs frames for ms milliseconds: the drawer and pager settle in computeScroll, during draw. */
	static void frames(Activity activity, int ms) {
		View root = activity.getWindow().getDecorView();
		// The bitmap is only a draw target sized like the window; its pixels are never read.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// Each step draws once and idles 16 ms, so 600 ms, the length used after a drawer or page
		// move, runs 38 draws (t from 0 to 592).
		for (int t = 0; t < ms; t += 16) {
			root.draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	static void swipe(Activity activity, ViewPager pager, float dx) {
		// A fake drag split into five steps of dx/5; a negative dx drags the content left, which
		// the tests use to reach the next day.
		pager.beginFakeDrag();
		for (int i = 0; i < 5; i++) {
			pager.fakeDragBy(dx / 5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		pager.endFakeDrag();
		frames(activity, 600);
	}

	static ActivityController<AhorroMain> launch(Context app) {
		// Marking the first launch as done keeps AhorroMain from starting Introduction.
		app.getSharedPreferences("userInfo.pref", 0).edit().putBoolean("isFirstLaunch", false).commit();
		ActivityController<AhorroMain> controller = Robolectric.buildActivity(AhorroMain.class).setup();
		frames(controller.get(), 100);
		return controller;
	}

	static View longPress(ListView list, int position) {
		View row = list.getChildAt(position);
		long down = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		// Holds the finger down for a full second of looper time before lifting, longer than the
		// long-press timeout, so the list delivers a long click instead of a tap; x of 100 only
		// has to fall inside the row.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, y, 0));
		return row;
	}

	/** Opens the drawer with the home button and taps a row. */
	static void pickFromDrawer(AhorroMain main, int row) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// android.R.id.home is the action bar's home button, which toggles the drawer.
		shadowOf(main).clickMenuItem(android.R.id.home);
		frames(main, 600);
		drawer.performItemClick(drawer.getChildAt(row), row, row);
		frames(main, 600);
	}

	static ViewPager pager(Activity main) {
		return (ViewPager) main.findViewById(R.id.pager);
	}

	static ExpenseDayFragment expensePage(Activity main) {
		ViewPager pager = pager(main);
		// The adapter returns its cached fragment for the current page; the cast assumes the
		// expense pages are shown.
		return ((DatePagerAdapter) pager.getAdapter()).getCachedFragment(pager.getCurrentItem());
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String title(Activity main) {
		return main.getActionBar().getTitle().toString();
	}

	@Test
	public void firstLaunchShowsIntroductionUntilItsGoButton() {
		// Nothing sets isFirstLaunch here, so AhorroMain starts Introduction at once.
		AhorroMain main = Robolectric.buildActivity(AhorroMain.class).setup().get();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Introduction.class.getName(), started.getComponent().getClassName());

		Introduction intro = Robolectric.buildActivity(Introduction.class, started).setup().get();
		ViewGroup dots = (ViewGroup) intro.findViewById(R.id.page_control);
		assertEquals(3, dots.getChildCount());
		// The page-control dots mark the current page as pressed.
		assertTrue(dots.getChildAt(0).isPressed());
		swipe(intro, intro.pager, -200);
		assertEquals(1, intro.pager.getCurrentItem());
		assertFalse(dots.getChildAt(0).isPressed());
		assertTrue(dots.getChildAt(1).isPressed());
		// The go button shows only on the last of the three pages, after two swipes.
		assertEquals(View.GONE, intro.goButton.getVisibility());
		swipe(intro, intro.pager, -200);
		assertEquals(View.VISIBLE, intro.goButton.getVisibility());

		intro.goButton.performClick();
		assertTrue(intro.isFinishing());
		// The go button writes isFirstLaunch as false, so a second launch starts nothing.
		assertFalse(app.getSharedPreferences("userInfo.pref", 0).getBoolean("isFirstLaunch", true));
		AhorroMain next = Robolectric.buildActivity(AhorroMain.class).setup().get();
		assertNull(shadowOf(next).getNextStartedActivity());
	}

	@Test
	public void drawerSwapsExpenseAndIncomeAndOpensSummaryAndSettings() {
		addRecord(app, "income", day(0), 1000, 15);
		AhorroMain main = launch(app).get();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);

		shadowOf(main).clickMenuItem(android.R.id.home);
		frames(main, 600);
		// The default title shows while the drawer is open; once it closes the date comes back.
		assertEquals(main.defaultTitle, main.getActionBar().getTitle());
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		frames(main, 600);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof IncomeFragment);
		assertEquals(day(0).replace("-", "/"), title(main));
		// Page 500 holds today: the income saved with day(0) shows there with a thousands
		// separator.
		View incomePage = ((DatePagerAdapter2) pager(main).getAdapter()).getCachedFragment(500).getView();
		assertEquals("1,000", text(incomePage, R.id.text_amount));

		String[] opened = { SummaryActivity.class.getName(), SettingActivity.class.getName() };
		// Rows 2 and 3 start the summary and settings for a result with the row number as request
		// code; coming back leaves the income page checked in the drawer.
		for (int row = 2; row <= 3; row++) {
			pickFromDrawer(main, row);
			IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(opened[row - 2], next.intent.getComponent().getClassName());
			assertEquals(row, next.requestCode);
			shadowOf(main).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
			assertEquals(1, drawer.getCheckedItemPosition());
		}

		pickFromDrawer(main, 0);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ExpenseFragment);
	}

	@Test
	public void afterRecreationTheDrawerStillSwapsPages() {
		ActivityController<AhorroMain> controller = launch(app);
		pickFromDrawer(controller.get(), 1);
		// recreate destroys and rebuilds the activity from saved state, which must keep the income
		// page current for the later swap to work.
		AhorroMain main = controller.recreate().get();
		frames(main, 100);
		pickFromDrawer(main, 1); // the page shown: nothing to swap
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof IncomeFragment);
		pickFromDrawer(main, 0);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ExpenseFragment);
	}

	@Test
	public void swipingMovesOneDayAndListsThatDaysRecords() {
		// With currency USD the day total shows the code and each row a dollar sign; 30 + 15 gives
		// the total of 45.
		app.getSharedPreferences("userInfo.pref", 0).edit().putString("currencyCode", "USD").commit();
		addRecord(app, "expense", day(0), 120.5, 1);
		addRecord(app, "expense", day(1), 30, 3);
		addRecord(app, "expense", day(1), 15, 1);
		AhorroMain main = launch(app).get();
		assertEquals(day(0).replace("-", "/"), title(main));
		assertEquals("120.5", text(expensePage(main).getView(), R.id.text_amount));

		swipe(main, pager(main), -200);
		// Page 500 is today, so one swipe forward lands on 501, which is day(1).
		assertEquals(501, pager(main).getCurrentItem());
		assertEquals(day(1).replace("-", "/"), title(main));
		ExpenseDayFragment page = expensePage(main);
		assertEquals("USD", text(page.getView(), R.id.text_currency));
		assertEquals("45", text(page.getView(), R.id.text_amount));
		assertEquals(2, page.recordList.getCount());
		View row = page.recordList.getChildAt(0);
		assertEquals(app.getString(R.string.type102), text(row, R.id.category_name));
		assertEquals("$30", text(row, R.id.expense_amount));
	}

	@Test
	public void calendarJumpsToThePickedDate() {
		addRecord(app, "expense", day(-40), 70, 1);
		AhorroMain main = launch(app).get();
		shadowOf(main).clickMenuItem(R.id.action_calendar);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The picker takes a zero-based month, hence the minus one.
		String[] picked = day(-40).split("-");
		((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(Integer.valueOf(picked[0]),
				Integer.valueOf(picked[1]) - 1, Integer.valueOf(picked[2]));
		dialog.findViewById(R.id.ok_button).performClick();
		frames(main, 600);

		assertFalse(dialog.isShowing());
		// The pick closes the dialog and moves the pager to the page holding that day.
		assertEquals(497, pager(main).getCurrentItem());
		assertEquals(day(-40).replace("-", "/"), title(main));
		assertEquals("70", text(expensePage(main).getView(), R.id.text_amount));
	}

	@Test
	public void longPressShowsDeleteAndDeleteRemovesTheRecord() {
		addRecord(app, "expense", day(0), 120.5, 1);
		addRecord(app, "expense", day(0), 30, 3);
		AhorroMain main = launch(app).get();
		ExpenseDayFragment page = expensePage(main);
		ListView list = page.recordList;
		// The long press shows the row's delete button; clicking it removes the record from the
		// list, the day total and the database.
		View row = longPress(list, 0);
		View delete = row.findViewById(R.id.button_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// A second of looper time lets the row's removal end before the list is counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(1, list.getCount());
		assertEquals("30", text(page.getView(), R.id.text_amount));
		FinanceDataManager data = new FinanceDataManager(app);
		assertEquals(30, data.sumAmountByDate("expense", day(0)), 0.001);
		data.close();
	}

	@Test
	public void tapOpensRecordDetailAndAddOpensAddRecords() {
		addRecord(app, "expense", day(0), 120.5, 1);
		AhorroMain main = launch(app).get();
		ListView list = expensePage(main).recordList;
		list.performItemClick(list.getChildAt(0), 0, 0);
		// A tap opens RecordDetail with request code 2 and the tapped record; the add menu opens
		// AddRecords with code 1 and the day shown.
		IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RecordDetail.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(2, detail.requestCode);
		assertEquals(120.5, ((ContentValues) detail.intent.getParcelableExtra("record")).getAsDouble("amount"), 0.001);
		assertEquals("expense", detail.intent.getStringExtra("recordType"));

		swipe(main, pager(main), -200);
		shadowOf(main).clickMenuItem(R.id.action_add);
		IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(AddRecords.class.getName(), add.intent.getComponent().getClassName());
		assertEquals(1, add.requestCode);
		assertEquals(day(1), add.intent.getStringExtra("date"));
		assertEquals("expense", add.intent.getStringExtra("recordType"));
		// The record is inserted here as AddRecords would, so RESULT_OK alone must make the page
		// reload its total.
		addRecord(app, "expense", day(1), 8, 2);
		shadowOf(main).receiveResult(add.intent, Activity.RESULT_OK, null);
		assertEquals("8", text(expensePage(main).getView(), R.id.text_amount));
	}

	@Test
	public void budgetPanelShowsWhatIsLeftAndOpensBudgetSettings() {
		// The budget counts from day 1 of the month, so an expense on the 1st counts; with the
		// 10,000 total the panel shows, 2,500 spent leaves 7,500, which is 75%.
		app.getSharedPreferences("userInfo.pref", 0).edit().putInt("budgetStartDate", 1).commit();
		addRecord(app, "expense", day(0).substring(0, 8) + "01", 2500, 1);
		AhorroMain main = launch(app).get();
		View budget = main.findViewById(R.id.budget_view);
		assertEquals(View.VISIBLE, budget.getVisibility());
		assertEquals("75%", text(budget, R.id.text_budget_percent));
		assertEquals("NT$7,500", text(budget, R.id.text_budget_remainamount));
		assertEquals("10,000", text(budget, R.id.text_budget_totalamount));
		View fill = main.findViewById(R.id.view_budget_pig);
		// The pig fill scales to the share left, 0.75, anchored at the image's bottom edge.
		assertEquals(0.75f, fill.getScaleY(), 0.001);
		assertEquals(main.findViewById(R.id.img_budget_pig).getHeight(), fill.getPivotY(), 0.5);

		budget.performClick();
		IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingBudget.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(3, next.requestCode);

		// Turning budgetShow off before the result comes back makes the panel hide on RESULT_OK.
		app.getSharedPreferences("userInfo.pref", 0).edit().putBoolean("budgetShow", false).commit();
		shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, null);
		assertEquals(View.GONE, budget.getVisibility());
	}

	@Test
	public void routineRecordsAreGeneratedOnMovingToTheirDay() {
		ContentValues routine = new ContentValues();
		routine.put("amount", 60);
		routine.put("date", day(0));
		routine.put("account_id", 1);
		routine.put("category_id", 4);
		FinanceDataManager data = new FinanceDataManager(app);
		data.insertRecord("expense", routine);
		// Cycle 1 repeats the routine daily from today, so moving one page on generates the next
		// day's record of 60.
		data.insertRoutine("expense", routine, 1);
		data.close();
		AhorroMain main = launch(app).get();
		assertEquals("60", text(expensePage(main).getView(), R.id.text_amount));

		swipe(main, pager(main), -200);
		assertEquals("60", text(expensePage(main).getView(), R.id.text_amount));
		assertEquals(1, expensePage(main).recordList.getCount());
	}

	@Test
	public void storedPasscodeIsAskedOnResume() {
		// Any stored passcode makes resume start SettingLock in unlock mode.
		app.getSharedPreferences("userInfo.pref", 0).edit().putString("passcode", "1234").commit();
		ActivityController<AhorroMain> controller = launch(app);
		AhorroMain main = controller.get();
		IntentForResult lock = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingLock.class.getName(), lock.intent.getComponent().getClassName());
		assertTrue(lock.intent.getBooleanExtra("UnlockScreen", false));

		SettingLock unlock = Robolectric.buildActivity(SettingLock.class, lock.intent).setup().get();
		ViewGroup row1 = (ViewGroup) unlock.findViewById(R.id.key_row1);
		// Four key taps matching the stored passcode finish the lock screen.
		row1.getChildAt(0).performClick();
		row1.getChildAt(1).performClick();
		row1.getChildAt(2).performClick();
		((ViewGroup) unlock.findViewById(R.id.key_row2)).getChildAt(0).performClick();
		assertTrue(unlock.isFinishing());
		// Stops as the lock screen would cover it, delivers the OK result, then resumes, and no
		// second lock is asked; another full stop and restart asks again.
		controller.pause().stop();
		shadowOf(main).receiveResult(lock.intent, Activity.RESULT_OK, null);
		controller.restart().resume();
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		controller.pause().stop().restart().resume();
		assertEquals(SettingLock.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
