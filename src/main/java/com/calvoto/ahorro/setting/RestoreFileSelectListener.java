/*
 * Turns a chosen file name into its full path in the AhorroBackup folder and restores it with a
 * RestoreFileTask.
 */
package com.calvoto.ahorro.setting;

import android.os.Environment;

class RestoreFileSelectListener implements FileSelectListener {
    final SettingBackup backup;

    RestoreFileSelectListener(SettingBackup backup) {
        this.backup = backup;
    }

    @Override
    public void onFileSelected(String filename) {
        new RestoreFileTask(backup).execute(new String[]{Environment.getExternalStorageDirectory().getPath() + "/AhorroBackup/" + filename});
    }
}
