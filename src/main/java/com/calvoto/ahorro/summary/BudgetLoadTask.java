package com.calvoto.ahorro.summary;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Loads the totals for the initial one-month range off the UI thread and fills the bar chart and
 * labels. It does not start the animation.
 */
class BudgetLoadTask extends AsyncTask {

	final BudgetFragment owner;

	BudgetLoadTask(BudgetFragment owner) {
		this.owner = owner;
	}

	protected Bitmap loadAmounts(String... params) {
		try {
			// barChart is null once the fragment is destroyed; the query is then skipped.
			if (owner.barChart != null) {
				owner.amounts[0] = owner.dataHelper.sumAmountInRange("income",
						params);
				// One month's budget, 10000 if none is stored.
				owner.amounts[1] = owner.prefs
						.getInt("budgetAmount", 10000);
				owner.amounts[2] = owner.dataHelper.sumAmountInRange("expense",
						params);
			}
		} catch (Exception ex) {
			// On failure the amounts keep their previous values.
			ex.printStackTrace();
		}
		return null; // Don't load up the bitmap in here
	}

	protected void updateViews(Bitmap result) {
		if (owner.barChart != null) {
			owner.barChart.setValues(owner.amounts);
		}
		if (owner.incomeLabel != null) {
			owner.incomeLabel.setText(owner.currencyFormat
					.format(owner.amounts[0]));
		}
		if (owner.budgetLabel != null) {
			owner.budgetLabel.setText(owner.currencyFormat
					.format(owner.amounts[1]));
		}
		if (owner.expenseLabel != null) {
			owner.expenseLabel.setText(owner.currencyFormat
					.format(owner.amounts[2]));
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadAmounts((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		updateViews((Bitmap) result);
	}

}
