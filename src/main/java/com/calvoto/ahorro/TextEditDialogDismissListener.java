/*
 * Dismiss listener for the text editor's dialog; it takes no action when the dialog closes.
 */
package com.calvoto.ahorro;

import android.content.DialogInterface;

class TextEditDialogDismissListener implements DialogInterface.OnDismissListener {
	final TextEdit edit;

	TextEditDialogDismissListener(TextEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onDismiss(DialogInterface arg0) {
	}
}
