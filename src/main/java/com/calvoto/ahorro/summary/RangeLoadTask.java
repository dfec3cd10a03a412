package com.calvoto.ahorro.summary;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * Loads totals for a preset range off the UI thread, then updates the labels and restarts the
 * chart and pig animation.
 */
class RangeLoadTask extends AsyncTask {

	final RangeButtonClickListener owner;

	RangeLoadTask(RangeButtonClickListener owner) {
		this.owner = owner;
	}

	protected Bitmap loadAmounts(String... params) {
		if (owner.owner.barChart != null) {
			owner.owner.amounts[0] = owner.owner.dataHelper.sumAmountInRange("income",
					params);
			// Monthly budget scaled to the range; e.g. default 10000 over six months gives 60000.
			owner.owner.amounts[1] = owner.owner.prefs.getInt("budgetAmount",
					10000) * owner.owner.monthSpan;
			owner.owner.amounts[2] = owner.owner.dataHelper.sumAmountInRange("expense",
					params);
		}
		return null; // Don't load up the bitmap in here
	}

	protected void updateViews(Bitmap result) {
		if (owner.owner.incomeLabel != null) {
			owner.owner.incomeLabel.setText(owner.owner.currencyFormat
					.format(owner.owner.amounts[0]));
		}
		if (owner.owner.budgetLabel != null) {
			owner.owner.budgetLabel.setText(owner.owner.currencyFormat
					.format(owner.owner.amounts[1]));
		}
		if (owner.owner.expenseLabel != null) {
			owner.owner.expenseLabel.setText(owner.owner.currencyFormat
					.format(owner.owner.amounts[2]));
		}
		if (owner.owner.barChart != null) {
			owner.owner.barChart.setValues(owner.owner.amounts);
			// The animation starts only after the new values are set, so the pig compares budget
			// and expense from this range.
			owner.owner.startAnimation();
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
