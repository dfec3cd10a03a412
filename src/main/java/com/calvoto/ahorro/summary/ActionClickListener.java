/*
 * Forwards a click on whatever view it is attached to into the summary activity's account dialog.
 */
package com.calvoto.ahorro.summary;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final SummaryActivity activity;

    ActionClickListener(SummaryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAccountDialog();
    }

}
