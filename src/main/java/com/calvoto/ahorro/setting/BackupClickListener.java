/*
 * Handles the local-backup and export-backup buttons by setting the exported flag on SettingBackup
 * (any other view id leaves it as it was), then starting a BackupTask that reads that flag.
 */
package com.calvoto.ahorro.setting;

import android.view.View;

import com.calvoto.ahorro.R;

class BackupClickListener implements View.OnClickListener {
    final SettingBackup backup;

    BackupClickListener(SettingBackup backup) {
        this.backup = backup;
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.button_localBackup) {
            backup.exported = false;
        } else {
            if (v.getId()==R.id.button_exportBackup) {
                backup.exported = true;
            }
        }
        new BackupTask(backup).execute(new String[0]);
    }
}
