/*
 * Screen with one text field for adding a new account name, or renaming or deleting an existing
 * one when edit_type is TYPE_EDIT. onCreate reads the title, the current name and the flags from
 * the intent, opens FinanceDataManager and fills and focuses the field; the save and delete
 * buttons get listener classes built with this activity, which can reach its public methods and
 * package-private fields. After an add, or after renaming an account that is not the default, a
 * confirm dialog offers to make it the default. The default is stored as a list position,
 * defaultAccountIndex, in userInfo.pref, so deleting an account adjusts it. The passcode lock uses
 * the same lockState cycle as RecordDetail.
 */
package com.calvoto.ahorro;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calvoto.ahorro.customview.ActionListDialog;
import com.calvoto.ahorro.customview.StyledFontSpan;
import com.calvoto.ahorro.customview.TipsDialog;
import com.calvoto.ahorro.customview.TypefaceCache;
import com.calvoto.ahorro.setting.SettingLock;
import com.calvoto.db.FinanceDataManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Used to modify a text string (text content, different from setting), like "Account"
 *
 */
public class TextEdit extends Activity {
	
	/**
	 * Assigned in setupTextField and set to null in onDestroy.
	 */
	EditText textField = null;
	private ActionBar actionBar ;
	private InputMethodManager inputMethodManager = null;
	Button saveButton = null;
	private String title;
	/**
	 * Current account name from "input_content", null when none is given; rename and delete use it
	 * to find the account.
	 */
	String content;
	/**
	 * Read from "edit_type"; onCreate checks only TYPE_EDIT, so any other value keeps the delete
	 * button hidden and isDefault false.
	 */
	int editType = -1;
	
	public static int TYPE_NONE = -1;
	public static int TYPE_ADD = 1;
	public static int TYPE_EDIT = 2;
	
	FinanceDataManager dbHelper;
	private int lockState = -1;
	
	/**
	 * Read from the intent only in edit mode, otherwise false.
	 */
	boolean isDefault = false;//If this record is set to default
	
	private View.OnClickListener saveClickListener = new TextEditSaveClickListener(this);
	
