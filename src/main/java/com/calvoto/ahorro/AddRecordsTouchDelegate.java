/*
 * Runnable that gives a view a touch delegate covering its own hit rectangle and forwarding those
 * touches to the save button.
 */
package com.calvoto.ahorro;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

class AddRecordsTouchDelegate implements Runnable {
	final AddRecords records;
	final View view;

	AddRecordsTouchDelegate(AddRecords records, View view) {
		this.records = records;
		this.view = view;
	}

	@Override
	public void run() {
		Rect delegateArea = new Rect();
		// Must run after layout, because getHitRect reads the view's laid-out bounds, which are
		// empty before then.
		view.getHitRect(delegateArea);
		view.setTouchDelegate(new TouchDelegate(delegateArea, records.saveButton));
	}
}
