package com.calvoto.ahorro;

import com.calvoto.ahorro.customview.DateCallback;

/**
 * Forwards a date picked in DateDialog, and its isBack flag, to selectDate.
 */
class BudgetDateListener implements DateCallback {
    final ExpenseFragment ownerInstance;

    BudgetDateListener(ExpenseFragment instance) {
        ownerInstance = instance;
    }

	@Override
	public void onDateChosen(int date, boolean isBack) {
        ownerInstance.selectDate(date, isBack);
	}

}
