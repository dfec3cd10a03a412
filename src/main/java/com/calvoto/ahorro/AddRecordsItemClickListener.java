/*
 * Routes taps on the add-record option list, where each list position is also the request code of
 * the follow-up screen or dialog. The description row opens a text editor for a result, while the
 * account and routine rows open a single-choice dialog; any other position does nothing.
 */
package com.calvoto.ahorro;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class AddRecordsItemClickListener implements AdapterView.OnItemClickListener {
	final AddRecords records;

	AddRecordsItemClickListener(AddRecords records) {
		this.records = records;
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		// The keyboard is closed first so it does not stay up behind the editor or dialog.
		records.closeKeyboard();
		if (position == AddRecords.REQUEST_DESCRIPTION) {
			Intent intent = new Intent(records, TextEdit.class);
			intent.putExtra("input_title", records.getResources().getString(R.string.title_text_edit));
			// The current description is read from the tapped row's subtitle and prefilled in the
			// editor.
			intent.putExtra("input_content", ((TextView) view.findViewById(R.id.option_subtitle)).getText());
			records.startActivityForResult(intent, AddRecords.REQUEST_DESCRIPTION);
		} else if (position == AddRecords.REQUEST_ACCOUNT) {
			// position goes in as the request code, which the selection listener matches to decide
			// whether to update the account or the routine.
			records.showChoiceDialog(records.getResources().getString(R.string.popSelectAccountTitle), records.accountNames,
					records.accountIndex, position);
		} else if (position == AddRecords.REQUEST_ROUTINE) {
			records.showChoiceDialog(records.getResources().getString(R.string.popSelectRoutinTitle), records.routineTypes,
					records.routineCycle, position);
		}
	}
}
