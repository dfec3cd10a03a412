/*
 * Click handler that just dismisses its TipsDialog, used for confirm in single-button mode.
 */
package com.calvoto.ahorro.customview;

import android.view.View;

class DialogDismissListener implements View.OnClickListener {

    final TipsDialog owner;

    DialogDismissListener(TipsDialog ownerDialog) {
        owner = ownerDialog;
    }

    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
