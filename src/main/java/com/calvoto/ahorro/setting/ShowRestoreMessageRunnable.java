/*
 * Wraps backup.showMessageDialog in a Runnable, so a restore message can be shown by anything that
 * runs one.
 */
package com.calvoto.ahorro.setting;

class ShowRestoreMessageRunnable implements Runnable {
    final SettingBackup backup;
    final String message;

    ShowRestoreMessageRunnable(SettingBackup backup, String message) {
        this.backup = backup;
        this.message = message;
    }

    @Override
    public void run() {
        backup.showMessageDialog(message);
    }
}
