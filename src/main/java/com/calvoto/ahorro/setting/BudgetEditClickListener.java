package com.calvoto.ahorro.setting;

import android.view.View;

import com.calvoto.ahorro.R;

/**
 * Opens the amount keyboard for the budget field.
 */
class BudgetEditClickListener implements View.OnClickListener {
    final SettingBudget budget;

    BudgetEditClickListener(SettingBudget budget) {
        this.budget = budget;
    }

    @Override
    public void onClick(View v) {
        // Repeated taps while the keyboard is open do nothing; replaceAmount is set only when it
        // actually opens.
        if (!budget.keyboard.isKeyboardVisible()) {
            budget.keyboard.showKeyboard(budget.amountText, R.color.budget_edit_button_background_tap);
            budget.replaceAmount = true;
        }
    }
}
