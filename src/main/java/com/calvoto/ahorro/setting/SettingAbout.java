/*
 * Shows the About screen. onCreate sets screen-capture protection from the stored passcode, sends
 * an analytics screen view, styles the action bar title and wires the mail button. onResume loads
 * the about image by a drawable name that is looked up at run time. onPause, onActivityResult and
 * onResume move lockState between the paused and result states, so that coming back from the
 * background with a passcode set starts SettingLock in unlock mode.
 */
package com.calvoto.ahorro.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;

import com.calvoto.ahorro.AhorroApplication;
import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.StyledFontSpan;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingAbout extends Activity {

	ImageView aboutImage = null;
	/**
	 * Stays -1 until onCreate sets STATE_IDLE. Only STATE_PAUSED, which onPause writes, makes
	 * onResume ask for the passcode.
	 */
	private int lockState = -1;

	private void setupActionBar() {
		// Set up the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowCustomEnabled(true);
		String header = this.getResources().getString(R.string.setting_about);
		SpannableString title = new SpannableString(header);
		// The span runs from 0 to the full length, so every character of the title uses the
		// msyh.ttf font. SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is
		// inserted at either edge.
		title.setSpan(new StyledFontSpan(this, "msyh.ttf"), 0, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(title);
	}
	/**
	 * Returns five lines: the fixed code 8 and name 1.2, then the device model, SDK level and OS
	 * release read from Build. The last line ends in an extra newline, which leaves a blank line
	 * after the block.
	 */
	final String getVersionInfo() {
		String strLatestVersionName = "1.2";
		int codeVersion = 8;

		String versionInfo = "";

		//latest version info
		versionInfo += String.format("Version Code: %d\n", codeVersion);
		versionInfo += String.format("Version Name: %s\n", strLatestVersionName);

		//device info;
		versionInfo += String.format("Device Model: %s\n", Build.MODEL);
		// SDK_INT is an int, and the %s specifier prints it as its decimal text, for example
		// "Device SDK Version: 21".
		versionInfo += String.format("Device SDK Version: %s\n", Build.VERSION.SDK_INT);
		versionInfo += String.format("Device OS Release Version: %s\n\n", Build.VERSION.RELEASE);

		return versionInfo;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Android delivers a result before onResume. Setting STATE_RESULT here means that
		// returning from the unlock screen does not prompt a second time.
		lockState = SettingLock.STATE_RESULT;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);
		// Resolve Passcode Lock
		SharedPreferences prefs = this.getSharedPreferences("userInfo.pref",
				MODE_PRIVATE);
		String passcode = prefs.getString("passcode", "");
		// An empty passcode means no lock, so FLAG_SECURE is cleared and screenshots are allowed.
		// Any non-empty passcode sets the flag, which blocks screenshots and hides the window
		// content in the recent-apps view.
		if (passcode.length() == 0)
			getWindow().clearFlags(LayoutParams.FLAG_SECURE);
		else
			getWindow().setFlags(LayoutParams.FLAG_SECURE,
					LayoutParams.FLAG_SECURE);
		lockState = SettingLock.STATE_IDLE;

		Tracker tracker = ((AhorroApplication) getApplication())
				.getTracker();
		tracker.setScreenName("Ahorro/Setting/About"); // Set screen name.

		// Send a screen view.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		setupActionBar();

		aboutImage = (ImageView) findViewById(R.id.img_about);

		Button emailButton = (Button) findViewById(R.id.btn_mail);
		emailButton.setOnClickListener(new AboutEmailListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_custom_button, menu);
		// The menu is cleared right after it is inflated, so the action bar shows no items besides
		// the home arrow.
		menu.clear();
		return true;
	}

	@Override
	public void onDestroy() {
		aboutImage = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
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
		// Prompts only when the last lifecycle step was onPause and a passcode is stored. If a
		// result arrived in between, lockState is already STATE_RESULT and this block is skipped.
		if (lockState == SettingLock.STATE_PAUSED && passcode.length() > 0) {
			lockState = SettingLock.STATE_RESULT;
			Intent intent = new Intent(this, SettingLock.class);
			intent.putExtra("UnlockScreen", true);
			startActivityForResult(intent, 1);
		}
		lockState = SettingLock.STATE_RESULT;
		
		String aboutPicture = this.getResources().getString(R.string.about_img_name);
		// getIdentifier returns 0 when no drawable has the name held in the about_img_name string.
		int imgResource = getResources().getIdentifier(aboutPicture, "drawable", getPackageName());
		aboutImage.setImageResource(imgResource);
	}

}
