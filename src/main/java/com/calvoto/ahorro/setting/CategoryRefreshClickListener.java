/*
 * Toggles edit mode on the category screen when its button is tapped, and ignores taps while a
 * transition is running.
 */
package com.calvoto.ahorro.setting;

import android.view.View;

class CategoryRefreshClickListener implements View.OnClickListener{
    final SettingCategory category;
    CategoryRefreshClickListener(final SettingCategory activity) {
        this.category = activity;
    }

    @Override
    public void onClick(View v) {
        if (!category.inTransition) {
            category.toggleEditMode();
        }
    }
}
