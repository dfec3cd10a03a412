/*
 * Click listener that starts the BarcodeScan activity for a result from the given AddRecords
 * activity, tagged with AddRecords.REQUEST_RECEIPT_SCAN.
 */
package com.calvoto.ahorro;

import android.content.Intent;
import android.view.View;

class BarcodeScanClickListener implements View.OnClickListener{
	final AddRecords records;
	
	BarcodeScanClickListener(AddRecords records){
		this.records = records;
	}
	
	@Override
	public void onClick(View v) {
		Intent i = new Intent(records, BarcodeScan.class);
	    records.startActivityForResult(i, AddRecords.REQUEST_RECEIPT_SCAN);
	}

}
