package com.calvoto.ahorro.setting;

import android.app.Activity;
import android.view.View;

import com.calvoto.ahorro.AhorroApplication;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.q;

/**
 * Saves the budget settings, sends change events, and closes the screen.
 */
class BudgetSaveClickListener implements View.OnClickListener {
    final SettingBudget budget;

    BudgetSaveClickListener(SettingBudget budget) {
        this.budget = budget;
    }

    @Override
    public void onClick(View v){
        if (budget.keyboard.isShowing() == true) {
            budget.keyboard.hide();
        }
        Tracker tracker = ((AhorroApplication)budget.getApplication()).getTracker();
        // Send Event report
        if (budget.budgetAmount != (budget.prefs.getInt("budgetAmount", 10000))){
            tracker.send(new q().a("Setting")
                    .b("Change Budget Amount")
                    .c(String.valueOf(budget.budgetAmount))
                    .a());
        }
        if (budget.displaySwitch.isChecked() != budget.showBudget) {
            tracker.send(new q().a("Setting")
                    .b("Set Budget Show")
                    .c(String.valueOf(!budget.showBudget))
                    .a());
        }
        if (budget.selectedDate != budget.startDate) {
            tracker.send(new q().a("Setting")
                    .b("Change Budget Start Date")
                    .c(String.valueOf(budget.selectedDate))
                    .a());
        }
        // Save setting
        budget.prefs.edit()
                .putInt("budgetAmount", budget.budgetAmount)
                .putInt("budgetStartDate", budget.selectedDate)
                .putBoolean("budgetShow", budget.displaySwitch.isChecked())
                .commit();
        budget.setResult(Activity.RESULT_OK, null);// report success to the caller
        budget.finish(); // close the activity
    }
}
