/*
 * Toggles the delete button on a long-pressed row. Long-pressing the row that already shows it
 * hides the button, and long-pressing any other row moves the button there.
 */
package com.calvoto.ahorro;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

class RecordLongClickListener implements AdapterView.OnItemLongClickListener {
    final ExpenseDayFragment ownerInstance;

    RecordLongClickListener(ExpenseDayFragment instance) {
        ownerInstance = instance;
    }

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ViewGroup layout = (ViewGroup)view;
		if (layout.equals(ownerInstance.selectedCell)) {
			ownerInstance.hideDeleteButton();
		} else {
			ownerInstance.showDeleteButton(layout);
		}
		// Returning true consumes the long press, so no item click fires after it.
		return true;
	}

}