	/**
	 * Set up action bar
	 */
	private void setupActionBar(){
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		
		SpannableString ss = new SpannableString(title);
		ss.setSpan(new StyledFontSpan(this, "msyh.ttf"), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(ss);

	}
	
	/**
	 * addAccount returning false is reported as an existing name. On success the event is tracked
	 * and the user is asked whether to make the new account the default.
	 */
	public void saveNewAccount(){
		boolean added = dbHelper.addAccount(textField.getText().toString());
		if(added){
			Tracker tracker = ((AhorroApplication)this.getApplication()).getTracker();
			tracker.send(new HitBuilders.EventBuilder()  
			.setCategory("Setting")
			.setAction("Account Add")
			.setLabel(textField.getText().toString())
			.build());

			// The setDefaultConfirm text selects the refresh and dismiss listeners in
			// showTipsDialog.
			showTipsDialog(getResources().getString(R.string.setDefaultConfirm), TipsDialog.MODE_CONFIRM_CANCEL); 
		}else{
			showTipsDialog(getResources().getString(R.string.accountExist), TipsDialog.MODE_CONFIRM); 
		}
	}
	
	/**
	 * which below 0 removes only the account row; 0 and 1 go through removeAccount; any other
	 * value removes nothing. In every case the stored default index is updated first, and the
	 * screen then finishes with RESULT_OK.
	 */
	public void deleteAccount(int which){
		int id = dbHelper.getIdByName("account", content);
		
		// Example without isDefault: accounts at positions 0 to 3, default 3, deleting position 1
		// stores 2. Deleting position 3 with default 1 leaves 1. With isDefault the default falls
		// back to 0.
		int defaultAccountIndex = this.getSharedPreferences("userInfo.pref", MODE_PRIVATE).getInt("defaultAccountIndex", 0);
		int myIndex = dbHelper.getAccountPosition(id);
		if(this.isDefault){//Currently this is the default record
			defaultAccountIndex = 0;
		}else{
			if(myIndex < defaultAccountIndex){
				defaultAccountIndex--;
			}
		}
		// commit writes synchronously, so the new index is stored before any account is removed.
		this.getSharedPreferences("userInfo.pref", MODE_PRIVATE).edit().putInt("defaultAccountIndex", defaultAccountIndex).commit();
		
		// A negative which deletes only the account row. 0 passes -1 to removeAccount, and 1
		// passes the id of the default account in the list without this one; on the list still
		// holding it, the accounts from this one on sit one position further.
		if(which < 0){//Simply delete this account
			dbHelper.deleteRecords("account", "_id=?", new String[]{String.valueOf(id)});  
		}else{
			if(which == 0){
				dbHelper.removeAccount(id, -1); 
			}else if(which == 1){
				// Example: myIndex 1 and an old default of 3 store 2; 2 is not below 1, so
				// position 3 is looked up, which is the old default in the list that still holds
				// this account.
				dbHelper.removeAccount(id, dbHelper.getAccountIdAt(defaultAccountIndex < myIndex ? defaultAccountIndex : defaultAccountIndex + 1));
			}
		}
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Show tips by dialog
	 * @param content
	 * @param type
	 */
	public void showTipsDialog(String content, int type){
		TipsDialog tipsDialog = new TipsDialog(this, content, type);
		tipsDialog.setCancelable(true);
		tipsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		tipsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
	    tipsDialog.show();
	    if(type == TipsDialog.MODE_CONFIRM_CANCEL){
	    	if(content.equals(getResources().getString(R.string.accountDeleteConfirm))){
	    		tipsDialog.setConfirmCallback(new TextEditDialogConfirmListener(this)); 
	    	}else{
	    		tipsDialog.setConfirmCallback(new TextEditRefreshListener(this));  
	    		tipsDialog.setOnDismissListener(new TextEditDismissListener(this));  
	    	}
		}
	}
	
	/**
	 * Show a list to delete account
	 * @param title
	 * @param items
	 */
	public void showActionList(String title, String[] items){
		ActionListDialog actionListDialog = new ActionListDialog(this, title, items);
		actionListDialog.setCancelable(true);
		actionListDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		actionListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
	    actionListDialog.show();
	    actionListDialog.setCallback(new TextEditItemSelectListener(this)); 
	    actionListDialog.setOnDismissListener(new TextEditDialogDismissListener(this));  
	}
	
	/**
	 * Renames from content to the field text; false is reported as an existing name. Renaming the
	 * default account finishes at once with RESULT_OK instead of asking about the default.
	 */
	public void saveEditedAccount(){
		boolean renamed = dbHelper.renameAccount(content, textField.getText().toString());  
		if(renamed){
			Tracker tracker = ((AhorroApplication)this.getApplication()).getTracker();
			tracker.send(new HitBuilders.EventBuilder()  
			.setCategory("Setting")
			.setAction("Account Edit")
			.setLabel(textField.getText().toString())
			.build());
			if(!this.isDefault){
				showTipsDialog(getResources().getString(R.string.setDefaultConfirm), TipsDialog.MODE_CONFIRM_CANCEL); 
			}else{
				setResult(RESULT_OK);
				finish();
			}
		}else{
			showTipsDialog(getResources().getString(R.string.accountExist), TipsDialog.MODE_CONFIRM); 
		}
	}
	
	/**
	 * Focus is requested before showSoftInput, since the keyboard is requested for the focused
	 * field; SHOW_IMPLICIT is only a request.
	 */
	public void setupTextField(){
		textField = (EditText) findViewById(R.id.text_edit_field); 
		textField.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		/*Pre-fill the text field*/
		if(content != null){
			textField.setText(content);
		}
		inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		textField.requestFocus();
	    inputMethodManager.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT); //Open keyboard
	}
	
	/**
	 * Looks up the account by the text now in the field, so it matches only after the add or
	 * rename has been saved. The index is stored only when a position is found.
	 */
	public void setDefaultAccount(){
		int id = dbHelper.getIdByName("account", textField.getText().toString());
		int pos = dbHelper.getAccountPosition(id);
		if(pos >= 0){//If the account is found
			this.getSharedPreferences("userInfo.pref", MODE_PRIVATE).edit().putInt("defaultAccountIndex", pos).commit();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Sets STATE_RESULT so returning from the lock screen does not re-open it in onResume.
	    super.onActivityResult(requestCode, resultCode, data);
	    lockState = SettingLock.STATE_RESULT;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_edit_layout);
		
		/*Check use input password or not*/
		SharedPreferences sp = this.getSharedPreferences("userInfo.pref", MODE_PRIVATE);
		if(sp.getString("passcode", "").length() == 0){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		}else{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
		this.lockState = SettingLock.STATE_IDLE;
		
		Intent intent = getIntent();
		title = intent.getStringExtra("input_title");
		content = intent.getStringExtra("input_content");
		
		// -1 is the default when the extra is missing, the same value as TYPE_NONE.
		editType = intent.getIntExtra("edit_type", -1);//Stands for add or edit
		if(editType == TYPE_EDIT){
			/*Google Ananlytics*/
			Tracker tracker = ((AhorroApplication) this.getApplication()).getTracker();// Get tracker. 
			tracker.setScreenName("Ahorro/Setting/AccoutNameEdit");               
			
			// Send a screen view.
			tracker.send(new HitBuilders.ScreenViewBuilder().build());

			isDefault = intent.getBooleanExtra("isDefault", false);
			boolean canDelete = intent.getBooleanExtra("canDelete", false);
			// The delete button is made visible and wired only in edit mode with canDelete true.
			if(canDelete){
				Button deleteButton = (Button)findViewById(R.id.button_delete);
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setOnClickListener(new TextEditAccountDeleteClickListener(this));
			}
		}
		
		// Opened after the intent is read, and closed in onDestroy.
		dbHelper = new FinanceDataManager(this);
		
		actionBar = getActionBar();
		// title must already hold the intent's "input_title", or the action bar gets a null title.
		setupActionBar();
		setupTextField();//Set up UI

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.add_records, menu);
		MenuItem mi = menu.findItem(R.id.menu_save);
		mi.setActionView(R.layout.action_button);
		mi.expandActionView();
		saveButton = (Button) mi.getActionView().findViewById(R.id.action_button);
		TextView textView = (TextView) mi.getActionView().findViewById(R.id.action_text);
		textView.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		saveButton.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		
		saveButton.setOnClickListener(saveClickListener);
		
		final View parent = (View) saveButton.getParent();  
        // Posted so the TextEditTouchDelegate runs after this method returns, with the button's
        // parent passed in.
        parent.post( new TextEditTouchDelegate(this, parent) );  
		return true;
	}
	
	@Override
	public void onDestroy(){
		if(dbHelper != null)
			dbHelper.close();//Close dbHelper
		dbHelper = null;
		actionBar = null;
		textField = null;
		inputMethodManager = null;
		saveButton = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up always reports RESULT_CANCELED with no data, even after a dialog step.
			setResult(RESULT_CANCELED, null);
			finish();//Backward return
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
		// Only a resume after a pause, with a passcode set, launches the lock; the first resume
		// after onCreate sees STATE_IDLE and does not.
		if(lockState == SettingLock.STATE_PAUSED){
			SharedPreferences sp = getSharedPreferences("userInfo.pref", MODE_PRIVATE);
			if(sp.getString("passcode", "").length() > 0){
				lockState = SettingLock.STATE_RESULT;
			    Intent i = new Intent(this, SettingLock.class);
			    i.putExtra("UnlockScreen", true);
			    startActivityForResult(i, 1);
			}
		}
		// Every path ends in STATE_RESULT, so the lock can open again only after another onPause.
		lockState = SettingLock.STATE_RESULT;
	}
	
}
