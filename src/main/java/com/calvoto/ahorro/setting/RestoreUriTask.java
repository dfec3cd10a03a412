/*
 * Restores the database from a file chosen through the system picker, off the UI thread. The URI
 * is read according to its kind: document and content URIs through readJsonFromUri, file URIs
 * through their path, anything else counts as unreadable. The JSON then goes to
 * FinanceDataManager, and the result message is shown as in RestoreFileTask. It expects exactly
 * one URI.
 */
package com.calvoto.ahorro.setting;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.DocumentsContract;
import android.util.Log;

import com.calvoto.ahorro.R;
import com.calvoto.db.FinanceDataManager;

import org.json.JSONObject;

class RestoreUriTask extends AsyncTask {
    final SettingBackup backup;

    RestoreUriTask(SettingBackup backup) {
        this.backup = backup;
    }

    protected String restoreFromUri(Uri... params) {
        JSONObject json;

        if (params.length == 1) {
            Uri uri = params[0];
            String scheme = uri.getScheme();
            // The version check comes first and short-circuits, since DocumentsContract exists
            // only from KitKat on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && DocumentsContract.isDocumentUri(backup, uri)) {
                json = backup.readJsonFromUri(uri);
            } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
                json = backup.readJsonFromPath(uri.getPath());
            } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(scheme)) {
                json = backup.readJsonFromUri(uri);
            }
            else {
                // Any other scheme yields null, handled like unreadable JSON.
                json = null;
            }
            if (json == null) {
                // A null result later dismisses progress without showing any message.
                return null;
            }

            FinanceDataManager dbm = new FinanceDataManager(backup);
            try {
                if (dbm.restoreBackup(json)) {
                    return backup.getResources().getString(R.string.restore_completed);
                }
            } finally {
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
        // execute must be given a Uri[] itself, or this cast fails.
        return restoreFromUri((Uri[]) objects);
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
