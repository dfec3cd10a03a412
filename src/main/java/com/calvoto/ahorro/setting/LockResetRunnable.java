/*
 * Moves the passcode screen from first entry to confirmation. The entered code is kept as
 * originalPasscode and the input is cleared. The hint text and colour change, the boxes are
 * redrawn, and mode becomes MODE_CONFIRM.
 */
package com.calvoto.ahorro.setting;

import com.calvoto.ahorro.R;

class LockResetRunnable implements Runnable {
    final SettingLock lock;

    LockResetRunnable(final SettingLock lock) {
        this.lock = lock;
    }

    public void run()
    {
        lock.originalPasscode = lock.enteredPasscode;
        lock.enteredPasscode = "";
        lock.hintView.setText(lock.getResources().getString(R.string.passcode_input_hint2));
        lock.hintView.setTextColor(lock.getResources().getColor(R.color.summary_text));
        lock.updateBoxes();
        lock.mode = SettingLock.MODE_CONFIRM;
    }
}
