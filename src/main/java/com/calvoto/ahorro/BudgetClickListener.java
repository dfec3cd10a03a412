/*
 * Opens the SettingBudget screen when the budget panel of ExpenseFragment is clicked.
 */
package com.calvoto.ahorro;

import android.content.Intent;
import android.view.View;

import com.calvoto.ahorro.setting.SettingBudget;

class BudgetClickListener implements View.OnClickListener {
    final ExpenseFragment ownerInstance;

    BudgetClickListener(ExpenseFragment instance) {
        ownerInstance = instance;
    }

	@Override
	public void onClick(View v) {
		Intent budgetIntent = new Intent(ownerInstance.getActivity(), SettingBudget.class);
        // Request code 3 sends the result to the budget-settings branch of
        // ExpenseFragment.onActivityResult.
        ownerInstance.startActivityForResult(budgetIntent, 3);
	}

}
