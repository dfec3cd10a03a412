package com.calvoto.ahorro;

import com.calvoto.ahorro.customview.DateCallback;

/**
 * Passes the chosen date to the fragment. The dialog's abort flag becomes the fragment's back
 * flag.
 */
class CalendarDateListener implements DateCallback
{
    final IncomeFragment fragment;
    
    CalendarDateListener(IncomeFragment fragment)
    {
        this.fragment = fragment;
    }
    
    @Override
    public void onDateChosen(int date, boolean abort)
    {
        fragment.onDateChosen(date, abort);
    }
}
