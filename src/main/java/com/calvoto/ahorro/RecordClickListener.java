/*
 * Handles a tap on a record row by hiding any delete button currently shown and passing the tapped
 * record to AhorroMain.passValuesToFragment.
 */
package com.calvoto.ahorro;

import android.content.ContentValues;
import android.view.View;
import android.widget.AdapterView;

class RecordClickListener implements AdapterView.OnItemClickListener {
    final ExpenseDayFragment ownerInstance;

    RecordClickListener(ExpenseDayFragment instance) {
        ownerInstance = instance;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the record from the fragment's current adapter field, which reloadRecords replaces
		// with each reload.
		ContentValues record = (ContentValues)ownerInstance.adapter.getItem(position);
		if (ownerInstance.selectedCell != null)
			ownerInstance.hideDeleteButton();
		((AhorroMain)ownerInstance.getActivity()).passValuesToFragment(record);
	}
	
}
