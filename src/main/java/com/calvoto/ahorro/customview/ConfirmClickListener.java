/*
 * Click handler for a TipsDialog's confirm button; it calls the owner's confirm callback, which
 * must already be set, then dismisses.
 */
package com.calvoto.ahorro.customview;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {

    final TipsDialog owner;

    ConfirmClickListener(TipsDialog ownerDialog) {
        owner = ownerDialog;
    }

    @Override
    public void onClick(View view) {
        owner.confirmCallback.onConfirm();
        owner.dismiss();
    }
}
