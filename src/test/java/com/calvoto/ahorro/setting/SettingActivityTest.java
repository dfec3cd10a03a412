/*
 * Walks the Settings screens the way the drawer opens them, starting each child activity from the
 * intent its parent asked for and handing its result back by hand. The helpers open and close
 * pairs of ActivityControllers in the lifecycle order a real stack uses. They also tap keys and
 * digits by touch or click, drag rows by their reorder handle, and read rows, hints and window
 * flags. The job tests then check what the screens save to the userInfo.pref preferences and the
 * FinanceDataManager tables and what the main screen shows afterwards. The rule tests pin the
 * result codes Settings returns, when the passcode screen appears, and how deleting accounts or
 * reordering categories changes the stored rows.
 */
package com.calvoto.ahorro.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.calvoto.ahorro.AddRecords;
import com.calvoto.ahorro.AhorroMain;
import com.calvoto.ahorro.R;
import com.calvoto.ahorro.TextEdit;
import com.calvoto.db.FinanceDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The Settings screens as the drawer opens them, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * The preference file the settings screens write and the main screen reads.
	 */
	SharedPreferences prefs;
	FinanceDataManager data;

	@Before
	public void setUp() {
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo.pref", 0);
		data = new FinanceDataManager(RuntimeEnvironment.getApplication());
		// The main screen is not treated as a first launch, so setup() does not start an extra
		// activity on top of it.
		prefs.edit().putBoolean("isFirstLaunch", false).commit();
	}

	// ---- helpers: start the activity the parent just asked for, and hand its result back ----

	static <T extends Activity> ActivityController<T> open(ActivityController<?> parent, Class<T> type) {
		// The parent's pending request is only peeked here, so close can still take the same
		// request from the queue and reply to it.
		Intent intent = shadowOf(parent.get()).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The parent is paused before the child is set up, matching the order a real stack would
		// use.
		parent.pause();
		return Robolectric.buildActivity(type, intent).setup();
	}

	static void close(ActivityController<?> parent, ActivityController<?> child) {
		// The child must have finished itself: close only delivers its result and does not finish
		// it.
		assertTrue(child.get().isFinishing());
		ShadowActivity.IntentForResult asked = shadowOf(parent.get()).getNextStartedActivityForResult();
		child.pause();
		// The child's result code and intent go back to the parent as the answer to its request,
		// then the parent resumes and the child is torn down.
		shadowOf(parent.get()).receiveResult(asked.intent, shadowOf(child.get()).getResultCode(),
				shadowOf(child.get()).getResultIntent());
		parent.resume();
		child.stop().destroy();
	}

	/** The drawer's Settings row, request code 3. */
	static ActivityController<SettingActivity> openSettings(ActivityController<AhorroMain> main) {
		ListView drawer = main.get().findViewById(R.id.left_drawer);
		// Drawer row 3 is Settings. The click alone leaves nothing queued until
		// commitPendingChange runs, after which request code 3 is expected.
		drawer.performItemClick(null, 3, 3);
		main.get().commitPendingChange();
		assertEquals(3, shadowOf(main.get()).peekNextStartedActivityForResult().requestCode);
		return open(main, SettingActivity.class);
	}

	static void clickRow(AdapterView<?> list, int position) {
		// The clicked child view is counted from the first visible row, so positions past a scroll
		// still find their view.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	static void clickSave(Activity activity) {
		activity.findViewById(R.id.action_button).performClick();
	}

	/**
	 * Sets the text directly, bypassing any keyboard.
	 */
	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Checks the latest dialog's text and presses its confirm button. */
	static void confirmDialog(int text) {
		// Fails unless the newest dialog is showing with exactly this message, which is how the
		// tests tell the refusals and confirmations apart.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(dialog.getContext().getString(text),
				((TextView) dialog.findViewById(R.id.dialog_tips)).getText().toString());
		dialog.findViewById(R.id.dialog_confirm).performClick();
		// Idling lets whatever the confirm posted finish before the next step.
		ShadowLooper.idleMainLooper();
	}

	static void tapKey(KeyboardView keyboard, int code) {
		// Every key whose first code matches gets a down and an up at its centre 50 ms apart, as a
		// real tap would deliver.
		for (Keyboard.Key key : keyboard.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				float x = key.x + key.width / 2f, y = key.y + key.height / 2f;
				long t = SystemClock.uptimeMillis();
				keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				keyboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	static void tapDigits(Activity lock, String digits) {
		// The three rows hold digits 1 to 9 and any other character falls back to key_0, so only
		// digit strings should be passed.
		int[] rows = { R.id.key_row1, R.id.key_row2, R.id.key_row3 };
		for (char d : digits.toCharArray()) {
			View key = lock.findViewById(R.id.key_0);
			for (int row : rows)
				for (int i = 0; i < 3; i++) {
					Button b = (Button) ((ViewGroup) lock.findViewById(row)).getChildAt(i);
					if (b.getText().charAt(0) == d)
						key = b;
				}
			key.performClick();
		}
	}

	static String hint(Activity lock) {
		return ((TextView) lock.findViewById(R.id.input_hint)).getText().toString();
	}

	static boolean secure(Activity activity) {
		// True when the window has FLAG_SECURE, which the screens set while a passcode is stored.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
	}

	static String rowText(ListView list, int position) {
		// Builds the row view from the adapter rather than from the list's children, so rows that
		// are not laid out can be read too.
		return ((TextView) list.getAdapter().getView(position, null, list)
				.findViewById(R.id.setting_list_text)).getText().toString();
	}

	/** Taps the account's row, presses Delete and then a button of the dialog that opens. */
	static void deleteAccount(ActivityController<SettingAccounts> accounts, int row, int button) {
		clickRow((ListView) accounts.get().findViewById(R.id.setting_accountlist), row);
		ActivityController<TextEdit> edit = open(accounts, TextEdit.class);
		edit.get().findViewById(R.id.button_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		close(accounts, edit);
	}

	/** Presses a row's reorder handle and drags it down or up to another row, then lets go. */
	static void drag(RecyclerView list, int from, int to) {
		View row = list.findViewHolderForAdapterPosition(from).itemView;
		View handle = row.findViewById(R.id.reorder);
		float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		// Each row is crossed in four quarter-height steps, plus two extra to pass the centre of
		// the target. Dragging 0 to 2 makes 10 moves of a quarter row each, 2.5 rows in all.
		int steps = 4 * Math.abs(to - from) + 2;
		float step = (to > from ? 1 : -1) * row.getHeight() / 4f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
			// The short idle between moves lets the touch helper react to each move before the
			// next one.
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * steps, MotionEvent.ACTION_UP, x, y + step * steps, 0));
		// The final idle lets the drop animation and any reorder callbacks finish.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	static String categoryName(RecyclerView list, int position) {
		// Only works for positions whose view holder is currently bound.
		return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
				.findViewById(R.id.category_name)).getText().toString();
	}

	/**
	 * Each inserted record is 100 on 2026-01-05, so counts by account or category show where it
	 * went.
	 */
	void addRecord(String table, int accountId, int categoryId) {
		ContentValues record = new ContentValues();
		record.put("amount", 100);
		record.put("date", "2026-01-05");
		record.put("account_id", accountId);
		record.put("category_id", categoryId);
		data.insertRecord(table, record);
	}

	int count(String table, String column, int value) {
		// Counts the rows where the column equals the value, reading only _id.
		return data.queryRecords(table, new String[] { "_id" }, column + "=?",
				new String[] { String.valueOf(value) }, null, null, null, null).size();
	}

	// ---- jobs ----

	@Test
	public void budgetSavedAndMainPanelFollows() {
		ActivityController<AhorroMain> main = Robolectric.buildActivity(AhorroMain.class).setup();
		ActivityController<SettingActivity> settings = openSettings(main);
		// Settings row 0 opens the budget screen.
		clickRow((ListView) settings.get().findViewById(R.id.setting_list), 0);
		ActivityController<SettingBudget> budget = open(settings, SettingBudget.class);
		SettingBudget b = budget.get();

		b.findViewById(R.id.keyboard_open).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		KeyboardView keyboard = b.findViewById(R.id.keyboardview);
		// Typing 2 5 0 0 0, then backspace and OK, gives 2500, and OK must also hide the keyboard.
		for (int code : new int[] { 2, 5, 0, 0, 0, -1, 200 })
			tapKey(keyboard, code);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, keyboard.getVisibility());
		assertEquals("NT$2,500", ((TextView) b.findViewById(R.id.amount_text)).getText().toString());

		b.findViewById(R.id.btn_date_select).performClick();
		View slider = b.findViewById(R.id.date_slider);
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Scrolling to 14 day widths plus 3 px between the down and up events must snap the slider
		// to the 15th day.
		slider.scrollTo(14 * b.dayWidth + 3, 0);
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 10, 0));
		b.findViewById(R.id.ok_button).performClick();
		assertTrue(((TextView) b.findViewById(R.id.subtitle_date)).getText().toString().contains("15th"));
		// The display switch is turned off, which is saved as budgetShow false.
		b.findViewById(R.id.display_switch).performClick();

		clickSave(b);
		assertEquals(2500, prefs.getInt("budgetAmount", 0));
		assertEquals(15, prefs.getInt("budgetStartDate", 0));
		assertEquals(false, prefs.getBoolean("budgetShow", true));
		close(settings, budget);
		// Leaving Settings after the budget screen reported back must return
		// RESULT_BUDGET_CHANGED, and the main screen then shows the new total and hides the budget
		// panel.
		settings.get().onBackPressed();
		assertEquals(SettingActivity.RESULT_BUDGET_CHANGED, shadowOf(settings.get()).getResultCode());
		close(main, settings);

		assertEquals("2,500", ((TextView) main.get().findViewById(R.id.text_budget_totalamount)).getText().toString());
		assertEquals(View.GONE, main.get().findViewById(R.id.budget_view).getVisibility());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void budgetDayLabelsTakeTheirDimensionOnce() {
		SettingBudget b = Robolectric.buildActivity(SettingBudget.class).setup().get();
		TextView day = (TextView) ((ViewGroup) b.findViewById(R.id.date_view)).getChildAt(4);
		assertEquals(b.getResources().getDimension(R.dimen.size_date_slider_text), day.getTextSize(), 0.5);
	}

	@Test
	public void accountsAddRefusedAddedRenamedAndMadeDefault() {
		ActivityController<AhorroMain> main = Robolectric.buildActivity(AhorroMain.class).setup();
		ActivityController<SettingActivity> settings = openSettings(main);
		clickRow((ListView) settings.get().findViewById(R.id.setting_list), 1);
		ActivityController<SettingAccounts> accounts = open(settings, SettingAccounts.class);
		ListView list = accounts.get().findViewById(R.id.setting_accountlist);
		// A fresh install has one account, Cash, marked as the default.
		assertEquals("Cash (default)", rowText(list, 0));

		shadowOf(accounts.get()).clickMenuItem(R.id.action_add);
		ActivityController<TextEdit> edit = open(accounts, TextEdit.class);
		type(edit.get(), R.id.text_edit_field, "");
		clickSave(edit.get());
		// The empty name is refused first, then the existing name Cash, and the dialog message
		// tells the two refusals apart.
		confirmDialog(R.string.nameEmptyHint);
		type(edit.get(), R.id.text_edit_field, "Cash");
		clickSave(edit.get());
		confirmDialog(R.string.accountExist);
		type(edit.get(), R.id.text_edit_field, "Bank");
		clickSave(edit.get());
		// Adding Bank asks whether to make it the default, and confirming moves the default mark
		// from Cash to Bank.
		confirmDialog(R.string.setDefaultConfirm);
		close(accounts, edit);
		assertEquals("Cash", rowText(list, 0));
		assertEquals("Bank (default)", rowText(list, 1));

		clickRow(list, 1);
		edit = open(accounts, TextEdit.class);
		assertEquals("Bank", ((TextView) edit.get().findViewById(R.id.text_edit_field)).getText().toString());
		type(edit.get(), R.id.text_edit_field, "Card");
		clickSave(edit.get());
		close(accounts, edit);
		// Renaming the default account keeps it the default.
		assertEquals("Card (default)", rowText(list, 1));

		clickRow(list, 0);
		edit = open(accounts, TextEdit.class);
		// Saving Cash unchanged still offers to make it default, and confirming moves the mark
		// back from Card.
		clickSave(edit.get());
		confirmDialog(R.string.setDefaultConfirm);
		close(accounts, edit);
		assertEquals("Cash (default)", rowText(list, 0));
		assertEquals("Card", rowText(list, 1));

		accounts.get().onBackPressed();
		close(settings, accounts);
		settings.get().onBackPressed();
		assertEquals(SettingActivity.RESULT_ACCOUNT_CHANGED, shadowOf(settings.get()).getResultCode());
	}

	@Test
	public void currencyListedSearchedAndTappedShowsOnDayPages() {
		ActivityController<AhorroMain> main = Robolectric.buildActivity(AhorroMain.class).setup();
		ActivityController<SettingActivity> settings = openSettings(main);
		ListView rows = settings.get().findViewById(R.id.setting_list);
		// Settings row 2 opens the currency list, and the check is shown only on the row of the
		// current currency.
		clickRow(rows, 2);
		ActivityController<SettingCurrency> currency = open(settings, SettingCurrency.class);
		ListView list = currency.get().findViewById(R.id.setting_currencylist);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.setting_currency_check).getVisibility());
		clickRow(list, 1);
		assertEquals("USD", prefs.getString("currencyCode", ""));
		close(settings, currency);
		// The Settings row shows the new code once the currency screen has finished.
		assertEquals("USD", ((TextView) rows.getChildAt(2).findViewById(R.id.setting_subtitle)).getText().toString());

		clickRow(rows, 2);
		currency = open(settings, SettingCurrency.class);
		list = currency.get().findViewById(R.id.setting_currencylist);
		SearchView search = (SearchView) shadowOf(currency.get()).getOptionsMenu()
				.findItem(R.id.action_search).getActionView();
		// Filtering with "us" leaves two entries. The current USD comes first and is checked, and
		// tapping the other one saves AUD.
		search.setQuery("us", false);
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("USD", list.getAdapter().getItem(0));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.setting_currency_check).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.setting_currency_check).getVisibility());
		clickRow(list, 1);
		assertEquals("AUD", prefs.getString("currencyCode", ""));
		close(settings, currency);
		settings.get().onBackPressed();
		close(main, settings);

		// The main screen's day page shows the chosen code after Settings returns.
		assertEquals("AUD", ((TextView) main.get().findViewById(R.id.text_currency)).getText().toString());
	}

	@Test
	public void passcodeSetAfterAMismatchThenAskedOnResumeWithSecureWindows() {
		ActivityController<AhorroMain> main = Robolectric.buildActivity(AhorroMain.class).setup();
		ActivityController<SettingActivity> settings = openSettings(main);
		Switch lockSwitch = settings.get().findViewById(R.id.setting_switch);
		lockSwitch.performClick();
		ActivityController<SettingLock> lock = open(settings, SettingLock.class);
		// The first four digits are the new code. After 200 ms the lock screen asks for it again.
		tapDigits(lock.get(), "1234");
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(lock.get().getString(R.string.passcode_input_hint2), hint(lock.get()));
		tapDigits(lock.get(), "1235");
		// A different second entry shows the mismatch hint and starts the entry over, so 1234 must
		// be typed twice more to save.
		assertEquals(lock.get().getString(R.string.passcode_error_hint1), hint(lock.get()));
		tapDigits(lock.get(), "1234");
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		tapDigits(lock.get(), "1234");
		assertEquals("1234", prefs.getString("passcode", ""));
		close(settings, lock);
		// A stored passcode makes both the settings window and the main window secure.
		assertTrue(secure(settings.get()));
		assertTrue(lockSwitch.isChecked());
		settings.get().onBackPressed();
		close(main, settings);
		assertTrue(secure(main.get()));

		// A round trip through the background must bring up the lock screen with UnlockScreen set,
		// and the right code dismisses it without asking again.
		main.pause().stop().restart().start().resume();
		Intent ask = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
		assertTrue(ask.getBooleanExtra("UnlockScreen", false));
		lock = open(main, SettingLock.class);
		tapDigits(lock.get(), "1234");
		close(main, lock);
		assertEquals(null, shadowOf(main.get()).peekNextStartedActivityForResult());
	}

	@Test
	public void passcodeTurnedOffOnlyWithTheRightCode() {
		prefs.edit().putString("passcode", "4321").commit();
		ActivityController<AhorroMain> main = Robolectric.buildActivity(AhorroMain.class).setup();
		// With a passcode already stored, the main screen is secure and asks for the code as soon
		// as it is created.
		assertTrue(secure(main.get()));
		ActivityController<SettingLock> lock = open(main, SettingLock.class);
		tapDigits(lock.get(), "4321");
		close(main, lock);

		ActivityController<SettingActivity> settings = openSettings(main);
		Switch lockSwitch = settings.get().findViewById(R.id.setting_switch);
		assertTrue(lockSwitch.isChecked());
		lockSwitch.performClick();
		lock = open(settings, SettingLock.class);
		tapDigits(lock.get(), "1111");
		// A wrong code shows the error hint and keeps the stored passcode.
		assertEquals(lock.get().getString(R.string.passcode_error_hint2), hint(lock.get()));
		assertEquals("4321", prefs.getString("passcode", ""));
		tapDigits(lock.get(), "4321");
		// The right code turns the lock off by storing an empty passcode, and the windows lose
		// FLAG_SECURE.
		assertEquals("", prefs.getString("passcode", ""));
		close(settings, lock);
		assertEquals(false, secure(settings.get()));
		settings.get().onBackPressed();
		close(main, settings);
		assertEquals(false, secure(main.get()));
	}

	@Test
	public void categoriesAddedRenamedWithIconAndDeletedWithRecords() {
		// One expense record in category 2 lets the delete below show that a category's records go
		// with it.
		addRecord("expense", 1, 2);
		ActivityController<SettingCategory> category = Robolectric.buildActivity(SettingCategory.class).setup();
		RecyclerView list = category.get().findViewById(R.id.mRecyclerView);

		category.get().findViewById(R.id.category_add).performClick();
		ActivityController<SettingCategoryEdit> edit = open(category, SettingCategoryEdit.class);
		clickSave(edit.get());
		confirmDialog(R.string.nameEmptyHint);
		type(edit.get(), R.id.category_name, "Pets");
		// Grid position 3 picks the fourth entry of icon_list as the new category's icon.
		clickRow((AdapterView<?>) edit.get().findViewById(R.id.category_grid), 3);
		clickSave(edit.get());
		close(category, edit);
		String[] icons = edit.get().getResources().getStringArray(R.array.icon_list);
		// The added category is the eleventh expense category, after the ten the test expects by
		// default.
		ContentValues added = (ContentValues) data.getCategories("expense").get(10);
		assertEquals(11, list.getAdapter().getItemCount());
		assertEquals("Pets", added.getAsString("name"));
		assertEquals(icons[3], added.getAsString("icon"));

		// Scrolling to the top and idling binds the first row's view holder before it is clicked.
		list.scrollToPosition(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		list.findViewHolderForAdapterPosition(0).itemView.performClick();
		edit = open(category, SettingCategoryEdit.class);
		assertEquals("Edit Category", edit.get().getActionBar().getTitle().toString());
		assertEquals("Food", ((TextView) edit.get().findViewById(R.id.category_name)).getText().toString());
		type(edit.get(), R.id.category_name, "Meals");
		clickRow((AdapterView<?>) edit.get().findViewById(R.id.category_grid), 4);
		clickSave(edit.get());
		close(category, edit);
		ShadowLooper.idleMainLooper();
		assertEquals("Meals", categoryName(list, 0));
		// Editing the first row, Food, to Meals with icon 4 is stored on category id 1.
		assertEquals(icons[4], data.getCategoryIcon(1));

		list.findViewHolderForAdapterPosition(1).itemView.performClick();
		edit = open(category, SettingCategoryEdit.class);
		edit.get().findViewById(R.id.button_delete).performClick();
		// Deleting the second row after confirming removes the category and every expense record
		// that used category id 2.
		confirmDialog(R.string.categoryDeleteConfirm);
		close(category, edit);
		assertEquals(10, list.getAdapter().getItemCount());
		assertEquals(0, count("expense", "category_id", 2));

		category.get().onBackPressed();
		// Leaving the category screen after changes returns RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(category.get()).getResultCode());
	}

	@Test
	public void categoriesReorderedTwiceInOneVisitAreSavedAndShownInAddRecords() {
		ActivityController<AhorroMain> main = Robolectric.buildActivity(AhorroMain.class).setup();
		ActivityController<SettingActivity> settings = openSettings(main);
		// Settings row 4 opens the category screen.
		clickRow((ListView) settings.get().findViewById(R.id.setting_list), 4);
		ActivityController<SettingCategory> category = open(settings, SettingCategory.class);
		RecyclerView list = category.get().findViewById(R.id.mRecyclerView);

		// The first press of the action button enters edit mode so the reorder handles take drags,
		// and the second press saves.
		clickSave(category.get());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		drag(list, 0, 2);
		assertEquals("Food", categoryName(list, 2));
		clickSave(category.get());
		// The stored name of the moved row is type100, while the screen shows Food.
		assertEquals("type100", ((ContentValues) data.getCategories("expense").get(2)).getAsString("name"));

		clickSave(category.get());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// A second drag in the same visit must also be saved, now moving Drinks to the top.
		drag(list, 0, 1);
		assertEquals("Drinks", categoryName(list, 0));
		clickSave(category.get());

		category.get().onBackPressed();
		close(settings, category);
		settings.get().onBackPressed();
		close(main, settings);
		shadowOf(main.get()).clickMenuItem(R.id.action_add);
		AddRecords add = open(main, AddRecords.class).get();
		ViewGroup firstPage = (ViewGroup) ((ViewGroup) add.findViewById(R.id.category_pager)).getChildAt(0);
		AdapterView<?> grid = firstPage.findViewById(R.id.category_grid);
		String[] shown = new String[3];
		for (int i = 0; i < 3; i++)
			shown[i] = ((TextView) grid.getChildAt(i).findViewById(R.id.category_name)).getText().toString();
		// AddRecords' first category page follows the saved order: Drinks, Breakfast, Food.
		assertArrayEquals(new String[] { "Drinks", "Breakfast", "Food" }, shown);
	}

	@Test
	public void aboutShowsItsPictureAndTheMailButtonSendsAnEmail() {
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		// Settings row 6 opens the About screen.
		clickRow((ListView) settings.get().findViewById(R.id.setting_list), 6);
		SettingAbout about = open(settings, SettingAbout.class).get();
		assertTrue(((android.widget.ImageView) about.findViewById(R.id.img_about)).getDrawable() != null);
		about.findViewById(R.id.btn_mail).performClick();
		Intent mail = shadowOf(about).getNextStartedActivity();
		// The mail button sends an ACTION_SEND intent typed message/rfc822 with one recipient and
		// the app's mail subject.
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
		assertEquals(about.getString(R.string.email_title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	// ---- rules ----

	/** Opens the given rows of Settings, each coming back with RESULT_OK, then leaves Settings. */
	static ShadowActivity leaveSettingsAfter(int... rows) {
		// No main screen is involved here: each row's child activity is answered directly with
		// RESULT_OK without being started, so only Settings' own result logic is exercised.
		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		ListView list = settings.get().findViewById(R.id.setting_list);
		for (int row : rows) {
			clickRow(list, row);
			Intent asked = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
			shadowOf(settings.get()).receiveResult(asked, Activity.RESULT_OK, null);
		}
		settings.get().onBackPressed();
		return shadowOf(settings.get());
	}

	@Test
	public void settingsResultCodeTellsTheMainScreenWhatChanged() {
		// Leaving without visiting a row returns RESULT_CANCELED with no intent.
		assertEquals(Activity.RESULT_CANCELED, leaveSettingsAfter().getResultCode());
		assertEquals(null, leaveSettingsAfter().getResultIntent());
		assertEquals(SettingActivity.RESULT_BUDGET_CHANGED, leaveSettingsAfter(0).getResultCode());
		assertEquals(SettingActivity.RESULT_ACCOUNT_CHANGED, leaveSettingsAfter(1).getResultCode());
		// Row 1, accounts, and row 4, categories, both report an account change.
		assertEquals(SettingActivity.RESULT_ACCOUNT_CHANGED, leaveSettingsAfter(4).getResultCode());
		assertEquals(SettingActivity.RESULT_ALL_CHANGED, leaveSettingsAfter(2).getResultCode());
		// A budget change and an account change together are reported as a change to everything,
		// as are row 2, currency, and row 5.
		assertEquals(SettingActivity.RESULT_ALL_CHANGED, leaveSettingsAfter(0, 4).getResultCode());
		assertEquals(SettingActivity.RESULT_ALL_CHANGED, leaveSettingsAfter(5).getResultCode());
		// Row 6, About, adds no result intent.
		assertEquals(null, leaveSettingsAfter(6).getResultIntent());
	}

	@Test
	public void passcodeAskedOnlyOnComingBackFromTheBackground() {
		prefs.edit().putString("passcode", "1234").commit();
		ActivityController<SettingBudget> budget = Robolectric.buildActivity(SettingBudget.class).setup();
		// A screen created with a passcode stored is secure but does not ask for the code on
		// creation.
		assertTrue(secure(budget.get()));
		assertEquals(null, shadowOf(budget.get()).peekNextStartedActivityForResult());

		budget.pause().stop().restart().start().resume();
		ActivityController<SettingLock> lock = open(budget, SettingLock.class);
		lock.get().onBackPressed();
		// Back must not dismiss the lock screen that guards a return from the background.
		assertEquals(false, lock.get().isFinishing());
		tapDigits(lock.get(), "1234");
		close(budget, lock);
		assertEquals(null, shadowOf(budget.get()).peekNextStartedActivityForResult());
		assertEquals("1234", prefs.getString("passcode", ""));

		ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
		Switch lockSwitch = settings.get().findViewById(R.id.setting_switch);
		lockSwitch.performClick();
		lock = open(settings, SettingLock.class);
		lock.get().onBackPressed();
		// Back on the lock screen started by the switch does finish it, cancelling the change, so
		// the switch stays on and nothing else is asked.
		close(settings, lock);
		assertTrue(lockSwitch.isChecked());
		assertEquals(null, shadowOf(settings.get()).peekNextStartedActivityForResult());
		settings.get().onBackPressed();
		// Cancelling the lock change leaves Settings with RESULT_CANCELED and no intent.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings.get()).getResultCode());
		assertEquals(null, shadowOf(settings.get()).getResultIntent());
	}

	@Test
	public void accountsDeletedKeepingTheDefaultAndMovingRecordsToIt() {
		// Together with Cash these make five accounts, and index 3 makes D the default.
		for (String name : new String[] { "B", "C", "D", "E" })
			data.addAccount(name);
		prefs.edit().putInt("defaultAccountIndex", 3).commit();
		// The expense record is on account 2 (B) and the income record on account 3 (C).
		addRecord("expense", 2, 1);
		addRecord("income", 3, 11);
		ActivityController<SettingAccounts> accounts = Robolectric.buildActivity(SettingAccounts.class).setup();
		ListView list = accounts.get().findViewById(R.id.setting_accountlist);

		// E holds no records, so a plain confirm deletes it and D stays the default in row 3.
		deleteAccount(accounts, 4, R.id.dialog_confirm);
		assertEquals("D (default)", rowText(list, 3));
		// btn_01 deletes C along with its income record.
		deleteAccount(accounts, 2, R.id.btn_01);
		assertEquals(0, count("income", "account_id", 3));
		// btn_02 moves B's expense record onto the default D, account 4, which then moves up to
		// row 1.
		deleteAccount(accounts, 1, R.id.btn_02);
		assertEquals(1, count("expense", "account_id", 4));
		assertEquals("D (default)", rowText(list, 1));
		// Deleting the default D moves its record to Cash, account 1, which becomes the default,
		// and Cash is then the only account left.
		deleteAccount(accounts, 1, R.id.btn_02);
		assertEquals(1, count("expense", "account_id", 1));
		assertEquals("Cash (default)", rowText(list, 0));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void categoryOrderSavedForTheTabBeingLeft() {
		ActivityController<SettingCategory> category = Robolectric.buildActivity(SettingCategory.class).setup();
		RecyclerView list = category.get().findViewById(R.id.mRecyclerView);
		clickSave(category.get());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		drag(list, 0, 1);
		// Switching tabs in edit mode ends it and saves the expense order, so type101 comes first.
		// The income order is untouched and type200 stays first.
		category.get().findViewById(R.id.tab_income).performClick();
		assertEquals(false, category.get().editMode);
		assertEquals("type101", ((ContentValues) data.getCategories("expense").get(0)).getAsString("name"));
		assertEquals("type200", ((ContentValues) data.getCategories("income").get(0)).getAsString("name"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After the switch the list shows the five income categories.
		assertEquals(5, list.getAdapter().getItemCount());
	}
}
