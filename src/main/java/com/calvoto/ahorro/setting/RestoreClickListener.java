/*
 * Handles the two restore buttons on the backup screen. Local restore lists matching backup files
 * in the AhorroBackup folder of external storage and opens a BackupFileSelectDialog whose choice
 * goes to backup.restoreFileListener; a missing folder or no match shows a no-backup message.
 * Import restore opens a system file picker for JSON or HTML files.
 */
package com.calvoto.ahorro.setting;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;

import com.calvoto.ahorro.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

class RestoreClickListener implements View.OnClickListener {
    final SettingBackup backup;

    RestoreClickListener(SettingBackup backup) {
        this.backup = backup;
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.button_localRestore){
            // When external storage is unavailable nothing happens and no message is shown.
            if (backup.isExternalStorageAvailable() == true){
                Environment.getExternalStorageDirectory();
                File externalPath = new File(Environment.getExternalStorageDirectory().getPath() + "/AhorroBackup");
                //Check if path is exist
                if(externalPath.exists()==true && externalPath.isDirectory() == true) {
                    // The filter keeps only names with the fixed prefix and a 14-digit stamp, so
                    // the reverse string sort below lists the newest backup first.
                    String[] backupfiles = externalPath.list(new BackupFileFilter(this)); // String Array of Ahorro Backup Files
                    // list gives null when the folder can't be read; that is no backup file either.
                    if (backupfiles != null && backupfiles.length>0) {
                        // Reverse Sort backup file list by date
                        Arrays.sort(backupfiles, Collections.reverseOrder());
                        BackupFileSelectDialog fileSelectDialog = new BackupFileSelectDialog(backup, backupfiles, backup.restoreFileListener);
                        fileSelectDialog.setCancelable(true);
                        // Keeps the keyboard hidden when the dialog opens.
                        fileSelectDialog.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        // A transparent window background lets only the layout's own background
                        // show.
                        fileSelectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        fileSelectDialog.show();
                    } else {
                        backup.showMessageDialog(backup.getResources().getString(R.string.no_backup_file));
                    }
                } else {
                    // A missing path or a path that is not a folder gets the same message as an
                    // empty folder.
                    backup.showMessageDialog(backup.getResources().getString(R.string.no_backup_file));
                }
            }
        } else {
            if (v.getId()==R.id.button_importResotre) {
                Intent intent = new Intent();
                intent.setType("text/html");
                // EXTRA_MIME_TYPES widens the single type so pickers that honor it offer JSON as
                // well as HTML files.
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/json", "text/html"});
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // The picked file comes back to the backup activity tagged with
                // SettingBackup.requestImport.
                backup.startActivityForResult(Intent.createChooser(intent, backup.getResources().getString(R.string.title_file_select)), SettingBackup.requestImport);
            }
        }
    }
}
