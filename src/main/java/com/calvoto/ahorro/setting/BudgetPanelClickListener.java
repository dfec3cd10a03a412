/*
 * Click handler for the budget panel: it hides the custom keyboard if shown, then opens the day
 * picker at the committed day and disables the keyboard button while the picker is up.
 */
package com.calvoto.ahorro.setting;

import android.view.View;

class BudgetPanelClickListener implements View.OnClickListener {
    final SettingBudget budget;

    BudgetPanelClickListener(SettingBudget budget) {
        this.budget = budget;

    }

    @Override
    public void onClick(View v) {
        if (budget.keyboard.isKeyboardVisible()) {
            budget.keyboard.hideKeyboard();
        }
        if (budget.dateSelectView.getVisibility() != View.VISIBLE) {
            if (budget.selectedDayView != null) {
                // Days start at 1 and each is dayWidth pixels wide, so day 5 with width 40 scrolls
                // to (5 - 1) * 40 = 160.
                budget.dateSlider
                        .setScrollX((budget.selectedDate - 1) * budget.dayWidth);
            }
            budget.dateSelectView.setVisibility(View.VISIBLE);
            budget.keyboardButton.setEnabled(false);
        }
    }
}
