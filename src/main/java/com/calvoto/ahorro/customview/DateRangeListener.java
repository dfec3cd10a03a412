/*
 * Receives the confirmed range text, start and end joined by " ~ ".
 */
package com.calvoto.ahorro.customview;

public interface DateRangeListener {
	public void onDateRangeSelected(String dateRange);
}
