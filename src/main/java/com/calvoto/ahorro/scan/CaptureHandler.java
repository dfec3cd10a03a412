/*
 * Drives barcode scanning of invoices. It starts a decode thread, asks the activity for preview
 * frames, and reacts to the decode results posted back. A decoded code is only validated once a
 * background check has set networkAvailable; otherwise another check is started and scanning
 * continues. Codes passing a length and digit check are queried on a separate thread. JSON
 * arriving in got_result messages becomes either a result handed to the activity or an error
 * dialog. The state field gates frame requests: only PREVIEW keeps failed decodes looping, and
 * stopDecoding moves to DONE.
 */
package com.calvoto.ahorro.scan;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calvoto.ahorro.BarcodeScan;
import com.calvoto.ahorro.EInvoiceQuery;
import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.TipsDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CaptureHandler extends Handler
{
	private final BarcodeScan activity;
	private final DecodeThread decodeThread;
	private ScanState state;
	EInvoiceQuery invoiceQuery = null;
	/**
	 * Written by the check threads and read in handleMessage.
	 */
	boolean networkAvailable = false;

	public CaptureHandler(BarcodeScan activity, Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints, String characterSet) {
		this.activity = activity;      
		decodeThread = new DecodeThread(activity, decodeFormats, baseHints, characterSet, null);
		decodeThread.start();
		// Starting in SUCCESS lets the startPreview call below pass its guard and switch to
		// PREVIEW.
		state = ScanState.SUCCESS;
		invoiceQuery = new EInvoiceQuery(activity, this);
		
		// Sets networkAvailable on a background thread. Until that finishes, it stays false, so
		// decoded codes only trigger another network check.
		startNetworkCheck();
		activity.startPreview();
		startPreview();
	}

	/**
	 * Rejects text shorter than 77 characters, or whose characters at indexes 10 to 16 are not all
	 * seven digits, with an error dialog. Otherwise it runs the network query on a new thread.
	 */
	private void validateInvoice(String invoiceText)
	{
		if(invoiceText.length() < 77)
		{
			activity.showResultDialog(activity.getResources().getString(R.string.scan_error_hint2), TipsDialog.MODE_CONFIRM);
		}
		else if(!invoiceText.substring(10, 17).matches("\\d\\d\\d\\d\\d\\d\\d"))
		{
			activity.showResultDialog(activity.getResources().getString(R.string.scan_error_hint2), TipsDialog.MODE_CONFIRM);
		}
		else
		{
			InvoiceParseThread parser = new InvoiceParseThread(this, invoiceText);
			parser.start();
		}
	}
	
	/**
	 * Only acts from SUCCESS, so a repeated readyFlag or call while already previewing does not
	 * request extra frames.
	 */
	private void startPreview()
	{
		if(state == ScanState.SUCCESS)
		{
			state = ScanState.PREVIEW;
			activity.hideProgress();
			activity.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}
	
	//a callback to interpret the returned json response
	private void parseInvoiceJson(String jsonResponse)
	{
		try
		{
			JSONObject jsonObj = new JSONObject(jsonResponse);
			int statusCode = jsonObj.getInt("code");
			// Status 200 with the confirmed-state string builds a result; 200 with another state,
			// 500, and any other code each give a different error dialog.
			if( statusCode == 200)
			{
				String invStatus = jsonObj.getString("invStatus");
				if(invStatus.equals(activity.getResources().getString(R.string.reciept_state_confirm)))
				{
					String invDate = jsonObj.getString("invDate");
					String invNum = jsonObj.getString("invNum");
					String sellerName = jsonObj.getString("sellerName");
					// details holds a JSON array encoded as a string, so it is parsed a second
					// time.
					JSONArray details = new JSONArray(jsonObj.getString("details"));
					double invTotal = 0.0;
					StringBuilder invDetailStr = new StringBuilder();
					int len = details.length();
					for(int i = 0; i < len; i++)
					{
						JSONObject detail = details.getJSONObject(i);
						invTotal += detail.getDouble("amount");
						// Each line is numbered from 1, e.g. description "Tea", quantity 2, amount
						// 30 at i = 0 gives " 1. Tea X2   $30".
						invDetailStr.append(String.format("%2d. %s X%-2d  $%d\n", i + 1, detail.getString("description"), detail.getInt("quantity"), detail.getInt("amount")));
					}
					
					ContentValues intentResult = new ContentValues();
					intentResult.put("date", invDate);
					intentResult.put("invNumber", invNum);
					intentResult.put("sellerName", sellerName);
					intentResult.put("totalAmount", invTotal);
					intentResult.put("description", invDetailStr.toString());
					activity.returnScanResult(intentResult);
				}
				else 
				{
					activity.showResultDialog(activity.getResources().getString(R.string.scan_error_hint1), TipsDialog.MODE_CONFIRM);
				}
			}
			else if(statusCode == 500)
			{
				activity.showResultDialog(activity.getResources().getString(R.string.scan_error_hint2), TipsDialog.MODE_CONFIRM);
			}
			else activity.showResultDialog(activity.getResources().getString(R.string.connection_error2), TipsDialog.MODE_CONFIRM);
		}
		catch(Exception ex)
		{
			// Malformed JSON or a missing field is logged, and the invoice is reported unreadable.
			Log.d("Smatch", "Parsing Error" + ex.toString());
			activity.showResultDialog(activity.getResources().getString(R.string.scan_error_hint2), TipsDialog.MODE_CONFIRM);
		}
	}

	private void startNetworkCheck()
	{
		PreviewCheckThread check = new PreviewCheckThread(this);
		check.start();		
	}
	
	private void startFinishCheck()
	{
		FinishCheckThread check = new FinishCheckThread(this);
		check.start();				
	}
	
	/**
	 * DONE stops decode_failed from requesting new frames. The quit message ends the decode
	 * thread's looper, and the join waits at most 500 ms. Results already queued on this handler
	 * are then dropped.
	 */
	public void stopDecoding() 
	{
		state = ScanState.DONE;
		activity.stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();
		try {decodeThread.join(500L);} 
		catch (InterruptedException e) {}

		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	@Override
	public void handleMessage(Message message) 
	{
		switch (message.what) 
		{
		// With no network yet, the code is discarded, a fresh network check starts and another
		// frame is requested; only with network is the result shown and validated.
		case R.id.decode_succeeded:
		    state = ScanState.SUCCESS;
			if(!networkAvailable)
			{
				startFinishCheck();
				activity.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);       
			}
			else
			{
				activity.handleResult((Result) message.obj);
				validateInvoice(((Result) message.obj).getText());
			}
			break;
		case R.id.decode_failed:
			// We're decoding as fast as possible, so when one decode fails, start another.
			 if(state == ScanState.PREVIEW)
			  {
				  activity.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			  }
			break;
		// Sent by FinishCheckThread once the network is available, restarting preview from
		// SUCCESS.
		case R.id.readyFlag:
			startPreview();
			break;
		case R.id.return_scan_result:
			activity.showResultDialog(activity.getResources().getString(R.string.connection_error1), TipsDialog.MODE_CONFIRM);
			break;
		case R.id.got_result:
			parseInvoiceJson(message.obj.toString());
			break;
		// Returning to SUCCESS lets the next startPreview call begin previewing again.
		case R.id.confirm:
			state = ScanState.SUCCESS;
			break;
		}
		
	}
	
}
