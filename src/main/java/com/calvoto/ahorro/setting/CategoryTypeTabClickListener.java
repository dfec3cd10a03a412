/*
 * Switches the category screen between its expense and income tabs. The tab's type comes from the
 * tapped view's tag. Taps during a transition or on the tab already shown are ignored. Otherwise
 * edit mode is left, the tab backgrounds are swapped to mark the chosen tab, and the categories of
 * the new type are loaded.
 */
package com.calvoto.ahorro.setting;

import android.view.View;

import com.calvoto.ahorro.R;

class CategoryTypeTabClickListener implements View.OnClickListener {
    final SettingCategory category;
    CategoryTypeTabClickListener(final SettingCategory activity) {
        this.category = activity;
    }

    @Override
    public void onClick(View v) {
        String type = (String) v.getTag();

        if (category.inTransition || type.equals(category.currentType)) {
           return;
        }

        if (category.editMode) {
           category.toggleEditMode();
        }
        // Any tag other than "expense" is treated as the income tab.
        if (type.equals("expense")) {
            category.expenseTab.setBackgroundResource(R.color.general_background_tap);
            category.incomeTab.setBackgroundResource(R.drawable.selector_category_grid);
        }

        else {
            category.incomeTab.setBackgroundResource(R.color.general_background_tap);
            category.expenseTab.setBackgroundResource(R.drawable.selector_category_grid);
        }
        category.currentType = type;
        category.loadCategories(category.currentType);
    }
}
