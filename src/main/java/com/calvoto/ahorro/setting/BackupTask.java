/*
 * Runs a database backup off the UI thread and reports the result. onPreExecute shows a progress
 * dialog, doInBackground asks FinanceDataManager for the backup and gets a file path or null, and
 * onPostExecute dismisses the progress. Then it shows a failure or success message for a local
 * backup, or, when exported is set, sends the file through a share intent using a FileProvider
 * content URI.
 */
package com.calvoto.ahorro.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.calvoto.ahorro.R;
import com.calvoto.db.FinanceDataManager;

import java.io.File;

class BackupTask extends AsyncTask {
    final SettingBackup backup;

    BackupTask(SettingBackup backup) {
        this.backup = backup;
    }

    protected String doBackup(String... params) {
        FinanceDataManager dbm = new FinanceDataManager(backup);

        try {
            return dbm.exportBackup(backup, backup.exported);
        } finally {
            dbm.close();
        }
    }

    protected void showBackupResult(String result) {
        Uri backupUri = null;
        if (backup.progressDialog != null) {
            backup.progressDialog.dismiss();
            // Clearing the field keeps any later result from dismissing the same dialog again.
            backup.progressDialog = null;
        }
        // A null path means the backup failed.
        if (result == null) {
            Log.i("__Smatch", "__Backup Error");
            backup.showMessageDialog(backup.getResources().getString(R.string.data_backup_failed));
        }
        else {
            Log.i("__Smatch", "File Path: " + result);
            if (backup.exported == false){
                Log.i("__Smatch", "__Backup Success");
                backup.showMessageDialog(backup.getResources().getString(R.string.backup_completed));
            } else {
                File backupFile = new File(result);

                try {
                    // getUriForFile throws IllegalArgumentException when the file lies outside the
                    // paths set up for this authority; backupUri then stays null and nothing is
                    // sent.
                    backupUri = FileProvider.getUriForFile(backup, "com.calvoto.ahorro.fileprovider",
                            backupFile);
                } catch (IllegalArgumentException e) {
                    Log.e("Smatch", "The selected file can't be shared: "
                            + backupFile.toString());
                }
                if (backupUri != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, backupFile.getName());
                    intent.putExtra(Intent.EXTRA_STREAM, backupUri);
                    // Lets the receiving app read the content URI without its own storage
                    // permission.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType("text/html");
                    backup.startActivity(intent);
                } else {
                    Log.e("Smatch", "Uri is Null !!!!!! ");
                }
            }
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // execute is given a String[] itself, so params is that very array and the cast holds.
        return doBackup((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showBackupResult((String)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        backup.showProgress(backup.getResources().getString(R.string.backup_progress_message));
    }
}
