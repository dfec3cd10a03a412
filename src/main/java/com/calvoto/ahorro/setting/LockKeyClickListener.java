/*
 * Feeds the passcode keypad into SettingLock: the key_x button deletes the last digit, and any
 * other button with this listener adds the digit written on it.
 */
package com.calvoto.ahorro.setting;

import android.view.View;
import android.widget.Button;

import com.calvoto.ahorro.R;

class LockKeyClickListener implements View.OnClickListener {
    final SettingLock lock;
    LockKeyClickListener(final SettingLock activity) {
        this.lock = activity;
    }
    public void onClick(View view)
    {
        if (view.getId() != R.id.key_x)
            lock.addDigit(((Button) view).getText().toString());
        else
            lock.deleteDigit();
    }
}
