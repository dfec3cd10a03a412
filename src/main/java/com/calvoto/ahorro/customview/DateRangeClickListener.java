/*
 * Handles the four buttons of DateRangeDialog. Confirm sends both button texts joined by " ~ " to
 * the dialog's listener and closes; cancel only closes. The from and to buttons choose which end
 * the shared picker edits and load that end's date into it, parsing the text as year/month or
 * year/month/day, the form DateRangeDialog writes.
 */
package com.calvoto.ahorro.customview;

import android.view.View;

import com.calvoto.ahorro.R;

class DateRangeClickListener implements android.view.View.OnClickListener {
	final DateRangeDialog dialog;

	DateRangeClickListener(DateRangeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.dialog_confirm:
			String range = dialog.fromButton.getText().toString() + " ~ " + dialog.toButton.getText().toString();
			// Requires setDateRangeListener to have been called beforehand.
			dialog.dateRangeListener.onDateRangeSelected(range);
			dialog.dismiss();
			break;
		case R.id.dialog_cancel:
			dialog.dismiss();
			break;
		case R.id.btn_from:
			// Switches editing to the start date and clears the end button's highlight.
			if(!dialog.startSelected) {
				dialog.toButton.setBackgroundResource(R.drawable.dialog_button_background);
				dialog.startSelected = true;
			}
			
			String[] fromDate = dialog.fromButton.getText().toString().split("/");
			if(!dialog.monthMode) {
				// The picker counts months from 0, so one is subtracted from the text's month.
				dialog.datePicker.updateDate(Integer.valueOf(fromDate[0]), Integer.valueOf(fromDate[1]) - 1, Integer.valueOf(fromDate[2]));			
			}
			else {
				// Month-mode text has no day part, so day 1 is used.
				dialog.datePicker.updateDate(Integer.valueOf(fromDate[0]), Integer.valueOf(fromDate[1]) - 1, 1);
			}
			dialog.fromButton.setBackgroundResource(R.color.dialog_button_pressed);
			
			// Reveals the picker if it is not yet shown.
			if(dialog.datePicker.getVisibility() != View.VISIBLE) {
				dialog.datePicker.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_to:
			if(dialog.startSelected) {
				dialog.fromButton.setBackgroundResource(R.drawable.dialog_button_background);
				dialog.startSelected = false;
			}
			
			String[] toDate = dialog.toButton.getText().toString().split("/");
			if(!dialog.monthMode) {
				dialog.datePicker.updateDate(Integer.valueOf(toDate[0]), Integer.valueOf(toDate[1]) - 1, Integer.valueOf(toDate[2]));
			}
			else {
				dialog.datePicker.updateDate(Integer.valueOf(toDate[0]), Integer.valueOf(toDate[1]) - 1, 1);
			}
			dialog.toButton.setBackgroundResource(R.color.dialog_button_pressed);
			
			if(dialog.datePicker.getVisibility() != View.VISIBLE) {
				dialog.datePicker.setVisibility(View.VISIBLE);
			}			
			break;
		}
	}

}
