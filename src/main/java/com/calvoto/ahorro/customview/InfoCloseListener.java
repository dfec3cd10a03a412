/*
 * Click handler that closes an ItemDetailDialog's description popup through its clearDescription
 * method.
 */
package com.calvoto.ahorro.customview;

import android.view.View;

class InfoCloseListener implements View.OnClickListener {

    final ItemDetailDialog owner;

    InfoCloseListener(ItemDetailDialog ownerDialog) {
        owner = ownerDialog;
    }

    @Override
    public void onClick(View view) {
        owner.clearDescription();
    }
}
