/*
 * On confirm, deletes the account with -1 as the index where the list path passes a chosen action.
 */
package com.calvoto.ahorro;

import com.calvoto.ahorro.customview.ConfirmCallback;

class TextEditDialogConfirmListener implements ConfirmCallback {
	final TextEdit edit;

	TextEditDialogConfirmListener(TextEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onConfirm() {
		edit.deleteAccount(-1);
	}
}
