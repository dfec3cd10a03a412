/*
 * When the SelectionDialog appears, smoothly scrolls its list to the position given at
 * construction, the initially checked item.
 */
package com.calvoto.ahorro.customview;

import android.content.DialogInterface;

class ScrollOnShowListener implements DialogInterface.OnShowListener {
	final SelectionDialog dialog;
	final int position;

	ScrollOnShowListener(SelectionDialog dialog, int selected) {
		this.dialog = dialog;
		this.position = selected;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		this.dialog.listView.smoothScrollToPosition(position);
	}
}
