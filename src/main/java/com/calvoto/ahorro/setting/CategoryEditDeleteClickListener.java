/*
 * The delete button only opens a dialog asking the user to confirm or cancel. The deletion itself
 * is left to that dialog's confirm callback.
 */
package com.calvoto.ahorro.setting;

import android.view.View;

import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.TipsDialog;

class CategoryEditDeleteClickListener implements View.OnClickListener {
    final SettingCategoryEdit edit;
    CategoryEditDeleteClickListener (final SettingCategoryEdit activity) {
        this.edit = activity;
    }

    @Override
    public void onClick(View v) {
        edit.showAlert(edit.getResources().getString(R.string.categoryDeleteConfirm), TipsDialog.MODE_CONFIRM_CANCEL);
    }
}
