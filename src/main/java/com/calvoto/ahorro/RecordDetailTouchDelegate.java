/*
 * Runnable that makes a view forward touches inside its own hit rectangle to the detail screen's
 * action button.
 */
package com.calvoto.ahorro;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

class RecordDetailTouchDelegate implements Runnable {
	final RecordDetail detail;
	final View view;

	RecordDetailTouchDelegate(RecordDetail detail, View view) {
		this.detail = detail;
		this.view = view;
	}

	@Override
	public void run() {
		Rect delegateArea = new Rect();
		// Must run after layout; before then the hit rectangle is empty and no touches are
		// forwarded.
		view.getHitRect(delegateArea);
		view.setTouchDelegate(new TouchDelegate(delegateArea, detail.actionButton));
	}
}
