/*
 * Handles the ok and cancel buttons of a DateDialog; cancel just closes it, while ok compares the
 * picked date with the dialog's initial date before closing.
 */
package com.calvoto.ahorro.customview;

import android.view.View;

import com.calvoto.ahorro.R;

class DateClickListener implements View.OnClickListener {
    final DateDialog dialog;

    DateClickListener(DateDialog d){
        dialog = d;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.cancel_button:
                dialog.dismiss();
                break;
            case R.id.ok_button:
                int selectedDate = dialog.getSelectedDate();
                // Both values are yyyyMMdd integers, so numeric order is date order: a later pick
                // reports false, an earlier one reports true, and the same date makes no call.
                if (selectedDate > dialog.initialDate){
                    dialog.callback.onDateChosen(dialog.getSelectedDate(), false);
                } else if (selectedDate < dialog.initialDate){
                    dialog.callback.onDateChosen(dialog.getSelectedDate(), true);
                }
                dialog.dismiss();
                break;
            default:
                break;
        }

    }
}
