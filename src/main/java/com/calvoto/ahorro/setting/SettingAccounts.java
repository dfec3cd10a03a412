/*
 * Lists the account names from FinanceDataManager together with a default-account index read from
 * userInfo.pref, and lets the user add an account through TextEdit. Results from the add or edit
 * screens call reloadAccounts and set accountsChanged. That flag makes the back and home paths
 * return RESULT_OK. The same passcode lock flow as the other settings screens runs through
 * onPause, onResume and onActivityResult. It uses requestUnlock so that an unlock result is never
 * taken for an account change. accountDb is opened in onCreate and closed in onDestroy.
 */
package com.calvoto.ahorro.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calvoto.ahorro.AhorroApplication;
import com.calvoto.ahorro.R;
import com.calvoto.ahorro.TextEdit;
import com.calvoto.ahorro.customview.StyledFontSpan;
import com.calvoto.db.FinanceDataManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingAccounts extends Activity {

	String[] accounts;
	ListView accountList = null;
	private FinanceDataManager accountDb = null;
	/**
	 * Position of the default account, taken from the defaultAccountIndex preference. It is 0 when
	 * the preference has never been written.
	 */
	int defaultAccountIndex = 0;

	/**
	 * requestEdit is package-visible, while the add and unlock codes are private. onActivityResult
	 * treats every code other than requestUnlock (2) the same way.
	 */
	static int requestEdit = 1;
	private static int requestAdd = 0;
	private static int requestUnlock = 2;

	private int lockState = -1;
	private AdapterView.OnItemClickListener itemClickListener = new AccountItemClickListener(
			this);

	private void setupActionBar() {
		// Set up the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowCustomEnabled(true);
		String header = this.getResources().getString(R.string.setting_account);
		SpannableString title = new SpannableString(header);
		title.setSpan(new StyledFontSpan(this, "msyh.ttf"), 0, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(title);
	}

	/**
	 * Reads the names and the default index again from storage, then notifies the list's adapter.
	 * The adapter must be the AccountAdapter set in onCreate, or the cast fails.
	 */
	public void reloadAccounts() {
		accounts = accountDb.getAccountNames();
		SharedPreferences sp = this.getSharedPreferences("userInfo.pref",
				MODE_PRIVATE);
		defaultAccountIndex = sp.getInt("defaultAccountIndex", 0);
		((AccountAdapter) accountList.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		lockState = SettingLock.STATE_RESULT;
		// requestAdd (0) or requestEdit (1) with RESULT_OK reloads the list. The unlock code 2 is
		// excluded, so unlocking never marks the accounts as changed.
		if (requestCode != requestUnlock && resultCode == RESULT_OK) {
			accountsChanged = true;
			reloadAccounts();
		}
	}

	/**
	 * Never reset once set. Without it, the result keeps the Activity default, RESULT_CANCELED.
	 */
	private boolean accountsChanged = false;

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// never receives it.
		if (accountsChanged)
			setResult(RESULT_OK);
		super.onBackPressed();

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_accounts);
		// Resolve Passcode Lock
		SharedPreferences prefs = this.getSharedPreferences("userInfo.pref",
				MODE_PRIVATE);
		String passcode = prefs.getString("passcode", "");
		if (passcode.length() == 0)
			getWindow().clearFlags(LayoutParams.FLAG_SECURE);
		else
			getWindow().setFlags(LayoutParams.FLAG_SECURE,
					LayoutParams.FLAG_SECURE);
		lockState = SettingLock.STATE_IDLE;
		
		Tracker tracker = ((AhorroApplication) getApplication())
				.getTracker();
		tracker.setScreenName("Ahorro/Setting/Accounts"); // Set screen name.

		// Send a screen view.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		setupActionBar();

		// This connection stays open for the whole life of the activity, and reloadAccounts reuses
		// it.
		accountDb = new FinanceDataManager(this);
		accounts = accountDb.getAccountNames();
		SharedPreferences sp = this.getSharedPreferences("userInfo.pref",
				MODE_PRIVATE);
		defaultAccountIndex = sp.getInt("defaultAccountIndex", 0);

		accountList = (ListView) findViewById(R.id.setting_accountlist);

		AccountAdapter adapter = new AccountAdapter(this,this);

		accountList.setAdapter(adapter);
		accountList.setOnItemClickListener(itemClickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.setting_accounts, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// Closes the connection opened in onCreate, then drops the references.
		if (accountDb != null)
			accountDb.close();
		accountDb = null;
		accountList = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		Intent intent;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (accountsChanged)
				setResult(RESULT_OK);
			this.finish();
			ret = true;
			break;

		case R.id.action_add:

			// Opens TextEdit in add mode with an empty field. A RESULT_OK from it reloads the list
			// through onActivityResult.
			intent = new Intent(this, TextEdit.class);

			intent.putExtra("input_title",
					getResources().getString(R.string.title_account_add));
			intent.putExtra("input_content", "");
			intent.putExtra("edit_type", TextEdit.TYPE_ADD);
			startActivityForResult(intent, requestAdd);
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	public void onPause() {
		super.onPause();
		lockState = SettingLock.STATE_PAUSED;
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences pref = getSharedPreferences("userInfo.pref",
				Context.MODE_PRIVATE);
		String passcode = pref.getString("passcode", "");
		// Same rule as in the other settings screens: prompt only after onPause with a passcode
		// stored. The unlock screen answers under requestUnlock.
		if (lockState == SettingLock.STATE_PAUSED && passcode.length() > 0) {
			lockState = SettingLock.STATE_RESULT;
			Intent intent = new Intent(this, SettingLock.class);
			intent.putExtra("UnlockScreen", true);
			startActivityForResult(intent, requestUnlock);
		}
		lockState = SettingLock.STATE_RESULT;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
