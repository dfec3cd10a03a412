/*
 * Receives a yyyyMMdd date from DateDialog and a flag set when it precedes the dialog's initial
 * date.
 */
package com.calvoto.ahorro.customview;

public interface DateCallback {
    public void onDateChosen(int date, boolean isEnterTarget);
}
