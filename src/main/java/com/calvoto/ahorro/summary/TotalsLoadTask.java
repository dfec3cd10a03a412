/*
 * Sums income and expense for a date range off the main thread and computes the budget for the
 * panel's month span. Then, on the main thread, it writes the three amounts to the labels and bar
 * chart and starts the panel's animation.
 */
package com.calvoto.ahorro.summary;

import android.graphics.Bitmap;
import android.os.AsyncTask;

class TotalsLoadTask extends AsyncTask {

    final BudgetFragment panel;

    TotalsLoadTask(BudgetFragment panel) {
        super();
        this.panel = panel;
    }

    protected Bitmap loadTotals(String... range) {
        // Totals load only while the bar chart view exists; otherwise the amounts already stored
        // are shown again.
        if (panel.barChart != null) {
            panel.amounts[0] = panel.dataHelper.sumAmountInRange("income", range);
            // The budget is the stored monthly amount, 10000 by default, times the month span; six
            // months at the default gives 60000.
            panel.amounts[1] = panel.prefs.getInt("budgetAmount", 10000) * panel.monthSpan;
            panel.amounts[2] = panel.dataHelper.sumAmountInRange("expense", range);
        }
        return null;
    }

    protected void showTotals(Bitmap result) {
        if (panel.incomeLabel != null) {
            panel.incomeLabel.setText(panel.currencyFormat.format(panel.amounts[0]));
        }
        if (panel.budgetLabel != null) {
            panel.budgetLabel.setText(panel.currencyFormat.format(panel.amounts[1]));
        }
        if (panel.expenseLabel != null) {
            panel.expenseLabel.setText(panel.currencyFormat.format(panel.amounts[2]));
        }
        if (panel.barChart != null) {
            panel.barChart.setValues(panel.amounts);
            panel.startAnimation();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadTotals((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showTotals((Bitmap) result);
    }
}
