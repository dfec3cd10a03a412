/*
 * Wraps backup.showMessageDialog in a Runnable, so a backup message can be shown by anything that
 * runs one.
 */
package com.calvoto.ahorro.setting;

class ShowBackupMessageRunnable implements Runnable {
    final SettingBackup backup;
    final String message;

    ShowBackupMessageRunnable(SettingBackup backup, String message) {
        this.backup = backup;
        this.message = message;
    }

    @Override
    public void run() {
        backup.showMessageDialog(message);
    }
}
