/*
 * Receives list edits from SwipeCallback as adapter positions, once for each move and each
 * swiped-away item.
 */
package com.calvoto.ahorro.touch;

public interface ItemActionListener {
	boolean onItemMove(int fromPosition, int toPosition);
	void onItemDismiss(int position);
}
