/*
 * Starts deleting the account named in the editor's content: an account with no records gets a
 * plain confirm dialog, and one with records gets a list of actions.
 */
package com.calvoto.ahorro;

import android.view.View;

import com.calvoto.ahorro.customview.TipsDialog;

class TextEditAccountDeleteClickListener implements View.OnClickListener {
	final TextEdit edit;

	TextEditAccountDeleteClickListener(TextEdit edit) {
		this.edit = edit;
	}

	@Override
	public void onClick(View v) {
		// The id is looked up by name, so content must match a stored account name.
		int accountId = edit.dbHelper.getIdByName("account", edit.content);
		if (!edit.dbHelper.hasAccountRecords(accountId)) {
			edit.showTipsDialog(edit.getResources().getString(R.string.accountDeleteConfirm), TipsDialog.MODE_CONFIRM_CANCEL);
		} else {
			edit.showActionList(edit.getResources().getString(R.string.actionAccountDelete),
					edit.getResources().getStringArray(R.array.accountDeleteActions));
		}
	}
}
