/*
 * Closes the open day picker: the OK button commits the highlighted day into selectedDate, and any
 * other view using this listener reverts the label and highlight to the committed day. In both
 * cases the slider returns to that day, the picker is hidden and the keyboard button is enabled
 * again.
 */
package com.calvoto.ahorro.setting;

import android.view.View;
import android.widget.TextView;

import com.calvoto.ahorro.R;

class BudgetPickerClickListener implements View.OnClickListener {
    final SettingBudget budget;

    BudgetPickerClickListener(SettingBudget budget) {
        this.budget = budget;
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing unless the picker is showing.
        if (budget.dateSelectView.getVisibility() == View.VISIBLE) {
            if (v.getId() != R.id.ok_button) // If cancel, revert to original
            {
                budget.subtitleDate.setText(budget.formatDayLabel(budget.selectedDate));
                if (budget.selectedDayView != null)
                    budget.selectedDayView.setTextColor(budget.normalColor);
                // Day views sit at child index selectedDate + 3 in dateView, so day 1 is child 4
                // and day 10 is child 13.
                budget.selectedDayView = (TextView) budget.dateView
                        .getChildAt(budget.selectedDate + 3);
                budget.selectedDayView.setTextColor(budget.selectedColor);
            } else {
                if (budget.selectedDayView != null) {
                    // The highlighted view's text is the day number itself, parsed back into
                    // selectedDate.
                    budget.selectedDate = Integer
                            .valueOf(budget.selectedDayView.getText().toString());
                } else
                {
                    // With no highlighted view yet, OK keeps selectedDate and only highlights and
                    // labels it.
                    budget.selectedDayView = (TextView) budget.dateView
                            .getChildAt(budget.selectedDate + 3);
                    budget.selectedDayView.setTextColor(budget.selectedColor);
                    budget.subtitleDate.setText(budget.formatDayLabel(budget.selectedDate));
                }
            }
            // Both calls use the committed day's offset, (selectedDate - 1) * dayWidth.
            budget.dateSlider.smoothScrollTo((budget.selectedDate - 1) * budget.dayWidth, 0);
            budget.dateSlider.setScrollX((budget.selectedDate - 1) * budget.dayWidth);
            budget.dateSelectView.setVisibility(View.GONE);
            budget.keyboardButton.setEnabled(true);
        }
    }
}
