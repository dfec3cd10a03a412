/*
 * Restores the database from a backup file path off the UI thread. onPreExecute shows progress,
 * doInBackground reads the JSON at the path and hands it to FinanceDataManager, and onPostExecute
 * dismisses progress and shows the outcome message. It expects exactly one path passed as a
 * String[].
 */
package com.calvoto.ahorro.setting;

import android.os.AsyncTask;
import android.util.Log;

import com.calvoto.ahorro.R;
import com.calvoto.db.FinanceDataManager;

import org.json.JSONObject;

class RestoreFileTask extends AsyncTask {
    final SettingBackup backup;

    RestoreFileTask(SettingBackup backup) {
        this.backup = backup;
    }

    protected String restoreFromFile(String... params) {
        if (params.length == 1) {
            JSONObject json = backup.readJsonFromPath(params[0]);
            // Unreadable JSON returns null, which later dismisses progress without showing any
            // message.
            if (json == null) {
                return null;
            }

            FinanceDataManager dbm = new FinanceDataManager(backup);
            try {
                if (dbm.restoreBackup(json)) {
                    return backup.getResources().getString(R.string.restore_completed);
                }
            } finally {
                // Closing in finally releases the manager even when restoreBackup throws.
                dbm.close();
            }
        }

        // Reached for a wrong argument count or when restoreBackup returns false.
        return backup.getResources().getString(R.string.file_tampered);
    }

    protected void showRestoreResult(String result) {
        if (backup.progressDialog != null) {
            backup.progressDialog.dismiss();
            backup.progressDialog = null;
        }
        if (result != null) {
            // Success is recognized by matching the localized restore_completed text, and only
            // then is changed set.
            if (result.equals(backup.getResources().getString(R.string.restore_completed))) {
                backup.changed = true;
                Log.i("__Smatch", "__Restore successed");
                backup.showMessageDialog(result);
            } else {
                Log.i("__Smatch", "__Restore failed");
                backup.showMessageDialog(result);
            }
        }
    }

    @Override
    protected Object doInBackground(Object... objects) {
        return restoreFromFile((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        showRestoreResult((String) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        backup.showProgress(backup.getResources().getString(R.string.restore_progress_message));
    }
}
