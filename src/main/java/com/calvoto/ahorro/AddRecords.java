/*
 * Adds a new income or expense record, or edits an existing one, using a calculator-style amount
 * field, a paged grid of categories and an options list. onCreate reads the date, record type and
 * optional record from the intent, loads categories and accounts from FinanceDataManager, and
 * builds the views. The order matters: the format, the page size and the pager must exist before
 * populateFromRecord copies an edited record into the form. The form state is held in the
 * package-visible fields. insertRecord reads it for a new record, and saveRecord compares it with
 * the original when editing. lockState follows pause, resume and child results so that a passcode
 * lock screen is shown only on a real return to the app.
 */
package com.calvoto.ahorro;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvoto.ahorro.customview.CalculatorKeyboardController;
import com.calvoto.ahorro.customview.SelectionDialog;
import com.calvoto.ahorro.customview.StyledFontSpan;
import com.calvoto.ahorro.customview.TipsDialog;
import com.calvoto.ahorro.customview.TypefaceCache;
import com.calvoto.ahorro.setting.SettingLock;
import com.calvoto.db.CycleType;
import com.calvoto.db.FinanceDataManager;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddRecords extends Activity implements OnItemClickListener{
	/**
	 * Request codes for child activities. onActivityResult acts only on REQUEST_DESCRIPTION and
	 * REQUEST_RECEIPT_SCAN; any other code just restores lock state and the page indicator.
	 */
	static int REQUEST_DESCRIPTION = 0;
	static int REQUEST_ACCOUNT = 1; 
	static int REQUEST_ROUTINE = 2; 
	static int REQUEST_RECEIPT_SCAN = 3; 
	// UI views
	Button saveButton = null;
    private Button keyboardButton = null;
    private Button scanButton = null;
	// amount views
	TextView amountText = null;
	private TextView scanButtonText = null;

	// page indicator dots of the category pager
	ViewGroup pageControl = null;
	ViewPager categoryPager;

	// record categories
	List pageViews = new ArrayList<ViewGroup>(); // a list of pages; each page
													// contains a GridView
	private List<GridView> gridViews = new ArrayList<GridView>(); // the GridView of each page
	/**
	 * The grid cell currently highlighted. Null means no category has been tapped yet, which the
	 * back handling and getInputCorrectionMessage treat as an empty form.
	 */
	View selectedCategoryView = null;
	// options list, for example: date, description, calendar,...
	private ListView optionsList = null;
	TextView routineView = null;
	TextView descriptionView = null;
	TextView accountView = null;
	
	// Keyboard
	CalculatorKeyboardController hexKeyboard = null;
	
	private FinanceDataManager recordDatabase = null;
    /**
     * Replaced in loadData by the categories of recordType. A category's position here equals page
     * * categoriesPerPage + grid position, and that value is stored in selectedCategoryIndex.
     */
    ArrayList categories = new ArrayList<ContentValues>(); //categories for populating the grids

	/**
	 * Uses '-' as the separator: onActivityResult builds it that way, and insertRecord swaps '-'
	 * for '/' in its analytics detail.
	 */
	String date = null;
	String recordType = null;
	/**
	 * Non-null only when editing. It is the original row, which saveRecord compares against to
	 * find changed columns.
	 */
	ContentValues record = null;
	int editType = -1;
	/**
	 * A position in categories, or -1 when none is chosen. It also stays -1 when an edited
	 * record's category no longer exists.
	 */
	int selectedCategoryIndex = -1;
	
    //Account items
    String[] accountNames;
    /**
     * Index into accountNames. It starts from the "defaultAccountIndex" preference and is replaced
     * by the edited record's account position.
     */
    int accountIndex = 0;
    String[] routineTypes;
    /**
     * 0 means a one-off record, matching CycleType.CYCLE_NONE's ordinal in insertRecord. Values
     * above 0 mark a recurring record.
     */
    int routineCycle = 0;
    String description = "";
	private SharedPreferences prefs;
	private NumberFormat amountFormat;

    /**
     * Moves from STATE_IDLE in onCreate to STATE_PAUSED in onPause, and to STATE_RESULT in
     * onResume or onActivityResult.
     */
    private int lockState = -1;  // password lock state
	

	/**
	 * Reduced to 5 for income in onCreate. This must happen before setupCategoryPager, because
	 * both the page count and category indexes depend on it.
	 */
	int categoriesPerPage = 10;

    private ActionBar actionBar;

	/**
	 * Chooses the title. An edit uses the edit-expense or edit-income string, a new income uses
	 * the add-income string, and a new expense keeps the activity title. It needs record and
	 * recordType from the intent first.
	 */
	private void initActionBar(){
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		// Show Font style title bar.
		actionBar.setDisplayShowCustomEnabled(true);
		String label = getTitle().toString();
		if(record != null)//for edit
			label = (recordType.equals("expense")?getResources().getString(R.string.title_record_edit_expense):getResources().getString(R.string.title_record_edit_income));
		else if(recordType.equals("income"))
			label = this.getResources().getString(R.string.title_addrecord_income);
				
		// Below is the function of font Style action bar.
		SpannableString styledTitle = new SpannableString(label);
		styledTitle.setSpan(new StyledFontSpan(this, "msyh.ttf"), 0, styledTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(styledTitle);
	}

	/**
	 * Must run after recordType is known, because the categories depend on it. It also assigns the
	 * prefs field, which insertRecord later uses for the tracker id.
	 */
	private void loadData(){
		
		// populate database
		recordDatabase = new FinanceDataManager(this);
		categories = recordDatabase.getCategories(recordType);
		accountNames = recordDatabase.getAccountNames();
		routineTypes = getResources().getStringArray(R.array.routine_type);
		// retrieve preference
		prefs = getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE);
		accountIndex = prefs.getInt("defaultAccountIndex", 0); 
		
	}

	/**
	 * Needs hexKeyboard, keyboardButton, amountText and amountFormat to be assigned first. The
	 * amount starts as a formatted zero with no fraction digits, because the minimum fraction
	 * digit count is 0.
	 */
	private void setupAmountInput(){
		
		// setup calculator
		hexKeyboard.setDisplayView(R.id.amount_text);
		keyboardButton.setOnClickListener(new AddRecordsAmountClickListener(this));
		// amount view
		// amountText
		amountText.setTypeface(TypefaceCache.loadTypeface(this, "AGENCYB.TTF"));
		amountText.setText(amountFormat.format(0));
	}
	
	private void setupCategoryPager() {
		
		// setup category icons
		LayoutInflater inflater = getLayoutInflater();
		// This is a ceiling division. For example, 23 categories at 10 per page gives 22/10+1 = 3
		// pages, and the last page holds 23-20 = 3 cells. With no categories, -1/10 truncates to
		// 0, so one empty page is still built.
		int nGrids = (categories.size()-1)/categoriesPerPage + 1; //nGrids - page number
		for (int i = 0; i < nGrids; i++) {
			View page = inflater.inflate(R.layout.category_layout, null);
			GridView gridView = (GridView) page.findViewById(R.id.category_grid);
			gridView.setOnItemClickListener(this);
			// Every page except the last is full. The last page gets whatever remains after the
			// full pages.
			if(i != nGrids-1)
				gridView.setAdapter(new CategoryGridAdapter(this, this, i, categoriesPerPage));
			else//last page
				gridView.setAdapter(new CategoryGridAdapter(this, this, i, categories.size()-categoriesPerPage*i)); 
			pageViews.add(page);
			gridViews.add(gridView);
		}

		// The pager adapter is set only after pageViews is filled, so every page is present when
		// the pager first asks for pages.
		categoryPager.setAdapter(new RecordPagerAdapter(this));
		categoryPager.setCurrentItem(0);
		
		// setup pager indicator
		
		for (int i = 0; i < nGrids; i++) {
			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.pagecontrol_dot);
			dot.setAdjustViewBounds(true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 5dp gap is converted to pixels. For example, a density of 2.0 gives 10 pixels on
			// each side of every dot.
			int margin = (int) (5 * this.getResources().getDisplayMetrics().density);
			params.setMargins(margin, 0, margin, 0);
			dot.setLayoutParams(params);
			pageControl.addView(dot);
		}
		// Marks page 0 as current. There is always at least one dot, because nGrids is at least 1.
		pageControl.getChildAt(0).setPressed(true);
		
		// set page change listener
		categoryPager.setOnPageChangeListener(new AddRecordsPageChangeListener(this));
		
	}
	
	/**
	 * categoryClickListener is a field initializer, so it already exists when onCreate calls this.
	 */
	private void setupOptionsList(){
		
		// setup list view
		OptionListAdapter optionAdapter = new OptionListAdapter(this, this);
		optionsList.setAdapter(optionAdapter);
		
		// set listener
		optionsList.setOnItemClickListener(categoryClickListener);
		
	}
	
	
	/**
	 * Runs only for an edit. The pager jumps to the category's page: order 13 at 10 per page gives
	 * page 13/10 = 1, so dot 0 is released and dot 1 is pressed. The grid cell itself is not
	 * highlighted, so selectedCategoryView stays null.
	 */
	public void populateFromRecord() {
		
		if (record != null) { //populate from this record for edit
			
			// amount
			double amount = record.getAsDouble("amount");
			amountText.setText(amountFormat.format(amount));
			// category
			int order = recordDatabase.getCategoryOrder(record.getAsInteger("category_id"));
			if (order != -1) { //the category hasn't been deleted
				categoryPager.setCurrentItem(order / categoriesPerPage);
				pageControl.getChildAt(0).setPressed(false);
				pageControl.getChildAt(order / categoriesPerPage).setPressed(true);
			}
			// Stored even when it is -1. In that case the pager and dots are left on page 0.
			selectedCategoryIndex = order;
			// account
			accountIndex = recordDatabase.getAccountPosition(record.getAsInteger("account_id"));
			// routine info
			routineCycle = recordDatabase.getRoutineCycle(record.getAsInteger("routine_id"));
			// routineActive records that the edited record was recurring.
			if(routineCycle > 0)
				routineActive = true;
			description = record.getAsString("descr");
		}

	}

    /**
     * For the updateConfirm text, the confirm button goes to AddRecordsNoSaveListener and cancel
     * goes to AddRecordsConfirmListener. Other confirm-cancel prompts only get a confirm callback.
     * Callbacks are attached after show().
     */
    public void showConfirmDialog(String info, int type){
        TipsDialog dialog = new TipsDialog(this, info, type);
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        if(type == TipsDialog.MODE_CONFIRM_CANCEL){
            if(info.equals(getResources().getString(R.string.updateConfirm))) {
                dialog.setConfirmCallback(new AddRecordsNoSaveListener(this));
                dialog.setCancelCallback(new AddRecordsConfirmListener(this));
            }
            else
                dialog.setConfirmCallback(new AddRecordsCancelListener(this));
        }
        dialog.setOnDismissListener(new AddRecordsDismissListener(this));
    }

    /**
     * Shows a list of options with the current row selected. The selection and dismiss listeners
     * are attached after the dialog is shown.
     */
    public void showChoiceDialog(String name, String[] options, int numDivider, int selectedRow){

        SelectionDialog dialog = new SelectionDialog(this, name, options, numDivider, selectedRow);
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.setSelectionListener(new AddRecordsOptionSelectListener(this));
        dialog.setOnDismissListener(new AddRecordsPopupDismissListener(this));
    }

	boolean routineActive = false;
	
	/**
	 * Builds updatedRecord from only the changed columns: amount, category, account and
	 * description. When isSaved is true, only this record is updated. Otherwise the change applies
	 * to the whole recurring series from date onward. The activity finishes with RESULT_OK only if
	 * the last update in the chosen branch reports success, so an edit with no changes ends as
	 * RESULT_CANCELED.
	 */
	public void saveRecord(boolean isSaved) {
		// check if record changed
		boolean needUpdate = false;
		
		ContentValues updatedRecord = new ContentValues();
		Number parsedAmount = null;

		try {
			parsedAmount = amountFormat.parse(amountText.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if(parsedAmount.doubleValue() != record.getAsDouble("amount").doubleValue()){
			updatedRecord.put("amount", Double.valueOf(parsedAmount.doubleValue()));
		}
		// Positions are compared, but the stored value is the category's "_id" taken from the
		// selected entry in categories.
		if(selectedCategoryIndex != recordDatabase.getCategoryOrder(record.getAsInteger("category_id"))){
			updatedRecord.put("category_id", Integer.valueOf(((ContentValues)categories.get(selectedCategoryIndex)).getAsInteger("_id")));
		}
		// Accounts are held by name here, so the new account id is looked up from
		// accountNames[accountIndex].
		if(accountIndex != recordDatabase.getAccountPosition(record.getAsInteger("account_id"))){
			updatedRecord.put("account_id", Integer.valueOf(recordDatabase.getIdByName("account", accountNames[accountIndex])));
		}
		if(!description.equals(record.getAsString("descr"))){
			updatedRecord.put("descr", description);
		}
		
		if(isSaved){
			
			String[] record_id = { String.valueOf(record.getAsInteger("_id")) };
			int orig_routine_id = record.getAsInteger("routine_id");
			int orig_routine_type = recordDatabase.getRoutineCycle(orig_routine_id);
			// If the record was recurring and is now set to no repeat, it is detached by setting
			// routine_id to 0, along with any other changes.
			if(orig_routine_id > 0 && routineCycle == 0){//turn the recurring process to single process
				updatedRecord.put("routine_id", Integer.valueOf(0));
				needUpdate = recordDatabase.updateRecord(recordType, updatedRecord, "_id=?", record_id);		
			}
			else if(routineCycle != 0 && routineCycle != orig_routine_type){//modify routine type from one to recurring / modify routine type among recurring
				// A new routine row is created from the original record. The changed columns are
				// copied into it before routine_id is added, so they do not include the routine
				// id.
				int routine_id = recordDatabase.insertRoutine(recordType, record, routineCycle);
				
				int count = updatedRecord.size();
				if(count > 0){
					recordDatabase.updateRecord("routine", updatedRecord, "_id=?", new String[] { String.valueOf(routine_id) });
				}
				updatedRecord.put("routine_id", Integer.valueOf(routine_id));
				needUpdate = recordDatabase.updateRecord(recordType, updatedRecord, "_id=?", record_id);
			}
			else if(updatedRecord.size() > 0){
				needUpdate = recordDatabase.updateRecord(recordType, updatedRecord, "_id=?", record_id);
			}
		}
		else{
			// Holds the original routine id and the current date. "date>?" with it selects the
			// series' later records, and "date>=?" also includes those on the date itself.
			String[] routine_id_toDelete = { String.valueOf(record.getAsInteger("routine_id")), date };
			int orig_routine_type = recordDatabase.getRoutineCycle(record.getAsInteger("routine_id"));
			
			String[] oldRoutine_id = { String.valueOf(record.getAsInteger("routine_id")) };
			// The pattern starts with a space, so start_date becomes the date, a space, then the
			// current time.
			SimpleDateFormat formatter = new SimpleDateFormat(" HH:mm:ss", Locale.getDefault());
			Date now = new Date();
			// The cycle changed. Later records of the series are deleted first, so the following
			// "date>=?" update only reaches the records left on the date. The routine row then
			// either takes the new cycle and date, or, for cycle 0, is deleted and its records
			// have routine_id cleared.
			if(routineCycle != orig_routine_type){//do different things when routine type changes
				
				/*---choose to delete old records with refer to the old routine_id---*/
				if(!recordDatabase.deleteRecords(recordType, "routine_id=? AND date>?", routine_id_toDelete))
					Log.d("Smatch", "<routine is changed> Delete pre-insert record Error");
				
				/*---choose to update old records with refer to the old routine_id---*/
				if(updatedRecord.size() > 0){
					if(!recordDatabase.updateRecord(recordType, updatedRecord, "routine_id=? AND date>=?", new String[] {routine_id_toDelete[0], routine_id_toDelete[1]}))
						Log.d("Smatch", "<routine is changed> recordType update Error");
				}
				
				if(routineCycle != 0){
					updatedRecord.put("cycle", Integer.valueOf(routineCycle));
					updatedRecord.put("date", date);
					// Only cycle 3 also gets a start_date with the current time appended.
					if(routineCycle == 3)
						updatedRecord.put("start_date", date+formatter.format(now));
					needUpdate = recordDatabase.updateRecord("routine", updatedRecord, "_id=?", oldRoutine_id);
					if(!needUpdate)
						Log.d("Smatch", "<routine is changed> routine update Error");
				} else{
					if(!recordDatabase.deleteRecords("routine", "_id=?", oldRoutine_id))
						Log.d("Smatch", "<routine is changed> recordType delete Error");
					ContentValues reset = new ContentValues();
					reset.put("routine_id", Integer.valueOf(0));
					String[] stringRoutineid = { String.valueOf(record.getAsInteger("routine_id")) };
					needUpdate = recordDatabase.updateRecord(recordType, reset, "routine_id=?", stringRoutineid);
					if(!needUpdate)
						Log.d("Smatch", "<routine is changed> routine update Error");
				}

			}	
			else{//do the same thing when routine type doesn't change
				// The cycle is unchanged. Changes go to the series' records from date onward and
				// to the routine row itself. The result follows the routine row update.
				if(updatedRecord.size() > 0){//then update old records
					if(!recordDatabase.updateRecord(recordType, updatedRecord, "routine_id=? AND date>=?", routine_id_toDelete))
						Log.d("Smatch", "<routine is not changed> recordType update Error");
					needUpdate = recordDatabase.updateRecord("routine", updatedRecord, "_id=?", new String[] {String.valueOf(record.getAsInteger("routine_id"))});
					if(!needUpdate)
						Log.d("Smatch", "<routine is not changed> routine update Error");
				}
			}
		}

		if (needUpdate){
			setResult(Activity.RESULT_OK);
			finish();
		}
		else{
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
		}
	
		
	}
	
	/**
	 * Builds a new row from the form. A one-off record is inserted directly. A recurring record
	 * first creates a routine, and the record is inserted with that routine_id only when the
	 * routine id is positive. An empty description is left out. This local record shadows the
	 * field.
	 */
	public void insertRecord() {
		
		int routine_id = 0;

		Number parsedAmount = null;
		try {
			parsedAmount = amountFormat.parse(amountText.getText().toString());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Requires selectedCategoryIndex to be a valid position in categories.
		int category_id = ((ContentValues) categories.get(selectedCategoryIndex)).getAsInteger("_id");
		int account_id = recordDatabase.getIdByName("account", accountNames[accountIndex]);

		ContentValues record = new ContentValues();
		record.put("amount", Double.valueOf(parsedAmount.doubleValue()));
		record.put("date", date);
		record.put("category_id", Integer.valueOf(category_id));
		record.put("account_id", Integer.valueOf(account_id));
		if (description.length() != 0)
			record.put("descr", description);

		boolean isInserted = false;
		
		// insert into recordType first
		if (routineCycle == CycleType.CYCLE_NONE.ordinal())
			isInserted = recordDatabase.insertRecord(recordType, record);
		else{
			routine_id = recordDatabase.insertRoutine(recordType, record, routineCycle);
			if (routine_id > 0) {
				record.put("routine_id", Integer.valueOf(routine_id));
				isInserted = recordDatabase.insertRecord(recordType, record);
			}
		}
		
		// After a successful insert, up to three analytics events are sent: category usage, the
		// routine choice for recurring records, and a detail line under the tracker id from
		// preferences.
		if (isInserted) {
			//Google Analytics section
			AhorroApplication application = (AhorroApplication) getApplication();
			com.google.android.gms.analytics.Tracker tracker = application.getTracker();
			String label;
			String action = (recordType.equals("expense"))?"ExpenseRecord":"IncomeRecord";
			String trackID = prefs.getString("TrackerID", "UnknownID");
			label = recordDatabase.getNameById("category", category_id);
			// The stored category name may be a string resource name. getIdentifier returns 0 when
			// no such resource exists, and then the raw name is used.
			int labelId = this.getResources().getIdentifier(label, "string", this.getPackageName());
			label = (labelId!=0)?this.getResources().getString(labelId):label;
			String addLabel = "routinNone";
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				.setCategory("Recording")
				.setAction("Category Usage")
				.setLabel(label)
				.build());
			if(record.containsKey("routine_id")){
				// CYCLE_DAY gives daily and CYCLE_MONTH gives monthly. Any other recurring cycle
				// is reported as weekly.
				if(routineCycle == CycleType.CYCLE_DAY.ordinal())
					addLabel = "routinDaily";
				else if(routineCycle == CycleType.CYCLE_MONTH.ordinal())
					addLabel = "routinMonthly";
				else
					addLabel = "routinWeekly";
				tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("Recording")
					.setAction("Routine Choose")
					.setLabel(addLabel+"_"+label)
					.build());
			}
			// The detail line joins these with ", ": the currency code, the current timestamp, the
			// record date with '/' separators, the category label, the amount and the routine
			// label.
			String recordDetail = amountFormat.getCurrency().getCurrencyCode() + 
					", " + ((new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss", Locale.getDefault())).format(new Date())) +
					", " + date.replace("-", "/") +
					", " + label +
					", " + parsedAmount.doubleValue() +
					", " + addLabel;
			tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
				.setCategory(action)
				.setAction(trackID)
				.setLabel(recordDetail)
				.build());
			
			setResult(Activity.RESULT_OK);
			finish();
		}
		else{
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
		}

	}	
	/**
	 * Returns an empty string when the input is acceptable. No category with a zero amount gives
	 * message 1, no category with a nonzero amount gives 3, a category with zero gives 2, and a
	 * category with a negative amount gives 4. The second else binds to the outer if.
	 */
	public String getInputCorrectionMessage() {
		
		double amountDouble = 0;
		try {
			// Text starting with '-' is parsed without it and the result is negated, so a minus in
			// front of the formatted amount still gives a negative value.
			if(!amountText.getText().toString().startsWith("-"))
				amountDouble = (amountFormat.parse(amountText.getText().toString())).doubleValue();
			else
				amountDouble = -(amountFormat.parse(amountText.getText().toString().substring(1))).doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String message = "";
		if (selectedCategoryView == null)
			if(amountDouble == 0)
				message = getResources().getString(R.string.inputCorrection1);
			else
				message = getResources().getString(R.string.inputCorrection3);
		else if (amountDouble == 0)
			message = getResources().getString(R.string.inputCorrection2);
		else if (amountDouble <= 0)
			message = getResources().getString(R.string.inputCorrection4);
		return message;
	}

    /**
     * Both listeners are created when the activity is constructed and receive this activity. They
     * exist before onCreate and onCreateOptionsMenu attach them.
     */
    private View.OnClickListener saveClickListener = new AddRecordsSaveClickListener(this);

    private OnItemClickListener categoryClickListener = new AddRecordsItemClickListener(this);

	/**
	 * Background resource 0 removes the previous cell's highlight before the new cell is marked.
	 */
	public void categorySelected(View view) {
		if (selectedCategoryView != null)
			selectedCategoryView.setBackgroundResource(0);
		selectedCategoryView = view;
		selectedCategoryView.setBackgroundResource(R.color.category_tap);
	}
	
	public void closeKeyboard(){
		if(hexKeyboard.isKeyboardVisible())
			hexKeyboard.hideKeyboard();
	}

	
	/**
	 * Android calls this before onResume on return, so setting STATE_RESULT here stops onResume
	 * from showing the lock screen after one of this activity's own child screens.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		lockState = SettingLock.STATE_RESULT;
		if (requestCode == REQUEST_DESCRIPTION) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getStringExtra("result_content");
				description = result;

				if(descriptionView != null)
					descriptionView.setText(result);
			}
		}
		else if(requestCode == REQUEST_RECEIPT_SCAN){
			if(resultCode == Activity.RESULT_OK && data != null){
				description = data.getStringExtra("description");
				if(descriptionView != null)
					descriptionView.setText(description);
				// set Amount
				amountText.setText(amountFormat.format((data.getDoubleExtra("totalAmount", 0))));

				// set date
				String year = data.getStringExtra("recieptDate");
				// The receipt date is read by position: characters 0-4 are the year, 4-6 the
				// month, and the rest the day, joined with '-'. Without one the date stays as it is.
				if (year != null) {
					// substring(4, 6) needs at least six characters. Everything from position 6
					// onward becomes the day.
					String month = year.substring(4, 6);
					String day = year.substring(6);
					year = year.substring(0, 4);
					date = year + "-" + month + "-" + day;
				}
			}
		}
		// pageControl holds one dot per pager page, so the current item index is also the index of
		// its dot.
		int pageNum = categoryPager.getCurrentItem(); 
		pageControl.getChildAt(pageNum).setPressed(true);
	}

	/**
	 * Checks are done in order: a visible keyboard is hidden first. Next, an empty form (no
	 * category and no positive amount) is cancelled at once. Otherwise the user confirms
	 * cancellation through a dialog.
	 */
	@Override
    public void onBackPressed(){

        double amountDouble = 0;
        try {
            amountDouble = (amountFormat.parse(amountText.getText().toString())).doubleValue();
        } catch (ParseException e) {
			e.printStackTrace();
        }
        
        if(hexKeyboard.isKeyboardVisible())
        	hexKeyboard.hideKeyboard();
        else if (selectedCategoryView == null && !(amountDouble > 0)) {
            setResult(Activity.RESULT_CANCELED, null);
            finish();
        } else{
            showConfirmDialog(getResources().getString(R.string.cancelHint), TipsDialog.MODE_CONFIRM_CANCEL);
        }
    }
	// override
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_record);
		
		// A local preferences handle, separate from the prefs field set later in loadData.
		// Screenshots are blocked with FLAG_SECURE only when a passcode is set.
		SharedPreferences prefs = getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE);
		if (prefs.getString("passcode", "").length() == 0)
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);//added security to prevent from screenShot
		else	
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				     WindowManager.LayoutParams.FLAG_SECURE);//added security to prevent from screenShot
		lockState = SettingLock.STATE_IDLE;
		// setup incoming data
		Intent intent = getIntent();
		date = intent.getStringExtra("date");
		recordType = intent.getStringExtra("recordType");
		// Null when no record extra is passed, which means this is a new record.
		record = intent.getParcelableExtra("record");
        editType = getIntent().getIntExtra("editType", -1);

        actionBar = getActionBar();
		initActionBar();
		
		loadData();
		
        // setup calculator view
		hexKeyboard = new CalculatorKeyboardController(this, R.xml.hexkbd, prefs.getString("currencyCode", "TWD"));
    	keyboardButton = (Button) findViewById(R.id.keyboard_open);
        amountText = (TextView) findViewById(R.id.amount_text);
        
		// setup UI views
		categoryPager = (ViewPager) findViewById(R.id.category_pager);
		pageControl = (ViewGroup) findViewById(R.id.page_control);
		optionsList = (ListView) findViewById(R.id.record_options_list);
		
		AhorroApplication application = (AhorroApplication) getApplication();
		com.google.android.gms.analytics.Tracker tracker = application.getTracker();
		
		if (recordType.equals("income")) {
			if(record == null)
				tracker.setScreenName("Ahorro/Income/Add");
			else
				tracker.setScreenName("Ahorro/Income/Modify");
			keyboardButton.setBackgroundResource(R.drawable.income_edit_button_background);
			((ViewGroup)findViewById(R.id.scan_button_view)).setVisibility(View.GONE);

			// Income uses a half-height pager with 5 categories per page. Both must be set before
			// setupCategoryPager runs.
			ViewGroup.LayoutParams para = categoryPager.getLayoutParams();
			((RelativeLayout.LayoutParams) para).height = ((RelativeLayout.LayoutParams) para).height/2;
			categoryPager.setLayoutParams(para);
			categoriesPerPage = 5;
		}
		else{
			if(record == null)
				tracker.setScreenName("Ahorro/Expense/Add");
			else
				tracker.setScreenName("Ahorro/Expense/Modify");
			// The scan button exists only for expenses. For income these fields stay null and the
			// scan area is hidden.
			scanButton = (Button) findViewById(R.id.scan_button);
			scanButtonText = (TextView) findViewById(R.id.scan_button_tv);
			scanButtonText.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
			scanButton.setOnClickListener(new BarcodeScanClickListener(this));
		}
		
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		
		// Up to two fraction digits and at least none, so 12.5 is shown with one fraction digit
		// and 12 with none. It must be ready before setupAmountInput and populateFromRecord format
		// amounts.
		amountFormat = NumberFormat.getCurrencyInstance();
        amountFormat.setCurrency(Currency.getInstance(prefs.getString("currencyCode", "TWD")));
        amountFormat.setMaximumFractionDigits(2);
        amountFormat.setMinimumFractionDigits(0);
        
		// setupAmountInput, setupCategoryPager and setupOptionsList must run first, because
		// populateFromRecord moves the pager, presses dots and sets amountText.
		setupAmountInput();
		setupCategoryPager();
		setupOptionsList();

		// populate from record if it is an edit request

		populateFromRecord();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_records, menu);

	
		// The save item is given a custom action view. Both its text view and its button show the
		// save label in the same typeface.
		MenuItem item = menu.findItem(R.id.menu_save);  
	
		item.setActionView(R.layout.action_button);  
		item.expandActionView();
        saveButton = (Button) item.getActionView().findViewById(  
                R.id.action_button); 
        TextView saveTitle = (TextView) item.getActionView().findViewById(R.id.action_text);
		String label = getResources().getString(R.string.action_save);
		saveTitle.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		saveButton.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		saveTitle.setText(label);
		saveButton.setText(label);
        saveButton.setOnClickListener(saveClickListener);  
        final View parent = (View)saveButton.getParent();
        // The delegate is queued with post, so it runs on the UI thread after the current pass,
        // once the action view sits inside its parent.
        parent.post(new AddRecordsTouchDelegate(this, parent));
		return true;
	}

	@Override
	public void onDestroy() {
		// Closes the database, releases the keyboard and drops view references. Grid adapters are
		// cleared before the lists are emptied.
		if (recordDatabase != null)
			recordDatabase.close();
		recordDatabase = null;
		categories.clear();
		categories = null;
		prefs = null;
		hexKeyboard.release();
		hexKeyboard = null;
		record = null;
		saveButton = null;
		keyboardButton = null;
        scanButton = null;
        amountText = null;
		scanButtonText = null;
		categoryPager = null;
		pageControl = null;
		pageViews.clear();
		for(GridView e: gridViews){
			e.setAdapter(null);
		} 
		for(View e: (List<View>)pageViews){
		} 
		gridViews.clear();
		selectedCategoryView = null;
		optionsList = null;
		routineView = null;
		descriptionView = null;
		accountView = null;

		super.onDestroy();
	}

	/**
	 * A tap on a category cell. A non-positive amount opens the keyboard, colored by record type,
	 * so an amount can be typed; otherwise the keyboard is closed. The index combines page and
	 * cell: page 1, cell 3 at 10 per page gives 13. The highlight changes only when the index
	 * differs.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int positionFromAdapter, long id) {

		// notice the display text
		double amountDouble = 0;
		try {
			if(!amountText.getText().toString().startsWith("-"))
				amountDouble = (amountFormat.parse(amountText.getText().toString()).doubleValue());
			else
				amountDouble = -(amountFormat.parse(amountText.getText().toString().substring(1)).doubleValue());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (amountDouble <= 0) {
			if(recordType.equals("expense"))
				hexKeyboard.showKeyboard(amountText, R.color.amount_edit_pressed);//custom amount view
			else
				hexKeyboard.showKeyboard(amountText, R.color.amount_income_edit_pressed);//custom amount view
		} 
		else
			closeKeyboard();

		// 选择类别
		int category = categoryPager.getCurrentItem() * categoriesPerPage + positionFromAdapter;
		if (selectedCategoryIndex != category) {
			selectedCategoryIndex = category;
			categorySelected(v);
		}
	}
	
	/**
	 * The home button follows the same rules as onBackPressed. Other items go to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			double amountDouble = 0;
			try {
				amountDouble = (amountFormat.parse(amountText.getText().toString()).doubleValue());
			} catch (ParseException e) {
				e.printStackTrace();
			}

	        if(hexKeyboard.isKeyboardVisible())
	        	hexKeyboard.hideKeyboard();
	        else if (selectedCategoryView == null && !(amountDouble > 0)) {
	            setResult(Activity.RESULT_CANCELED, null);
	            finish();
	        } else{
	            showConfirmDialog(getResources().getString(R.string.cancelHint), TipsDialog.MODE_CONFIRM_CANCEL);
	        }
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
    }

	@Override
	public void onPause() {
		super.onPause();
		lockState = SettingLock.STATE_PAUSED;
	}
	
	/**
	 * After a real pause, with a passcode set, the lock screen is started with request code 1.
	 * onActivityResult does nothing specific for that code beyond lock state and the indicator.
	 * lockState ends as STATE_RESULT in every case.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(lockState == SettingLock.STATE_PAUSED && getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE).getString("passcode", "").length() > 0) {
			lockState = SettingLock.STATE_RESULT;
			Intent overlayIntent = new Intent(this, SettingLock.class);
			overlayIntent.putExtra("UnlockScreen", true);
			startActivityForResult(overlayIntent, 1);
		}
		lockState = SettingLock.STATE_RESULT;
	}
}
