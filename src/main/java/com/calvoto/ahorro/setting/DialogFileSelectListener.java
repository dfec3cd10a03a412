/*
 * Passes a row tap on to the dialog's FileSelectListener, skipped when null, and dismisses the
 * dialog either way.
 */
package com.calvoto.ahorro.setting;

class DialogFileSelectListener implements FileItemClickListener {
    final BackupFileSelectDialog dialog;
    DialogFileSelectListener(BackupFileSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(String filename) {
        if (dialog.listener != null) {
            dialog.listener.onFileSelected(filename);
        }
        dialog.dismiss();
    }
}
