/*
 * Callback a two-button TipsDialog runs on confirm, before closing.
 */
package com.calvoto.ahorro.customview;

public interface ConfirmCallback {
    public void onConfirm();
}
