/*
 * Callback a TipsDialog's cancel button runs just before the dialog closes.
 */
package com.calvoto.ahorro.customview;

public interface CancelCallback {
    public void onCancel();
}
