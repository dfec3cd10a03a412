/*
 * Shows one income or expense record passed in the launching intent, lets the user edit or delete
 * it, and guards the screen with the passcode lock. onCreate reads the record and its type, binds
 * the views, recolours the income layout, then calls setupTexts before setupActionBar so the title
 * exists, and finally displayRecord, which looks up names, icon and routine cycle through
 * FinanceDataManager. Edit and delete clicks go to listener classes built with this activity,
 * which can reach its package-private fields and public methods such as deleteRecord,
 * showTipsDialog and showActionList. When an edit returns RESULT_OK the record is re-read and
 * redrawn, and recordChanged makes both back and up report RESULT_OK to the caller. lockState,
 * moved by onPause, onResume and onActivityResult, decides when the SettingLock screen is
 * launched.
 */
package com.calvoto.ahorro;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvoto.ahorro.customview.ActionListDialog;
import com.calvoto.ahorro.customview.StyledFontSpan;
import com.calvoto.ahorro.customview.TipsDialog;
import com.calvoto.ahorro.customview.TypefaceCache;
import com.calvoto.ahorro.setting.SettingLock;
import com.calvoto.db.FinanceDataManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class RecordDetail extends Activity {
	
	/**
	 * Bound once in onCreate and set to null in onDestroy, so they are valid only between those
	 * calls.
	 */
	private TextView accountView, routineView, amountView, descriptionView, categoryNameView, dateView;
	private ImageView categoryIcon;
	private ActionBar actionBar;
	
	/**
	 * Assigned in onCreateOptionsMenu, so it stays null until the options menu is built;
	 * package-private like record, recordType, date and routineTypeIndex, so other classes in this
	 * package can use it.
	 */
	Button actionButton = null;
	private Button deleteButton = null;
	
	private FinanceDataManager dbHelper = null;
	/**
	 * The row received as the "record" parcelable extra; the keys _id, routine_id, date,
	 * category_id, account_id, descr and amount are read from it. After a successful edit it is
	 * replaced by a fresh query on the same _id.
	 */
	ContentValues record = null;
	Resources resources = null;
	
	/**
	 * Passed as the first argument to the FinanceDataManager delete and lookup calls. onCreate
	 * treats only "income" specially, while setupTexts treats only "expense" specially, so any
	 * other value gets the expense colours but the income titles.
	 */
	String recordType = "";
	private String title = "";
	
	String date = "";
	/**
	 * Index into R.array.routine_type, refreshed by displayRecord from the record's routine_id.
	 */
	int routineTypeIndex = 0;

	/**
	 * Set when an edit returns RESULT_OK and never cleared, so once any edit succeeds both back
	 * and up report RESULT_OK.
	 */
	private boolean recordChanged = false;
	/**
	 * Compared against SettingLock states: IDLE in onCreate, PAUSED in onPause, RESULT after
	 * onResume or any returned result.
	 */
	private int lockState = -1;
	/**
	 * Amount text size in dp. onCreate replaces it with the layout's size, and onActivityResult
	 * restores it before displayRecord runs again.
	 */
	private float defaultTextSize = 45;
	
	private View.OnClickListener saveClickListener = new RecordDetailEditClickListener(this);
	private View.OnClickListener deleteClickListener = new RecordDetailDeleteClickListener(this);
	
	/**
	 * which chooses the scope: 0 deletes only this row by _id, and any larger value goes to
	 * deleteRoutine with which - 1, the routine id and this record's date, so which = 2 passes 1.
	 * Returns whatever the helper returns.
	 */
	final boolean deleteRecord(int which){
		boolean result;
		int recordId = record.getAsInteger("_id");
		if(which == 0){//Delete this record
			result = dbHelper.deleteRecords(recordType, "_id="+recordId, null);  
		}else{//Delete the routine
			int routineId = record.getAsInteger("routine_id");
			String recordDate = record.getAsString("date"); 
			result = dbHelper.deleteRoutine(which - 1, recordType, routineId, recordDate); 
		}
		return result;
	}
	
	/**
	 * Must run after setupTexts, which fills title; called earlier it would show the empty initial
	 * title.
	 */
	private void setupActionBar(){
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		this.actionBar.setDisplayShowTitleEnabled(true);
		this.actionBar.setDisplayShowCustomEnabled(true);
		
		SpannableString ss = new SpannableString(title);
		// The span covers the whole title, from 0 to its length.
		ss.setSpan(new StyledFontSpan(this, "msyh.ttf"), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(ss);
	}
	
	private void setupTexts(){
		categoryNameView.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		
		((TextView)findViewById(R.id.title_account)).setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		((TextView)findViewById(R.id.title_description)).setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		((TextView)findViewById(R.id.title_routine)).setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		
		accountView.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		routineView.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		descriptionView.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		amountView.setTypeface(TypefaceCache.loadTypeface(this, "AGENCYB.TTF"));
		dateView.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		deleteButton.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		
		// The labels depend on fixed positions in record_options, 0 through 3, so reordering that
		// array mislabels these titles.
		String[] options = resources.getStringArray(R.array.record_options);
		if(recordType.equals("expense")){
			title = resources.getString(R.string.title_record_detail_expense);
			((TextView)findViewById(R.id.title_routine)).setText(options[2]);//Expense 
		}else{
			title = resources.getString(R.string.title_record_detail_income);
			((TextView)findViewById(R.id.title_routine)).setText(options[3]);//Income
		}
		//Always setup these
		((TextView)findViewById(R.id.title_account)).setText(options[1]);//Account 
		((TextView)findViewById(R.id.title_description)).setText(options[0]);//Description 
		
	}

	public void displayRecord(){
		/*Get record information*/
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
		format.setCurrency(Currency.getInstance(this.getSharedPreferences("userInfo.pref", MODE_PRIVATE).getString("currencyCode", "TWD")));
		// Up to two fraction digits and none when not needed, so 12.5 prints with one digit and
		// 12.0 with none.
		format.setMaximumFractionDigits(2);
		format.setMinimumFractionDigits(0);
		
		String[] routines = resources.getStringArray(R.array.routine_type);
		String category = dbHelper.getNameById("category", record.getAsInteger("category_id"));
		String account = dbHelper.getNameById("account", record.getAsInteger("account_id"));
		
		String iconName = dbHelper.getCategoryIcon(record.getAsInteger("category_id")) ;//Get icon
		// getIdentifier returns 0 when no drawable named "icon_w_" plus the stored icon name
		// exists.
		int iconId = resources.getIdentifier("icon_w_"+iconName, "drawable", this.getPackageName());//Get icon id 
		routineTypeIndex = dbHelper.getRoutineCycle(record.getAsInteger("routine_id"));
		String description = record.getAsString("descr");
		date = record.getAsString("date");
		
		/*Setup DetailView*/
		amountView.setText(format.format(record.getAsDouble("amount")));
		categoryIcon.setImageResource(iconId);
		// A stored category name that matches a string resource name is shown as that localized
		// string; any other name is shown as stored.
		int catId = getResources().getIdentifier(category, "string" , this.getPackageName());
		if(catId !=0){
			category = getResources().getString(catId) ;
		}
		categoryNameView.setText(category);
		accountView.setText(account);
		// routineTypeIndex must lie inside the routine_type array, or this throws
		// ArrayIndexOutOfBoundsException.
		routineView.setText(routines[routineTypeIndex]);
		descriptionView.setText(description);
		// Every dash becomes a slash, so a Y-M-D value shows as Y/M/D.
		dateView.setText(date.replace("-", "/"));
		
		// Runs last because it measures the views after their text has been filled.
		adjustDescriptionHeight();
		
	}
	
	/**
	 * Show tips by tipsDialog
	 * @param message
	 */
	public void showTipsDialog(String message, int type){
		TipsDialog tipsDialog = new TipsDialog(this, message, type);
		tipsDialog.setCancelable(true);
		tipsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		tipsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
	    tipsDialog.show();
	    if(type == TipsDialog.MODE_CONFIRM_CANCEL){
			tipsDialog.setConfirmCallback(new RecordDetailDeleteConfirmListener(this));
		}
	    tipsDialog.setOnDismissListener(new RecordDetailDismissListener(this));
	}
	
	/**
	 * Show tips by actionListdialog
	 * @param title
	 * @param items
	 * @param type
	 */
	public void showActionList(String title, String[] items, int type){
		ActionListDialog actionListDialog = new ActionListDialog(this, title, items);
		actionListDialog.setCancelable(true);
		actionListDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		actionListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
	    actionListDialog.show();
	    actionListDialog.setCallback(new RecordDetailDeleteActionListener(this, type)); 
	    actionListDialog.setOnDismissListener(new RecordDetailDialogDismissListener(this));
	}
	
	/**
	 * Example: screen 1920 px, action bar 168, status bar 72 and main view 1800 give 2040, which
	 * is 120 over, so a description measured at 400 gets a maximum height of 280. When everything
	 * fits nothing changes.
	 */
	public void adjustDescriptionHeight(){
		//Shrink the description if the main view is taller than the screen
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout mainView = (RelativeLayout)findViewById(R.id.main_view);
		// A measure spec of 0 is UNSPECIFIED, so the layout and its children are measured at their
		// natural size.
		mainView.measure(0, 0);

		TypedValue tv = new TypedValue();
		//Get size of action bar
        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            // Converts the theme's actionBarSize dimension to pixels; it stays 0 when the theme
            // has none.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.getDisplayMetrics());
        }
        
        //Get height of status bar
        int statusBarHeight = 0;
        // The platform "status_bar_height" dimension; the height stays 0 when the lookup returns
        // 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) 
        {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        if(actionBarHeight + statusBarHeight + mainView.getMeasuredHeight() > dm.heightPixels){
        	//Adjust the height of descriptionView, make it shorter
        	int height = (descriptionView.getMeasuredHeight() - ((mainView.getMeasuredHeight() +(actionBarHeight+statusBarHeight)) - dm.heightPixels));
        	descriptionView.setMaxHeight((height));
        }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Returning from any child, the lock screen or an edit, sets STATE_RESULT so the
	    // onResume that follows does not launch the lock again.
	    lockState = SettingLock.STATE_RESULT;
	    // requestCode is not checked, so a RESULT_OK from the lock screen or an edit both re-read
	    // the record and set recordChanged.
	    if (resultCode == RESULT_OK) { 
	    	//Re-get record info and relatied display fields
	    	record = dbHelper.getRecordById(recordType, record.getAsInteger("_id"));
	    	// Resets the amount size to its layout value before the new amount is shown.
	    	amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,defaultTextSize);//Set to default
	    	displayRecord();
	    	recordChanged = true;
	    }
	}
	
	@Override
	public void onBackPressed(){
		if(recordChanged){
			setResult(RESULT_OK);
		}else{
			setResult(RESULT_CANCELED);
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_detail);
		
		/*Check use input password or not*/
		SharedPreferences sp = this.getSharedPreferences("userInfo.pref", MODE_PRIVATE);
		// With a passcode set, FLAG_SECURE keeps the window out of screenshots and the recent-apps
		// preview; with no passcode the flag is cleared.
		if(sp.getString("passcode", "").length() == 0){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}else{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		this.lockState = SettingLock.STATE_IDLE;
		
		resources = this.getResources();
		actionBar = getActionBar();
		
		/*Get incoming intent*/
		Intent intent = getIntent();
		// A missing "recordType" extra makes recordType null, and the equals call below then
		// throws NullPointerException.
		record = intent.getParcelableExtra("record");
		recordType = intent.getStringExtra("recordType");
		
		dbHelper = new FinanceDataManager(this);//Create db helper
		
		/*Text fields*/
		accountView = (TextView) findViewById(R.id.subtitle_account);
		routineView = (TextView) findViewById(R.id.subtitle_routine);
		descriptionView = (TextView) findViewById(R.id.subtitle_description);
		descriptionView.setMovementMethod(new ScrollingMovementMethod());
		categoryNameView = (TextView) findViewById(R.id.category_name);
		amountView = (TextView) findViewById(R.id.amount);
		dateView = (TextView) findViewById(R.id.record_date);
		
		/*Image views*/
		categoryIcon = (ImageView) findViewById(R.id.category_icon);
		
		deleteButton = (Button) findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(deleteClickListener);
		
		// getTextSize returns pixels, so dividing by density gives dp: 90 px at density 2.0 gives
		// 45.
		defaultTextSize = amountView.getTextSize()/getResources().getDisplayMetrics().density;
		
		/*Google Ananlytics*/
        Tracker tracker = ((AhorroApplication) this.getApplication()).getTracker();// Get tracker. 
        
		// Only income gets the green backgrounds and dividers; expense keeps the layout's own
		// colours.
		if(recordType.equals("income")){

	        tracker.setScreenName("Ahorro/Income/Detail");                  
	        
	        ((ViewGroup)findViewById(R.id.detail_view)).setBackgroundResource(R.color.amount_income_edit_normal); 
	        ((ViewGroup)findViewById(R.id.title_bar)).setBackgroundColor(Color.parseColor("#86b42b"));  
	        ((ViewGroup)findViewById(R.id.description_bar)).setBackgroundResource(R.color.amount_income_edit_normal);
	        
	        this.findViewById(R.id.divider1).setBackgroundColor(Color.parseColor("#93b84a")) ;
	        this.findViewById(R.id.divider2).setBackgroundColor(Color.parseColor("#93b84a")) ;
		}else{
			 tracker.setScreenName("Ahorro/Expense/Detail"); 
		}

		// Send a screen view.
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());

	    // setupTexts must come before setupActionBar because it sets the title that the action bar
	    // shows.
	    setupTexts();
	    setupActionBar();
	    
		/*Render in views*/
		displayRecord();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add_records, menu);
		MenuItem mi = menu.findItem(R.id.menu_save);
		// Replaces the menu item with a custom layout, whose button and text are looked up below.
		mi.setActionView(R.layout.action_button);
		mi.expandActionView();
		actionButton = (Button) mi.getActionView().findViewById(R.id.action_button);
		TextView actionText = (TextView) mi.getActionView().findViewById(R.id.action_text);
		String actionString = resources.getString(R.string.action_edit);

		actionText.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		actionButton.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		
		actionText.setText(actionString);
		actionButton.setText(actionString);
		
		actionButton.setOnClickListener(saveClickListener);
		

		
		final View parent = (View) actionButton.getParent();  
        // Posted so the RecordDetailTouchDelegate runs after this method returns, with the
        // button's parent passed in.
        parent.post( new RecordDetailTouchDelegate(this, parent) );  
        
        return true;
	}

	@Override
	public void onDestroy(){
		// The helper is closed here and set to null, so no method that uses dbHelper may run after
		// onDestroy.
		if(dbHelper != null)
			dbHelper.close();//Close dbHelper
		dbHelper = null;
		if(record != null)
			record.clear();
		record = null;
		resources = null;
		actionButton = null;
		deleteButton = null;
		
		accountView = null;
		routineView= null;
		categoryNameView = null;
		amountView = null;
		dateView = null;
		descriptionView = null;
	    categoryIcon = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up reports the same result as onBackPressed, then finishes directly.
			if(recordChanged){
				setResult(RESULT_OK);
			}else{
				setResult(RESULT_CANCELED);
			}
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Arms the lock: the next onResume sees STATE_PAUSED.
		lockState = SettingLock.STATE_PAUSED;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Only a resume that follows a pause shows the lock. The first resume after onCreate does
		// not, and STATE_RESULT is set before launching so the lock opens once.
		if(lockState == SettingLock.STATE_PAUSED){
			SharedPreferences sp = getSharedPreferences("userInfo.pref", MODE_PRIVATE);
			if(sp.getString("passcode", "").length() > 0){
				lockState = SettingLock.STATE_RESULT;
			    Intent i = new Intent(this, SettingLock.class);
			    i.putExtra("UnlockScreen", true);
			    // Request code 1; the result comes back through onActivityResult, which sets
			    // STATE_RESULT again.
			    startActivityForResult(i, 1);
			}
		}
		// Every path ends in STATE_RESULT, so the lock can open again only after another onPause.
		lockState = SettingLock.STATE_RESULT;
	}
}
