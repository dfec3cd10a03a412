/*
 * Runs when the user confirms the delete dialog on the category edit screen, and deletes the
 * category being edited through deleteCategory.
 */
package com.calvoto.ahorro.setting;

import com.calvoto.ahorro.customview.ConfirmCallback;

class CategoryEditConfirmCallback implements ConfirmCallback {
    final SettingCategoryEdit edit;
    CategoryEditConfirmCallback (final SettingCategoryEdit activity) {
        this.edit = activity;
    }
    @Override
    public void onConfirm() {
        edit.deleteCategory();
    }
}
