/*
 * Tests the backup screen reached from the settings list, driving it the way taps and the document
 * picker do. Each test enters records through FinanceDataManager, opens the backup screen from the
 * settings row, and presses its buttons. Pressing a button runs the paused AsyncTask executor and
 * then idles the main looper. The test then reads the text of the latest dialog and checks the
 * backup folder, the record count, the shared preferences or the result handed back to settings.
 * The tests cover a local backup, a share-out export, the local restore list and its restore, an
 * import from a content URI, count or row mismatches, and missing, unlisted and wrong-extension
 * files.
 */
package com.calvoto.ahorro.setting;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoto.ahorro.R;
import com.calvoto.db.FinanceDataManager;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingBackupTest {
	/**
	 * The export test checks that the shared URI carries this authority, and the import tests use
	 * it to build their content URIs.
	 */
	private static final String AUTHORITY = "com.calvoto.ahorro.fileprovider";
	/**
	 * Holds the AsyncTasks' background work until runAll, so nothing the screen starts finishes
	 * before the test asks it to.
	 */
	private final PausedExecutorService tasks = new PausedExecutorService();
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Local backups are written to this folder and local restore lists it; the tests read, rename,
	 * write and delete files here directly.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), "AhorroBackup");
	private FinanceDataManager data;
	private SettingActivity settings;
	private SettingBackup backup;
	private IntentForResult started;

	@Before
	public void setUp() throws Exception {
		// FileProvider keeps its roots in a static map; each test has its own external cache dir.
		Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
		// AsyncTasks run their background part at tasks.runAll(), on a worker thread.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		// The backups live under external storage, so every test starts with it reported as
		// mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Records are inserted, counted and deleted through this instance, alongside the screen's
		// own use of the database.
		data = new FinanceDataManager(app);
	}

	/** Opens the backup screen from the settings list's backup row, as a tap does. */
	private void openBackup() {
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.setting_list);
		// Position 5 is the backup row; the request code checked next is also 5.
		list.performItemClick(list.getChildAt(5), 5, 5);
		// The started intent is kept so that a later test can hand the backup screen's result back
		// to settings under it.
		started = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(5, started.requestCode);
		backup = Robolectric.buildActivity(SettingBackup.class, started.intent).setup().get();
	}

	private void click(int id) {
		backup.findViewById(id).performClick();
		// The background half has to run before the main looper idles, because its hand-over is
		// what shows the result dialog.
		tasks.runAll();
		shadowOf(getMainLooper()).idle();
	}

	private String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Fails at once if the latest dialog has been dismissed, so a stale message is never read.
		return ((TextView) dialog.findViewById(R.id.dialog_tips)).getText().toString();
	}

	private void spend(double amount) {
		ContentValues record = new ContentValues();
		record.put("amount", amount);
		record.put("date", "2026-12-15");
		record.put("account_id", 1);
		record.put("category_id", 1);
		// Every record uses account 1 and category 1; the assertion stops a test early if the
		// insert is refused.
		assertTrue(data.insertRecord("expense", record));
	}

	private int expenses() {
		// Counts every expense row, with no selection.
		return data.queryRecords("expense", null, null, null, null, null, null, null).size();
	}

	private static String read(InputStream in) {
		// "\\A" matches only at the start of input, so next() returns the whole stream as one
		// token.
		try (Scanner s = new Scanner(in).useDelimiter("\\A")) {
			return s.next();
		}
	}

	private static void write(File file, String text) throws Exception {
		try (FileWriter w = new FileWriter(file)) {
			w.write(text);
		}
	}

	/** Restores the first file the local restore lists, as a tap on its row does. */
	private void restoreFirstListed() {
		click(R.id.button_localRestore);
		((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.selection_recyclerView))
				.getChildAt(0).performClick();
		// The tap starts the restore as another task, so the executor and the looper run again.
		tasks.runAll();
		shadowOf(getMainLooper()).idle();
	}

	/** Runs an import as the document picker returns the chosen document. */
	private void importDocument(Uri uri) {
		click(R.id.button_importResotre);
		IntentForResult pick = shadowOf(backup).getNextStartedActivityForResult();
		// The picker launch wraps the real request in EXTRA_INTENT, and that request must be
		// ACTION_GET_CONTENT.
		Intent get = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		// Delivers RESULT_OK with the document's URI to the backup screen, as the picker would.
		shadowOf(backup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		tasks.runAll();
		shadowOf(getMainLooper()).idle();
	}

	/** Lists the rows of the file dialog as they show. */
	private String[] rows(RecyclerView list) {
		String[] texts = new String[list.getChildCount()];
		for (int i = 0; i < texts.length; i++) {
			// Only the rows laid out as children are read, in their on-screen order.
			texts[i] = ((TextView) list.getChildAt(i).findViewById(R.id.setting_list_text)).getText().toString();
		}
		return texts;
	}

	@Test
	public void localBackupWritesTheFileAndSaysCompleted() throws Exception {
		spend(42);
		openBackup();
		click(R.id.button_localBackup);

		assertEquals(app.getString(R.string.backup_completed), message());
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		// The name carries a 14-digit stamp; the restore test renames files to such stamps and the
		// list shows them as times.
		assertTrue(files[0].getName().matches("Ahorro_Backup_\\d{14}\\.json"));
		JSONObject expense = new JSONObject(new String(Files.readAllBytes(files[0].toPath())))
				.getJSONArray("tables").getJSONObject(0);
		assertEquals("expense", expense.getString("tableName"));
		assertEquals(1, expense.getInt("rowCounts"));
	}

	@Test
	public void exportSendsTheBackupThroughTheFileProvider() throws Exception {
		spend(42);
		openBackup();
		click(R.id.button_exportBackup);

		Intent sent = shadowOf(backup).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The receiving app can read the URI only because of this grant.
		assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(AUTHORITY, uri.getAuthority());
		// Reading the URI back through the content resolver has to yield the same JSON that a
		// local backup holds.
		JSONObject sentBackup = new JSONObject(read(app.getContentResolver().openInputStream(uri)));
		assertEquals(1, sentBackup.getJSONArray("tables").getJSONObject(0).getInt("rowCounts"));
	}

	@Test
	public void localRestoreListsNewestFirstRestoresAndSettingsReportsAllChanged() throws Exception {
		// The currency set before the backup must come back after a restore, which shows that
		// preferences travel with the records.
		app.getSharedPreferences("userInfo.pref", 0).edit().putString("currencyCode", "JPY").commit();
		spend(11);
		openBackup();
		click(R.id.button_localBackup);
		// Giving the first file an older stamp means the second backup cannot reuse its name, and
		// it fixes the expected order.
		dir.listFiles()[0].renameTo(new File(dir, "Ahorro_Backup_20231231093000.json"));
		spend(22);
		click(R.id.button_localBackup);
		// A noon backup: the newest one
		for (File f : dir.listFiles()) {
			if (!f.getName().startsWith("Ahorro_Backup_2023")) {
				f.renameTo(new File(dir, "Ahorro_Backup_20240101120000.json"));
			}
		}
		// Clearing the expenses and switching the currency makes the restore's effect visible.
		data.deleteRecords("expense", null, null);
		app.getSharedPreferences("userInfo.pref", 0).edit().putString("currencyCode", "USD").commit();

		click(R.id.button_localRestore);
		Dialog select = ShadowDialog.getLatestDialog();
		RecyclerView list = (RecyclerView) select.findViewById(R.id.selection_recyclerView);
		// The rows run newest first by the stamp in the file name, each formatted as a date and a
		// 12-hour time.
		assertArrayEquals(new String[] { "2024/01/01 PM12:00", "2023/12/31 AM09:30" }, rows(list));
		list.getChildAt(0).performClick();
		tasks.runAll();
		shadowOf(getMainLooper()).idle();

		assertEquals(app.getString(R.string.restore_completed), message());
		// The newer backup was taken after both spends (11 and 22), so restoring it brings back 2
		// rows.
		assertEquals(2, expenses());
		assertEquals("JPY", app.getSharedPreferences("userInfo.pref", 0).getString("currencyCode", ""));
		backup.onBackPressed();
		// Robolectric does not pass results between activities itself, so the backup screen's
		// result code is delivered to settings by hand.
		shadowOf(settings).receiveResult(started.intent, shadowOf(backup).getResultCode(), null);
		settings.onBackPressed();
		assertEquals(SettingActivity.RESULT_ALL_CHANGED, shadowOf(settings).getResultCode());
	}

	@Test
	public void importRestoresFromAContentUri() throws Exception {
		spend(42);
		// exportBackup returns the written file's path; with true it is a file that getUriForFile
		// accepts under AUTHORITY.
		Uri uri = FileProvider.getUriForFile(app, AUTHORITY, new File(data.exportBackup(app, true)));
		data.deleteRecords("expense", null, null);
		openBackup();
		importDocument(uri);

		assertEquals(app.getString(R.string.restore_completed), message());
		assertEquals(1, expenses());
	}

	@Test
	public void aFileWhoseCountsDoNotMatchIsRefusedAsTampered() throws Exception {
		spend(42);
		// With false the file lands where the local restore lists it, as restoreFirstListed then
		// finds it.
		File file = new File(data.exportBackup(app, false));
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath())));
		// The header now claims 2 rows while "items" still holds 1, so the counts disagree.
		json.getJSONArray("tables").getJSONObject(0).put("rowCounts", 2);
		write(file, json.toString());
		openBackup();
		restoreFirstListed();

		assertEquals(app.getString(R.string.file_tampered), message());
		// The refused restore leaves the existing row in place.
		assertEquals(1, expenses());

		// Counts that match, but a row without its amount: the insert fails and the rows stay.
		json.getJSONArray("tables").getJSONObject(0).put("rowCounts", 1).getJSONArray("items").getJSONObject(0).remove("amount");
		write(file, json.toString());
		restoreFirstListed();
		assertEquals(app.getString(R.string.file_tampered), message());
		assertEquals(1, expenses());
		backup.onBackPressed();
		// Both restores were refused, so the screen hands back RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(backup).getResultCode());
	}

	@Test
	public void missingUnreadableAndForeignFilesGetTheirMessages() throws Exception {
		openBackup();
		click(R.id.button_localRestore);
		// The folder does not exist yet.
		assertEquals(app.getString(R.string.no_backup_file), message());
		dir.mkdirs();
		// A name without the 14-digit stamp is not listed, so the message is still that there is
		// no file.
		write(new File(dir, "Ahorro_Backup_2024.json"), "{}");
		click(R.id.button_localRestore);
		assertEquals(app.getString(R.string.no_backup_file), message());

		File listed = new File(dir, "Ahorro_Backup_20240101120000.json");
		write(listed, "{}");
		click(R.id.button_localRestore);
		// The file is listed but deleted before its row is tapped, which gives the not-found
		// message.
		listed.delete();
		((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.selection_recyclerView))
				.getChildAt(0).performClick();
		tasks.runAll();
		shadowOf(getMainLooper()).idle();
		assertEquals(app.getString(R.string.file_not_found), message());

		// The external cache dir is the FileProvider root from setUp; the .txt extension is what
		// the import refuses.
		File text = new File(app.getExternalCacheDir(), "backup.txt");
		write(text, "{}");
		importDocument(FileProvider.getUriForFile(app, AUTHORITY, text));
		assertEquals(app.getString(R.string.file_extension_error), message());
	}
}
