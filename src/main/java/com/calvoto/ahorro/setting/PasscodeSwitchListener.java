/*
 * Opens SettingLock with request code 3 when the passcode switch changes.
 */
package com.calvoto.ahorro.setting;

import android.content.Intent;
import android.widget.CompoundButton;

class PasscodeSwitchListener implements
        CompoundButton.OnCheckedChangeListener {
    final SettingActivity activity;
    PasscodeSwitchListener(final SettingActivity activity) {
        this.activity = activity;
    }
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // While lockSwitchSynced is set, one change passes without opening SettingLock, and the
        // flag is then reset so the next change opens it.
        if (activity.lockSwitchSynced) {
            activity.lockSwitchSynced = false;
        } else {
            Intent intent = new Intent(activity, SettingLock.class);
            activity.startActivityForResult(intent, 3);
        }
    }
}
