/*
 * Takes camera preview frames while previewing, rotates the luminance plane a quarter turn and
 * hands it to BarcodeScan's decode handler as a one-shot request. Every frame also stores the
 * unrotated data and preview size on BarcodeScan. Because decodeHandler is cleared after sending,
 * later frames are only logged until a handler is set again.
 */
package com.calvoto.ahorro;

import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

class PreviewFrameCallback implements Camera.PreviewCallback {
    final BarcodeScan scan;

    PreviewFrameCallback(BarcodeScan barcodeScan) {
        scan = barcodeScan;
    }

    public void onPreviewFrame(byte[] data, Camera camera) {
        if(scan.previewing) {
            android.hardware.Camera.Parameters parameters = camera.getParameters();
            int width = parameters.getPreviewSize().width;
            int height = parameters.getPreviewSize().height;
            Handler handler = scan.decodeHandler;
            byte[] rotatedData = new byte[data.length];
            // Rotate the luminance plane by 90 degrees clockwise.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Source pixel (x, y) lands in row x, column height-1-y of a height-wide
                    // image; e.g. width 4, height 2: (0,0) goes to index 1 and (3,1) to 6. Bytes
                    // past width*height stay zero.
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
                }
            }
            scan.previewData = data;
            scan.frameWidth = width;
            scan.frameHeight = height;
            if(handler != null) {
                // arg1 is height and arg2 is width because the rotated image has its dimensions
                // swapped.
                android.os.Message message = handler.obtainMessage(scan.decodeMessage, height, width, rotatedData);
                message.sendToTarget();
                scan.decodeHandler = null;
            } else {
                Log.d("BarcodeScan", "Got preview callback, but no handler or resolution available");
            }
        }
    }
}
