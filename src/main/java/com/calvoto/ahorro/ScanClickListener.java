/*
 * Handles a tap on the scan screen by sending confirm to the capture handler, then showing the
 * scan_reciept drawable in a title-less dialog.
 */
package com.calvoto.ahorro;

import android.app.Dialog;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

class ScanClickListener implements View.OnClickListener {
    final BarcodeScan scan;

    ScanClickListener(BarcodeScan barcodeScan) {
        scan = barcodeScan;
    }

    public void onClick(View view) {
        // confirm goes to the capture handler before the receipt image shows; dismissing the
        // dialog later sends readyFlag.
        Message.obtain(scan.captureHandler, R.id.confirm).sendToTarget();
        ImageView img = new ImageView(scan);
        img.setImageResource(R.drawable.scan_reciept);
        Dialog dialog = new Dialog(scan);
        // The no-title feature must be requested before setContentView, or Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(img);
        dialog.setCancelable(true);
        // Closing by back or an outside touch still runs the dismiss listener, so readyFlag is
        // sent however the dialog closes.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new ScanDialogDismissListener(this));
        dialog.show();
    }
}
