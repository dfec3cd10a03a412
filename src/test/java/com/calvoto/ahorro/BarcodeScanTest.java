/*
 * Runs BarcodeScan and AddRecords through Robolectric's shadow camera with a local EInvoiceServer
 * answering queries. Each test renders a string as a QR code into a preview frame and feeds it to
 * the preview callback until the scanner finishes or opens a dialog, then checks the result
 * intent, the saved expense or the dialog text. The server is started before each test and stopped
 * after it, so no state carries over between tests.
 */
package com.calvoto.ahorro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calvoto.db.FinanceDataManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpsServer;

import einvoice.EInvoiceServer;

import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Scans e-invoice QR codes through Robolectric's camera against the e-invoice stand-in
 * (stubs/einvoice), which the test JVM reaches as www.einvoice.nat.gov.tw through its hosts file.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {
	// QR layout (EInvoiceQuery.buildInvoiceUrl): invoice number, ROC date 113/01/05, random
	// number, two amounts and buyer id (8 hex/digits each), seller id, 24-character encrypt; then
	// the items the code itself lists. The stand-in holds this invoice (invoices.properties).
	private static final String HELD = "AB11223344" + "1130105" + "5678" + "00000069" + "00000069"
			+ "00000000" + "24681357" + "Qm9nZXkN+p7rT1Jq/8hV2w==" + ":**********:2:2:1:Milk:2:30:Bread:1:45";

	private HttpsServer server;

	@Before
	public void startServer() throws Exception {
		server = EInvoiceServer.start(new InetSocketAddress("127.0.0.1", 443), Paths.get("stubs", "einvoice"));
	}

	@After
	public void stopServer() {
		// Stops at once with no grace period, freeing the port for the next test's server.
		server.stop(0);
	}

	@Test
	public void scannedInvoiceFillsInTheExpenseThatIsSaved() throws Exception {
		AddRecords add = Robolectric.buildActivity(AddRecords.class,
				new Intent().putExtra("recordType", "expense").putExtra("date", "2024-02-01")).setup().get();
		add.findViewById(R.id.scan_button).performClick();
		// The scan button starts BarcodeScan for a result; its intent builds the scan activity and
		// later carries the result back.
		ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
		BarcodeScan scan = Robolectric.buildActivity(BarcodeScan.class, started.intent).setup().get();

		showToCamera(scan, HELD);

		assertTrue(scan.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		shadowOf(add).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		GridView grid = (GridView) ((View) add.pageViews.get(0)).findViewById(R.id.category_grid);
		// Tapping a category makes the record savable.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		add.saveButton.performClick();

		assertTrue(add.isFinishing());
		FinanceDataManager data = new FinanceDataManager(add);
		// The record is saved on the invoice's day, 2024-01-05, not the 2024-02-01 the activity
		// opened with.
		ArrayList<?> records = data.getRecordsByDate("expense", "2024-01-05");
		data.close();
		assertEquals(1, records.size());
		ContentValues record = (ContentValues) records.get(0);
		// 105 is the item total, 2 × 30 for Milk plus 1 × 45 for Bread, and the description lists
		// each item with its count and line amount.
		assertEquals(105.0, record.getAsDouble("amount"), 0.001);
		assertEquals(" 1. Milk X2   $60\n 2. Bread X1   $45\n", record.getAsString("descr"));
	}

	@Test
	public void aReplyDateNotInCompactFormKeepsTheDayButFillsTheAmount() {
		AddRecords add = Robolectric.buildActivity(AddRecords.class,
				new Intent().putExtra("recordType", "expense").putExtra("date", "2024-02-01")).setup().get();
		add.findViewById(R.id.scan_button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(add).getNextStartedActivityForResult();
		BarcodeScan scan = Robolectric.buildActivity(BarcodeScan.class, started.intent).setup().get();
		ContentValues reply = new ContentValues();
		reply.put("date", "2024/01/05");
		reply.put("totalAmount", 105.0);
		reply.put("description", " 1. Milk X2   $60\n");
		// Passes a reply straight to returnScanResult, skipping the camera and the server.
		scan.returnScanResult(reply);

		assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
		shadowOf(add).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
		// The slashed date is not taken, so the activity keeps the day it was opened for, while
		// the amount still fills in.
		assertEquals("2024-02-01", add.date);
		assertEquals("NT$105", ((TextView) add.findViewById(R.id.amount_text)).getText().toString());
	}

	@Test
	public void codesTheServerCannotAnswerShowADialogAndScanningGoesOn() throws Exception {
		BarcodeScan scan = Robolectric.buildActivity(BarcodeScan.class).setup().get();

		// Too short for an invoice: refused before any query.
		assertEquals(scan.getString(R.string.scan_error_hint2), confirmDialog(showToCamera(scan, "AB112233441130105")));
		// Confirming restarts scanning, so the next code is read. An invoice the stand-in does not
		// hold: it answers 404.
		String notHeld = HELD.replace("AB11223344", "AB99999999");
		assertEquals(scan.getString(R.string.connection_error2), confirmDialog(showToCamera(scan, notHeld)));

		assertFalse(scan.isFinishing());
		// Confirming asked the camera for the next frame again.
		assertNotNull(scan.decodeHandler);
	}

	@Test
	public void withoutNetworkTheScannerSaysSo() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the scanner report no connection before any query.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		BarcodeScan scan = Robolectric.buildActivity(BarcodeScan.class).setup().get();

		assertEquals(scan.getString(R.string.connection_error1), confirmDialog(showToCamera(scan, HELD)));
		assertFalse(scan.isFinishing());
	}

	/**
	 * Opens the camera through the surface callback if it is not open yet (setup() has laid the
	 * screen out, which gives the surface its size), then shows it frames holding text as a QR
	 * code until the scanner finishes or shows a new dialog.
	 */
	private static Dialog showToCamera(BarcodeScan scan, String text) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		// Reads the private camera field by reflection; it stays null until surfaceCreated opens
		// the camera.
		if (ReflectionHelpers.getField(scan, "camera") == null) {
			SurfaceView surface = (SurfaceView) scan.findViewById(R.id.camera_view);
			// The callback list is copied, so the loop is unaffected if a callback changes the
			// holder's list.
			for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks()))
				callback.surfaceCreated(surface.getHolder());
		}
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		byte[] frame = frameShowing(scan, camera, text);
		// Up to 1000 frames, 10 ms apart, give the decode and query threads time, and idling the
		// looper runs what they post back; the loop stops early on finishing or a new dialog.
		for (int i = 0; i < 1000 && !scan.isFinishing() && ShadowDialog.getLatestDialog() == before; i++) {
			shadowOf(camera).invokePreviewCallback(frame);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Null when no new dialog appeared, which confirmDialog turns into a failed assertion.
		return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
	}

	/** Returns the dialog's text after tapping its confirm button. */
	private static String confirmDialog(Dialog dialog) {
		assertNotNull(dialog);
		String text = ((TextView) dialog.findViewById(R.id.dialog_tips)).getText().toString();
		dialog.findViewById(R.id.dialog_confirm).performClick();
		// Idling after the click lets the confirm handler's posted work, such as restarting the
		// scan, run before the next frame.
		shadowOf(Looper.getMainLooper()).idle();
		return text;
	}

	/**
	 * An NV21 frame as the sensor sees it (landscape) with the QR code where the scanner looks:
	 * the portrait framing rect, turned back by the 90 degrees the scanner turns the frame.
	 */
	private static byte[] frameShowing(BarcodeScan scan, Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		Rect rect = scan.getPreviewFramingRect();
		// Encodes at exactly the framing rect's size, so the code fills the area the scanner
		// reads.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, rect.width(), rect.height());
		// NV21 holds a full-size luma plane and then a half-size interleaved chroma plane, hence
		// width × height × 3 / 2 bytes; only luma is filled white, and the rest stays 0.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, 0, size.width * size.height, (byte) 0xFF);
		for (int row = 0; row < code.getHeight(); row++)
			for (int col = 0; col < code.getWidth(); col++)
				if (code.get(col, row))
					frame[rect.top + row + (size.height - 1 - rect.left - col) * size.width] = 0;
		return frame;
	}
}
