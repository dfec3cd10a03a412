package com.calvoto.ahorro;

import android.content.DialogInterface;
import android.os.Message;

class ScanDialogDismissListener implements DialogInterface.OnDismissListener {
    final ScanClickListener owner;

    ScanDialogDismissListener(ScanClickListener scanClickListener) {
        owner = scanClickListener;
    }

    /**
     * Runs on every dismissal, including back and outside touches; resets the finder view and
     * sends readyFlag.
     */
    public void onDismiss(DialogInterface dialoginterface) {
        owner.scan.findView.clearPreview();
        Message.obtain(owner.scan.captureHandler, R.id.readyFlag).sendToTarget();
    }
}
