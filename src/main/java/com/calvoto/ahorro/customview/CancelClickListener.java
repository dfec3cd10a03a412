/*
 * Click handler for a TipsDialog's cancel button: it calls the owner's cancel callback when one is
 * set, then dismisses the dialog either way.
 */
package com.calvoto.ahorro.customview;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final TipsDialog owner;

    CancelClickListener(TipsDialog ownerDialog) {
        owner = ownerDialog;
    }

    @Override
    public void onClick(View view) {
        if (owner.cancelCallback == null){
            owner.dismiss();
        } else {
            owner.cancelCallback.onCancel();
            owner.dismiss();
        }
    }
}
