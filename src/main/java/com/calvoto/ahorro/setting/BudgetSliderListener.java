/*
 * Snaps the day slider on the budget screen to the nearest day and marks that day as selected.
 * When the slider settles, the scroll offset is divided by dayWidth and rounded to the nearer day.
 * The slider is then scrolled there, the matching child of dateView becomes selectedDayView and
 * the subtitle is updated. Any scroll clears the highlight, so only a settled slider shows one.
 */
package com.calvoto.ahorro.setting;

import android.widget.TextView;

import com.calvoto.ahorro.customview.DateSlider;
import com.calvoto.ahorro.customview.DateSliderListener;

class BudgetSliderListener implements DateSliderListener {
    final SettingBudget budget;
    BudgetSliderListener(final SettingBudget activity) {
        this.budget = activity;
    }

    @Override
    public void onSliderStateChanged(DateSlider view, int state) {
        int dayOffset = state / budget.dayWidth;
        // Example: with dayWidth 100 and state 250, dayOffset is 2 and the remainder 50 reaches
        // half, so it snaps to 300 and takes child 7; at state 240 it snaps to 200 and takes child
        // 6.
        if(state % budget.dayWidth >= budget.dayWidth / 2)
        {
            budget.selectedDayView = (TextView) budget.dateView.getChildAt(dayOffset + 5);
            view.smoothScrollTo(budget.dayWidth * (dayOffset + 1), view.getScrollY());
            view.smoothScrollTo(budget.dayWidth * (dayOffset + 1), view.getScrollY());
        }
        else
        {
            budget.selectedDayView = (TextView) budget.dateView.getChildAt(dayOffset + 4);
            view.smoothScrollTo(budget.dayWidth * dayOffset, view.getScrollY());
            view.smoothScrollTo(budget.dayWidth * dayOffset, view.getScrollY());
        }
        // The day number is read back from the selected view's text, so each day child must show a
        // plain integer.
        budget.subtitleDate.setText(budget.formatDayLabel(Integer.parseInt((budget.selectedDayView).getText().toString())));
        (budget.selectedDayView).setTextColor(budget.selectedColor);
    }

    @Override
    public void onSliderScrolled(DateSlider view, int offsetX, int offsetY, int last_offsetX, int last_offsetY) {
        // The colour is reset before the reference is dropped, so no stale highlight is left
        // behind.
        if(budget.selectedDayView != null)
        {
            (budget.selectedDayView).setTextColor(budget.normalColor);
            budget.selectedDayView = null;
        }
    }
}
