/*
 * Moves the summary pager one page left or right with a smooth scroll, keeping the page index
 * within 0 to 2.
 */
package com.calvoto.ahorro.summary;

import android.view.View;

import com.calvoto.ahorro.R;

class ArrowClickListener implements View.OnClickListener {

    final SummaryActivity activity;

    ArrowClickListener(SummaryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the left arrow counts as a step right; at page 2, the last index, a
        // right click does nothing.
        if(v.getId() == R.id.arrow_left) {
            if (activity.currentPage > 0) {
                activity.pager.setCurrentItem(activity.currentPage - 1, true);
            }
        } else {
            if (activity.currentPage < 2) {
                activity.pager.setCurrentItem(activity.currentPage + 1, true);
            }
        }
    }

}
