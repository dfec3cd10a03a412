/*
 * Receives the dialog's stored position and the newly clicked index.
 */
package com.calvoto.ahorro.customview;

public interface SelectionListener {
	public void onItemSelected(int oldPosition, int newPosition);
}
