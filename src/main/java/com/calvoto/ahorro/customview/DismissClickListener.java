/*
 * Closes the SelectionDialog it was built with; the dialog attaches it to its cancel button.
 */
package com.calvoto.ahorro.customview;

import android.view.View;

class DismissClickListener implements android.view.View.OnClickListener {
	final SelectionDialog dialog;

	DismissClickListener(SelectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();		
	}
}
