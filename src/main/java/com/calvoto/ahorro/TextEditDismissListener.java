/*
 * When its dialog is dismissed, the text editor returns RESULT_OK and finishes, however the dialog
 * was closed.
 */
package com.calvoto.ahorro;

import android.app.Activity;
import android.content.DialogInterface;

class TextEditDismissListener implements DialogInterface.OnDismissListener {
	final TextEdit edit;

	TextEditDismissListener(TextEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
		edit.setResult(Activity.RESULT_OK);
		edit.finish();
	}
}
