/*
 * Runs the backup and restore screen. Four buttons share one backup listener and one restore
 * listener. An import returns the chosen document's Uri through onActivityResult under
 * requestImport, and that Uri is handed to RestoreUriTask. readJsonFromUri and readJsonFromPath
 * load a whole JSON backup from a content Uri or a file path. On failure they return null and post
 * a message to the UI thread through runOnUiThread. showProgress keeps at most one progress dialog
 * in the field. While it shows, back and home do nothing; otherwise changed decides between
 * RESULT_OK and RESULT_CANCELED.
 */
package com.calvoto.ahorro.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import com.calvoto.ahorro.AhorroApplication;
import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.StyledFontSpan;
import com.calvoto.ahorro.customview.TipsDialog;
import com.calvoto.ahorro.customview.TypefaceCache;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingBackup extends Activity {

	/**
	 * onActivityResult acts only on this code together with RESULT_OK.
	 */
	public static int requestImport = 100;

	private int lockState = -1;

	private Button localBackupButton;
	private Button exportBackupButton;
	private Button localRestoreButton;
	private Button importRestoreButton;

	/**
	 * Each listener instance serves two buttons and gets this activity to call back into.
	 */
	private View.OnClickListener backupClickListener = new BackupClickListener(this);
	private View.OnClickListener restoreClickListener = new RestoreClickListener(
			this);

	ProgressDialog progressDialog = null;

	boolean exported = false;
	/**
	 * Read on exit to choose RESULT_OK over RESULT_CANCELED.
	 */
	boolean changed = false;

	FileSelectListener restoreFileListener = new RestoreFileSelectListener(this);

	private void setupActionBar() {
		// Set up the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowCustomEnabled(true);
		String header = this.getResources().getString(
				R.string.title_activity_setting_backup);
		SpannableString title = new SpannableString(header);
		title.setSpan(new StyledFontSpan(this, "msyh.ttf"), 0, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(title);
	}

	/**
	 * Looks up the document's display name first and reads the content only when that name ends in
	 * .json. For example, backup.json is read line by line into one string, while backup.txt, or a
	 * Uri with no matching row, gives the extension error.
	 */
	public JSONObject readJsonFromUri(Uri uri) {
		String message = null;

		// Only the display name and MIME type of the document are queried.
		String[] proj = { OpenableColumns.DISPLAY_NAME, "mime_type" };
		// The query returns null when no provider answers for the Uri, so both branches below
		// check for null.
		Cursor cursor = this.getContentResolver().query(uri, proj, null, null,
				null);

		String name = null;
		// Moves to the first row in the cursor, since only one row should be
		// returned.
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
			// getColumnIndex returns -1 for a missing column, and that case is checked before
			// reading.
			if (columnIndex >= 0)
				name = cursor.getString(cursor
						.getColumnIndex(OpenableColumns.DISPLAY_NAME));

			// The MIME type is read but not used.
			columnIndex = cursor.getColumnIndex("mime_type");
			if (columnIndex >= 0)
				cursor.getString(cursor.getColumnIndex("mime_type"));
			cursor.close();
		} else {
			if (cursor != null)
				cursor.close();
			// name stays null here, which sends control to the extension-error branch below.
			Log.i("__Smatch", "Content Resolver Not Found");
		}

		// The check is case-sensitive, so BACKUP.JSON is rejected.
		if (name != null && name.endsWith(".json")) {

			// loadFromJSON
			try {
				InputStream inputStream = this.getContentResolver()
						.openInputStream(uri);

				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inputStream));
				StringBuilder total = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine drops the line breaks. Joining the lines without them still parses,
					// because JSON allows whitespace between tokens but does not require it.
					total.append(line);
				}
				String jsonString = total.toString();
				reader.close();
				inputStream.close();

				// JSONException is thrown when the text is not a JSON object, for example when the
				// top level is an array.
				return new JSONObject(jsonString);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.i("__Smatch", "can not access this content");
				// Both a missing file and any other IOException show file_not_found. Only parse
				// errors show file_tampered.
				message = getResources().getString(R.string.file_not_found);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("__Smatch", "file maybe be tampered (Not JSON Format)");
				message = getResources().getString(R.string.file_tampered);
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("__Smatch", "other errors");
				message = getResources().getString(R.string.file_not_found);
			}
		} else {
			Log.i("__Smatch", "File Extension Error");
			message = getResources().getString(R.string.file_extension_error);
		}

		// Every path that reaches this point has set a message.
		if (message != null)
			runOnUiThread(new ShowBackupMessageRunnable(this, message));
		return null;
	}

	/**
	 * Checks that the file exists, takes the extension from its file URL, and then reads the file
	 * in 1024-character chunks. Unlike the Uri path, this keeps the line breaks.
	 */
	public JSONObject readJsonFromPath(String path) {
		File file = new File(path);
		String message = null;
		if (file.exists()) {
			try {
				URL url = file.toURI().toURL();

				// A name with no extension gives an empty string, and the comparison below is
				// exact and lower-case.
				String extension = MimeTypeMap.getFileExtensionFromUrl(url
						.toString());

				if (extension.equals("json")) {
					FileReader fileReader = new FileReader(file);

					BufferedReader reader = new BufferedReader(fileReader);
					StringBuilder total = new StringBuilder();
					int n;
					char[] buffer = new char[1024];

					// read returns how many characters it filled, so only those n are appended. -1
					// marks the end of the file.
					while ((n = reader.read(buffer)) != -1) {
						total.append(buffer, 0, n);
					}
					String jsonString = total.toString();

					reader.close();
					fileReader.close();

					return new JSONObject(jsonString);
				} else {
					Log.i("__Smatch", "File extension is not json!!!!!");
					message = getResources().getString(
							R.string.file_extension_error);
				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.i("__Smatch", "File Extension Error");
				message = getResources().getString(
						R.string.file_extension_error);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("__Smatch", "This file maybe be tampered (Not JSON Format)");
				message = getResources().getString(R.string.file_tampered);
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("__Smatch", "other errors");
				message = getResources().getString(R.string.file_not_found);
			}
		} else {
			Log.i("__Smatch", "File Not Found!!!!!");
			message = getResources().getString(R.string.file_not_found);
		}

		if (message != null)
			runOnUiThread(new ShowRestoreMessageRunnable(this, message));

		return null;
	}

	/**
	 * A read-only mount also returns true, so true does not mean the storage can be written.
	 */
	public boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public void showProgress(String content) {

		// Dismisses any earlier dialog first, so the field always points at the only one on
		// screen.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(content);

		progressDialog.show();
	}

	public void showMessageDialog(String message) {

		// Confirm-mode tips dialog that can be cancelled, with the soft keyboard kept hidden and a
		// transparent window background.
		TipsDialog settingDialog = new TipsDialog(SettingBackup.this, message,
				TipsDialog.MODE_CONFIRM);

		settingDialog.setCancelable(true);
		settingDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		settingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		settingDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		lockState = SettingLock.STATE_RESULT;
		// data.getData() is logged before the try block, so it relies on a result that carries a
		// Uri.
		if (resultCode == RESULT_OK && requestCode == requestImport) {
			Log.i("__Smatch", "Data: " + data.getData().toString());
			// Restore from the selected document
			try {
				Uri uri = data.getData();
				// The single chosen Uri is passed to RestoreUriTask. Exceptions thrown while
				// starting the task are caught and printed.
				RestoreUriTask task = new RestoreUriTask(this);
				task.execute(new Uri[] { uri });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While the progress dialog is showing, back is consumed and the activity stays open.
		if (progressDialog != null && progressDialog.isShowing()) {

		} else {
			if (changed)
				this.setResult(RESULT_OK);
			else
				this.setResult(RESULT_CANCELED);
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_backup);
		// Resolve Passcode Lock
		SharedPreferences prefs = this.getSharedPreferences("userInfo.pref",
				MODE_PRIVATE);
		String passcode = prefs.getString("passcode", "");
		// An empty passcode clears FLAG_SECURE, and any stored passcode sets it.
		if (passcode.length() == 0)
			getWindow().clearFlags(LayoutParams.FLAG_SECURE);
		else
			getWindow().setFlags(LayoutParams.FLAG_SECURE,
					LayoutParams.FLAG_SECURE);
		lockState = SettingLock.STATE_IDLE;
		
		Tracker tracker = ((AhorroApplication) getApplication())
				.getTracker();
		tracker.setScreenName("Ahorro/Setting/Backup"); // Set screen name.

		// Send a screen view.
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		setupActionBar();

		// Init part
		TextView tvLocalBackup = (TextView) findViewById(R.id.header_local_backup);
		TextView tvExportBackup = (TextView) findViewById(R.id.header_export_backup);

		localBackupButton = (Button) findViewById(R.id.button_localBackup);
		exportBackupButton = (Button) findViewById(R.id.button_exportBackup);
		localRestoreButton = (Button) findViewById(R.id.button_localRestore);
		importRestoreButton = (Button) findViewById(R.id.button_importResotre);

		// TypefaceCache loads msyh.ttf for both headers and all four buttons.
		tvLocalBackup.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
		tvExportBackup.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));

		localBackupButton.setTypeface(TypefaceCache.loadTypeface(this,
				"msyh.ttf"));
		exportBackupButton.setTypeface(TypefaceCache.loadTypeface(this,
				"msyh.ttf"));

		localRestoreButton.setTypeface(TypefaceCache.loadTypeface(this,
				"msyh.ttf"));
		importRestoreButton.setTypeface(TypefaceCache.loadTypeface(this,
				"msyh.ttf"));

		// Each listener serves two buttons.
		localBackupButton.setOnClickListener(backupClickListener);
		exportBackupButton.setOnClickListener(backupClickListener);
		localRestoreButton.setOnClickListener(restoreClickListener);
		importRestoreButton.setOnClickListener(restoreClickListener);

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
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Applies the same guard as onBackPressed: while the dialog shows, home is consumed
			// without finishing.
			if (progressDialog != null && progressDialog.isShowing()) {
				ret = true;
			} else if (changed) {
				this.setResult(RESULT_OK);
				this.finish();
				ret = true;
			} else {
				this.setResult(RESULT_CANCELED);
				this.finish();
				ret = true;
			}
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
