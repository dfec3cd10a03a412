package com.calvoto.ahorro;

import com.calvoto.ahorro.customview.DateCallback;

/**
 * Forwards a date picked in DateDialog to selectDate, passing dir as isBack.
 */
class BudgetDateListener implements DateCallback {
    final ExpenseFragment ownerInstance;

    BudgetDateListener(ExpenseFragment instance) {
        ownerInstance = instance;
    }

	@Override
	public void onDateChosen(int date, boolean dir) {
        ownerInstance.selectDate(date, dir);
	}

}
