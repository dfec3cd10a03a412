package com.calvoto.ahorro;

import com.calvoto.ahorro.customview.IndexCallback;

class TextEditItemSelectListener implements IndexCallback {
	final TextEdit edit;

	TextEditItemSelectListener(TextEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onSelected(int position) {
		// The chosen list index is passed unchanged to deleteAccount.
		edit.deleteAccount(position);
	}
}
