/*
 * Receives the zero-based index of the option button chosen in an ActionListDialog.
 */
package com.calvoto.ahorro.customview;

public interface IndexCallback {
    public void onSelected(int index);
}
