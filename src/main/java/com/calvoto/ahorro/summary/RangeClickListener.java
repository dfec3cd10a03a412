/*
 * Handles the range buttons of a summary page: tag 0 opens the custom date range dialog, while
 * tags 1 to 3 pick a preset period counted from today. For a new preset it computes the dates,
 * sends an analytics event, updates the date label and button highlight, resets the chart, and
 * starts a RangeReloadTask with the dates.
 */
package com.calvoto.ahorro.summary;

import android.view.View;

import com.calvoto.ahorro.AhorroApplication;
import com.calvoto.ahorro.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

class RangeClickListener implements View.OnClickListener {

    final SummaryFragment fragment;

    RangeClickListener(SummaryFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The tag is a string holding the button's index in the range bar.
        int selectedTag = Integer.valueOf((String) v.getTag());
        if(selectedTag == 0) {
            fragment.showDateRangeDialog();
        } else {
            // Tapping the preset that is already selected triggers no reload.
            if(selectedTag != fragment.selectedRange) {
                fragment.hidePieChart();
                String[] range = null;
                AhorroApplication application = (AhorroApplication) fragment.getActivity().getApplication();
                Tracker tracker = application.getTracker();
                if (selectedTag == 1) {
                    range = fragment.database.getPeriodDates(Integer.valueOf(fragment.today), 0);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Summary")
                            .setAction(fragment.dataType)
                            .setLabel("A Month")
                            .build());
                } else if (selectedTag == 2) {
                    range = fragment.database.getPeriodDates(Integer.valueOf(fragment.today), 1);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Summary")
                            .setAction(fragment.dataType)
                            .setLabel("Six Month")
                            .build());
                } else if (selectedTag == 3) {
                    range = fragment.database.getPeriodDates(Integer.valueOf(fragment.today), 2);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Summary")
                            .setAction(fragment.dataType)
                            .setLabel("One Year")
                            .build());
                }
                // Dates come back with dashes; the label shows each dash as a slash, with the two
                // ends joined by " ~ ".
                fragment.dateLabel.setText(range[0].replace("-", "/") + " ~ " + range[1].replace("-", "/"));
                // The previously selected button goes back to the normal background before the
                // tapped one is tinted.
                fragment.rangeButtons[fragment.selectedRange].setBackgroundResource(R.drawable.budget_background);
                v.setBackgroundResource(R.color.general_background_tap);
                fragment.pieChart.reset();
                new RangeReloadTask(this).execute(range);
            }
            // Stored even when unchanged, so the next click compares against this tag.
            fragment.selectedRange = selectedTag;
        }
    }

}
