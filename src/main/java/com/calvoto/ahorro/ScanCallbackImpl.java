/*
 * Confirmation callback for BarcodeScan whose onConfirm does nothing.
 */
package com.calvoto.ahorro;

import com.calvoto.ahorro.customview.ConfirmCallback;

class ScanCallbackImpl implements ConfirmCallback {
    final BarcodeScan scan;

    ScanCallbackImpl(BarcodeScan barcodeScan) {
        scan = barcodeScan;
    }

    @Override
    public void onConfirm() {
    }
}
