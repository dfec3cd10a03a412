/*
 * Saves the budget screen when its save button is tapped. It closes the keyboard if shown and
 * compares the edited amount, display switch and start date with their stored or original values,
 * sending one analytics event per changed setting. It then writes all three to preferences,
 * reports RESULT_OK and finishes the activity.
 */
package com.calvoto.ahorro.setting;

import android.app.Activity;
import android.view.View;

import com.calvoto.ahorro.AhorroApplication;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;

class BudgetSaveClickListener implements View.OnClickListener {
    final SettingBudget budget;

    BudgetSaveClickListener(SettingBudget budget) {
        this.budget = budget;
    }

    @Override
    public void onClick(View v){
        if (budget.keyboard.isKeyboardVisible() == true) {
            budget.keyboard.hideKeyboard();
        }
        Tracker tracker = ((AhorroApplication)budget.getApplication()).getTracker();
        // Send Event report
        if (budget.budgetAmount != (budget.prefs.getInt("budgetAmount", 10000))){
            tracker.send(new HitBuilders.EventBuilder().setCategory("Setting")
                    .setAction("Change Budget Amount")
                    .setLabel(String.valueOf(budget.budgetAmount))
                    .build());
        }
        if (budget.displaySwitch.isChecked() != budget.showBudget) {
            // A differing switch means the new state is the opposite of showBudget, hence the
            // negated label.
            tracker.send(new HitBuilders.EventBuilder().setCategory("Setting")
                    .setAction("Set Budget Show")
                    .setLabel(String.valueOf(!budget.showBudget))
                    .build());
        }
        // The preference is written whether or not any value changed.
        if (budget.selectedDate != budget.startDate) {
            tracker.send(new HitBuilders.EventBuilder().setCategory("Setting")
                    .setAction("Change Budget Start Date")
                    .setLabel(String.valueOf(budget.selectedDate))
                    .build());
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
