/*
 * Deletes the record whose list index is the clicked button's tag, and animates the view two
 * parent levels above the button.
 */
package com.calvoto.ahorro;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final ExpenseDayFragment ownerInstance;

    DeleteClickListener(ExpenseDayFragment instance) {
        ownerInstance = instance;
    }
    @Override
    public void onClick(View v) {
        ownerInstance.deleteRecord((String)v.getTag(), (View)v.getParent().getParent());
    }
}
