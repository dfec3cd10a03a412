/*
 * Handles the editor's save button by edit type. Plain text is returned to the caller, a new
 * account name is saved, and an edited name is saved when changed. An unchanged name closes the
 * editor if it is already the default, or otherwise asks for confirmation. Empty names are refused
 * with a hint dialog; an unknown type does nothing.
 */
package com.calvoto.ahorro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calvoto.ahorro.customview.TipsDialog;

class TextEditSaveClickListener implements View.OnClickListener {
	final TextEdit edit;

	TextEditSaveClickListener(TextEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onClick(View v) {
		if (edit.editType == TextEdit.TYPE_NONE) {
			Intent data = new Intent();
			// result_content carries the typed text back to the caller's onActivityResult.
			data.putExtra("result_content", edit.textField.getText().toString());
			edit.setResult(Activity.RESULT_OK, data);
			edit.finish();
		} else if (edit.editType == TextEdit.TYPE_ADD) {
			if (edit.textField.getText().toString().length() > 0) {
				edit.saveNewAccount();
			} else {
				edit.showTipsDialog(edit.getResources().getString(R.string.nameEmptyHint), TipsDialog.MODE_CONFIRM);
			}
		} else if (edit.editType == TextEdit.TYPE_EDIT) {
			if (edit.textField.getText().toString().length() > 0) {
				// Equal to the original content means the name was not changed.
				if (edit.textField.getText().toString().equals(edit.content)) {
					if (edit.isDefault) {
						// Unchanged and already the default, so there is nothing to save and the
						// caller gets a cancel.
						edit.setResult(Activity.RESULT_CANCELED, null);
						edit.finish();
					} else {
						edit.showTipsDialog(edit.getResources().getString(R.string.setDefaultConfirm), TipsDialog.MODE_CONFIRM_CANCEL);
					}
				} else {
					// Any non-empty, changed name is saved as an edit.
					edit.saveEditedAccount();
				}
			} else {
				edit.showTipsDialog(edit.getResources().getString(R.string.nameEmptyHint), TipsDialog.MODE_CONFIRM);
			}
		}
	}
}
