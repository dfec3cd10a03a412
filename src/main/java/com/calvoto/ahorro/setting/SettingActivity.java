/*
 * Shows the main settings list, built from the setting_Items strings and a parallel icon array,
 * and collects what the sub-screens report back. onActivityResult maps request codes 0 to 5 to
 * change flags. It also refreshes the currency label, the window's FLAG_SECURE and the passcode
 * switch. The back and home paths fold those flags into one custom result code, plus an isLock
 * extra when the passcode changed. currencyText and lockSwitch are not assigned in this class. The
 * passcode lock flow matches the other settings screens.
 */
package com.calvoto.ahorro.setting;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.calvoto.ahorro.AhorroApplication;
import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.StyledFontSpan;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingActivity extends Activity {

	/**
	 * These custom codes differ from RESULT_OK (-1) and RESULT_CANCELED (0).
	 * RESULT_BUDGET_CHANGED is returned when pigChanged (the budget) alone is set. A currency change
	 * yields RESULT_ALL_CHANGED.
	 */
	public static int RESULT_ALL_CHANGED = 30;
	public static int RESULT_ACCOUNT_CHANGED = 20;
	public static int RESULT_BUDGET_CHANGED = 10;

	/**
	 * Assigned in onCreate from userInfo.pref. It is read for currencyCode and passcode when
	 * results arrive.
	 */
	SharedPreferences prefs;

	private ListView settingList = null;
	private String[] settingItems;
	TextView currencyText = null;
	Switch lockSwitch = null;

	/**
	 * Seven icons, paired by position with settingItems in SettingAdapter. Their order has to
	 * match the setting_Items array.
	 */
	private int[] settingIcons = { R.drawable.setting_icon_pig,
			R.drawable.icon_op_account, R.drawable.setting_icon_currency,
			R.drawable.setting_icon_password,
			R.drawable.icon_g_other,
			R.drawable.setting_icon_restore_backup,
			R.drawable.setting_icon_fiec };

	/**
	 * Each flag is set only by a RESULT_OK in onActivityResult and is never cleared while the
	 * activity lives.
	 */
	private boolean pigChanged = false;
	private boolean accountChanged = false;
	private boolean currencyChanged = false;
	private boolean passcodeChanged = false;
	private boolean backupRestored = false;

	/**
	 * Set to true just before each setChecked call that onActivityResult makes, marking that the
	 * switch change came from code rather than from a tap.
	 */
	boolean lockSwitchSynced = false;

	private int lockState = -1;

	private ProgressDialog progressDialog = null;

	private AdapterView.OnItemClickListener itemClickListener = new SettingRowClickListener(
			this);

	CompoundButton.OnCheckedChangeListener checkedListener = new PasscodeSwitchListener(
			this);

	private void setupActionBar() {
		// Set up the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowCustomEnabled(true);
		String header = this.getResources().getString(R.string.title_setting);
		SpannableString title = new SpannableString(header);
		title.setSpan(new StyledFontSpan(this, "msyh.ttf"), 0, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(title);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		lockState = SettingLock.STATE_RESULT;
		if (resultCode == RESULT_OK) {
			// The codes map as follows: 0 is the budget, 1 and 4 are accounts, 2 is currency, 3 is
			// the passcode screen and 5 is backup/restore.
			if (requestCode == 0)
				pigChanged = true;
			else if (requestCode == 1)
				accountChanged = true;
			else if (requestCode == 2) {
				if (currencyText != null) {
					// Shows TWD when no currencyCode has been stored.
					currencyText.setText(prefs.getString(
							"currencyCode", "TWD"));
				}
				currencyChanged = true;
			} else if (requestCode == 3) {
				passcodeChanged = true;
				// The passcode screen may have set or removed the passcode, so FLAG_SECURE is
				// worked out again from the stored value.
				SharedPreferences pref = getSharedPreferences("userInfo.pref",
						Context.MODE_PRIVATE);
				String passwd = pref.getString("passcode", "");
				if (passwd.length() == 0)
					getWindow().clearFlags(LayoutParams.FLAG_SECURE);
				else
					getWindow().setFlags(LayoutParams.FLAG_SECURE,
							LayoutParams.FLAG_SECURE);
			} else if (requestCode == 4)
				accountChanged = true;
			else if (requestCode == 5) {
				// A restore can replace both the currency and the passcode. The switch is flipped
				// only when its state disagrees with the stored passcode. For example, a passcode
				// is stored and the switch is off, so the switch is checked and FLAG_SECURE is
				// set.
				backupRestored = true;
				if (currencyText != null) {
					currencyText.setText(prefs.getString(
							"currencyCode", "TWD"));
				}
				if (lockSwitch != null) {
					if (prefs.getString("passcode", "").length() > 0
							&& !lockSwitch.isChecked()) {
						lockSwitchSynced = true;
						lockSwitch.setChecked(true);
						getWindow().setFlags(LayoutParams.FLAG_SECURE,
								LayoutParams.FLAG_SECURE);
					} else if (prefs.getString("passcode", "").length() <= 0
							&& lockSwitch.isChecked()) {
						lockSwitchSynced = true;
						lockSwitch.setChecked(false);
						getWindow().clearFlags(LayoutParams.FLAG_SECURE);
					}
				}
			}
		} else if (resultCode == RESULT_CANCELED && requestCode == 3) {
			lockSwitchSynced = true;
			if (prefs.getString("passcode", "").length() > 0)
				lockSwitch.setChecked(true);
			else
				lockSwitch.setChecked(false);
		}
	}

	@Override
	public void onBackPressed() {
		Intent data = null;

		if (passcodeChanged) {
			data = new Intent();
			data.putExtra("isLock", lockSwitch.isChecked());
		}
		// Worked cases: only pigChanged gives 10, only accountChanged gives 20, and both together
		// give 30. A currency change or a restore gives 30 regardless of the others. No flag gives
		// RESULT_CANCELED. data is null unless passcodeChanged is set.
		if (currencyChanged || (pigChanged && accountChanged) || backupRestored)
			this.setResult(SettingActivity.RESULT_ALL_CHANGED, data);
		else if (pigChanged)
			this.setResult(SettingActivity.RESULT_BUDGET_CHANGED, data);
		else if (accountChanged)
			this.setResult(SettingActivity.RESULT_ACCOUNT_CHANGED, data);
		else
			this.setResult(RESULT_CANCELED, data);

		// The result has to be set before finish for the caller to receive it.
		this.finish();

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_fragment);
		// Resolve Passcode Lock
		SharedPreferences pref = this.getSharedPreferences("userInfo.pref",
				MODE_PRIVATE);
		String passcode = pref.getString("passcode", "");
		if (passcode.length() == 0)
			getWindow().clearFlags(LayoutParams.FLAG_SECURE);
		else
			getWindow().setFlags(LayoutParams.FLAG_SECURE,
					LayoutParams.FLAG_SECURE);
		lockState = SettingLock.STATE_IDLE;
		
		Tracker tracker = ((AhorroApplication) getApplication())
				.getTracker();
		tracker.setScreenName("Ahorro/Setting/MainList"); // Set screen name.

		// Send a screen view.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		setupActionBar();

		// Same preference file as the passcode check above, kept in a field for onActivityResult.
		prefs = this.getSharedPreferences("userInfo.pref", MODE_PRIVATE);

		settingItems = this.getResources().getStringArray(R.array.setting_Items);

		settingList = (ListView) findViewById(R.id.setting_list);

		SettingAdapter adapter = new SettingAdapter(this, this, settingItems,
				settingIcons);

		settingList.setAdapter(adapter);
		settingList.setOnItemClickListener(itemClickListener);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_custom_button, menu);
		menu.clear();
		return true;
	}

	@Override
	public void onDestroy() {
		settingList = null;
		currencyText = null;
		lockSwitch = null;
		prefs = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Repeats the result folding in onBackPressed, so both paths must be changed together.
			Intent data = null;

			if (passcodeChanged) {
				data = new Intent();
				data.putExtra("isLock", lockSwitch.isChecked());
			}
			if (currencyChanged || (pigChanged && accountChanged)
					|| backupRestored)
				this.setResult(SettingActivity.RESULT_ALL_CHANGED, data);
			else if (pigChanged)
				this.setResult(SettingActivity.RESULT_BUDGET_CHANGED, data);
			else if (accountChanged)
				this.setResult(SettingActivity.RESULT_ACCOUNT_CHANGED, data);
			else
				this.setResult(RESULT_CANCELED, data);

			this.finish();
			ret = true;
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
		// Prompts only after onPause with a passcode stored. A result in between sets STATE_RESULT
		// and skips the prompt.
		if (lockState == SettingLock.STATE_PAUSED && passcode.length() > 0) {
			lockState = SettingLock.STATE_RESULT;
			Intent intent = new Intent(this, SettingLock.class);
			intent.putExtra("UnlockScreen", true);
			startActivityForResult(intent, 1);
		}
		lockState = SettingLock.STATE_RESULT;
	}

}
