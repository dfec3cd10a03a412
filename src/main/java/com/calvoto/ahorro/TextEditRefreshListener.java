/*
 * On confirm, calls setDefaultAccount on the text editor to apply the default-account change.
 */
package com.calvoto.ahorro;

import com.calvoto.ahorro.customview.ConfirmCallback;

class TextEditRefreshListener implements ConfirmCallback {
	final TextEdit edit;

	TextEditRefreshListener(TextEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onConfirm() {
		edit.setDefaultAccount();
	}
}
