/*
 * Callbacks for a DateSlider's state changes and scroll offsets.
 */
package com.calvoto.ahorro.customview;

public interface DateSliderListener {
	void onSliderStateChanged(DateSlider slider, int state);
	void onSliderScrolled(DateSlider slider, int x, int y, int oldx, int oldy);
}
