package com.calvoto.ahorro.summary;

import android.view.View;

import com.calvoto.ahorro.AhorroApplication;
import com.calvoto.ahorro.R;
import com.google.android.gms.analytics.Tracker;

/**
 * Handles the preset range buttons and, on small screens, the date label tagged "0".
 */
class RangeButtonClickListener implements View.OnClickListener {

	final BudgetFragment owner;

	RangeButtonClickListener(BudgetFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		int index = Integer.valueOf((String) v.getTag());

		if (index == 0) {
			// Index 0 only opens the picker; the range and selectedRange change in
			// onDateRangeSelected.
			owner.showRangePicker();
		} else {
			// If it's the same range, don't do anything
			if (index != owner.selectedRange) {
				owner.stopAnimation(false);
				String[] range = null;
				Tracker tracker = ((AhorroApplication) 
						owner.getActivity().getApplication()).getTracker();
				if (index == 1) {
					range = owner.dataHelper.getPeriodDates(
							Integer.valueOf(owner.todayString), 0);
					// Sets the budget multiplier RangeLoadTask uses: 1, 6 or 12 months.
					owner.monthSpan = 1;
					tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("Summary")
					.setAction("Budget")
					.setLabel("A Month")
					.build());
				} else if (index == 2) {
					range = owner.dataHelper.getPeriodDates(
							Integer.valueOf(owner.todayString), 1);
					owner.monthSpan = 6;
					tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("Summary")
					.setAction("Budget")
					.setLabel("Six Month")
					.build());
				} else if (index == 3) {
					range = owner.dataHelper.getPeriodDates(
							Integer.valueOf(owner.todayString), 2);
					owner.monthSpan = 12;
					tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
					.setCategory("Summary")
					.setAction("Budget")
					.setLabel("One Year")
					.build());
				}
				// Format the range
				owner.dateLabel.setText(owner.formatRange(range));
				// Unhighlight the previous button before the tapped one takes the highlight.
				owner.rangeButtons[owner.selectedRange].setBackgroundResource(
						R.drawable.budget_background);
				v.setBackgroundResource(R.color.general_background_tap);
				owner.barChart.reset();
				// Animate the bar chart
				new RangeLoadTask(this).execute(range);
			}
			owner.selectedRange = index;
		}
	}

}
