package com.calvoto.ahorro;

import android.content.DialogInterface;
import android.os.Message;

class ScanRestartDismissListener implements DialogInterface.OnDismissListener {
    final BarcodeScan scan;

    ScanRestartDismissListener(BarcodeScan barcodeScan) {
        scan = barcodeScan;
    }

    /**
     * Clears dialogShown, then resets the finder view and sends readyFlag to the capture handler.
     */
    public void onDismiss(DialogInterface dialoginterface) {
        scan.dialogShown = false;
        scan.findView.clearPreview();
        Message.obtain(scan.captureHandler, R.id.readyFlag).sendToTarget();
    }
}
