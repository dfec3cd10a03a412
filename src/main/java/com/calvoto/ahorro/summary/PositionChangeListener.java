/*
 * Passes an account picked in the selector on to the activity, but only when its position differs
 * from the current account index.
 */
package com.calvoto.ahorro.summary;

import com.calvoto.ahorro.customview.SelectionListener;

class PositionChangeListener implements SelectionListener {

    final SummaryActivity activity;

    PositionChangeListener(SummaryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int selectedType, int position) {
        if(activity.accountIndex != position) {
            activity.selectAccount(position);
        }
    }

}
