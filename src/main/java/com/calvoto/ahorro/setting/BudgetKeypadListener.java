/*
 * Turns custom keyboard presses into the budget amount on the SettingBudget screen, keeping the
 * shown text and the integer budgetAmount in step. Each key first parses the displayed text back
 * to a number through amountFormat. Key 100 clears it, 200 hides the keyboard, -1 deletes the last
 * digit and 300 is ignored, while any other code is appended as a digit. The replaceAmount flag
 * makes the next digit start a fresh amount. The remaining keyboard callbacks do nothing.
 */
package com.calvoto.ahorro.setting;

import android.inputmethodservice.KeyboardView;

import java.text.ParseException;

class BudgetKeypadListener implements KeyboardView.OnKeyboardActionListener {
    final SettingBudget budget;
    BudgetKeypadListener(final SettingBudget activity) {
        this.budget = activity;
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        if(budget.amountText != null)
        {
            // If parsing fails the empty string stays, so a delete falls into the zero branch and
            // a digit starts a new amount.
            String amount = "";
            try {
                amount = budget.amountFormat.parse(budget.amountText.getText().toString()).toString();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // 100 clears the amount
            if(primaryCode == 100)
            {
                budget.amountText.setText(budget.amountFormat.format(0));
                budget.budgetAmount = 0;
                budget.replaceAmount = false;
            }
            else if(primaryCode == 200)
            {
                budget.keyboard.hideKeyboard();
            }
            else if(primaryCode == -1)
            {
                budget.replaceAmount = false;
                if (amount.length() <= 1)
                {
                    budget.amountText.setText(budget.amountFormat.format(0));
                    budget.budgetAmount = 0;
                }
                else
                {
                    // Example: if the text parses to 1250, deleting gives "125", so budgetAmount
                    // becomes 125 and the text is reformatted from it.
                    amount = amount.substring(0, amount.length() - 1);
                    budget.budgetAmount = Integer.valueOf(amount);
                    budget.amountText.setText(budget.amountFormat.format(budget.budgetAmount));
                }
            }
            else if(primaryCode == 300)
            {
                // key 300 is ignored
            }
            else
            {
                // While replaceAmount is set, the first digit replaces the shown amount instead of
                // appending to it.
                if(budget.replaceAmount)
                {
                    amount = "0";
                    budget.budgetAmount = 0;
                    budget.replaceAmount = false;
                }
                // A lone zero is dropped so typing 5 gives 5, not 05; an amount already longer
                // than seven digits takes no more, capping it at eight digits, well inside int
                // range for Integer.valueOf.
                if (amount.equals("0"))
                    amount = "";
                else if (amount.length() > 7)
                    return;
                // The key code itself is appended as text, so it becomes the new last digit.
                amount = amount + String.valueOf(primaryCode);
                budget.budgetAmount = Integer.valueOf(amount);
                budget.amountText.setText(budget.amountFormat.format(budget.budgetAmount));
            }
        }
    }

    @Override
    public void onPress(int i) {}
    @Override
    public void onRelease(int i) {}
    @Override
    public void onText(CharSequence charSequence) {}
    @Override
    public void swipeLeft() {}
    @Override
    public void swipeDown() {}
    @Override
    public void swipeRight() {}
    @Override
    public void swipeUp() {}
}
