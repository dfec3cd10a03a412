/*
 * Routes clicks in an ActionListDialog: the cancel view only dismisses it, while any other view
 * passes its string tag, parsed as an integer, to the dialog's callback and then dismisses.
 */
package com.calvoto.ahorro.customview;

import android.view.View;

import com.calvoto.ahorro.R;

class ActionClickListener implements View.OnClickListener {
    final ActionListDialog dialog;
    ActionClickListener(ActionListDialog d) {
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_cancel){
            dialog.dismiss();
        } else {
            dialog.callback.onSelected(Integer.valueOf((String) v.getTag()));
            dialog.dismiss();
        }
    }
}
