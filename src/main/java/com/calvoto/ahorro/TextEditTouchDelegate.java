/*
 * Runnable that gives a view a touch delegate over its own hit rectangle, forwarding those touches
 * to the editor's save button.
 */
package com.calvoto.ahorro;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

class TextEditTouchDelegate implements Runnable {
	final TextEdit edit;
	final View view;

	TextEditTouchDelegate(TextEdit edit, View view) {
		this.edit = edit;
		this.view = view;
	}

	@Override
	public void run() {
		Rect delegateArea = new Rect();
		view.getHitRect(delegateArea);
		view.setTouchDelegate(new TouchDelegate(delegateArea, edit.saveButton));
	}
}
