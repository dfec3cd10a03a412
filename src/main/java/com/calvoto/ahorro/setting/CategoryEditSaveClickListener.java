/*
 * Handles Save on the category edit screen according to its mode. When adding, a non-empty name
 * saves a new category. When editing, an unchanged icon and name close the screen with
 * RESULT_CANCELED, and otherwise a non-empty name updates the category. An empty name in either
 * mode shows an alert instead.
 */
package com.calvoto.ahorro.setting;

import android.app.Activity;
import android.view.View;

import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.TipsDialog;

class CategoryEditSaveClickListener implements View.OnClickListener {
    final SettingCategoryEdit edit;
    CategoryEditSaveClickListener (final SettingCategoryEdit activity) {
        this.edit = activity;
    }

    @Override
    public void onClick(View v) {
        if (edit.mode == SettingCategoryEdit.MODE_ADD) {
            if (edit.nameInput.getText().toString().length() > 0)
                edit.saveCategory();
            else
                edit.showAlert(edit.getResources().getString(R.string.nameEmptyHint), TipsDialog.MODE_CONFIRM);
        }
        else if (edit.mode == SettingCategoryEdit.MODE_EDIT) {
            String name = edit.name;
            // The stored name may be a string resource name, so it is resolved to the shown text
            // before comparing with the input; otherwise an untouched resource-backed name would
            // always count as changed.
            int nameid = edit.getResources().getIdentifier(edit.name, "string", edit.getPackageName());

            if (nameid != 0)
                name = edit.getResources().getString(nameid);

            if (edit.selectedIcon.equals(edit.icon) && edit.nameInput.getText().toString().equals(name)) {
                edit.setResult(Activity.RESULT_CANCELED);
                edit.finish();
            }
            else {
                if (edit.nameInput.getText().toString().length() > 0)
                    edit.updateCategory();
                else
                    edit.showAlert(edit.getResources().getString(R.string.nameEmptyHint), TipsDialog.MODE_CONFIRM);
            }
        }
    }
}
