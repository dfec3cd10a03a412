/*
 * Implemented by view holders; SwipeCallback calls onItemSelected when a drag or swipe begins and
 * onItemClear on release.
 */
package com.calvoto.ahorro.touch;

public interface ItemStateListener {
	void onItemSelected();
	void onItemClear();
}
