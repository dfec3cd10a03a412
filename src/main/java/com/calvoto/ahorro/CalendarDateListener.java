package com.calvoto.ahorro;

import com.calvoto.ahorro.customview.DateCallback;

/**
 * Passes the chosen date and its back flag to the fragment.
 */
class CalendarDateListener implements DateCallback
{
    final IncomeFragment fragment;
    
    CalendarDateListener(IncomeFragment fragment)
    {
        this.fragment = fragment;
    }
    
    @Override
    public void onDateChosen(int date, boolean isBack)
    {
        fragment.onDateChosen(date, isBack);
    }
}
