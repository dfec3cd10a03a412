/*
 * Reports the tapped row's file name to the adapter's listener.
 */
package com.calvoto.ahorro.setting;

import android.view.View;

class BackupFileItemClickListener implements View.OnClickListener {
    final BackupFileAdapter adapter;
    final FileViewHolder holder;

    BackupFileItemClickListener(BackupFileAdapter adapter, FileViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The position is read at tap time, so a holder rebound to another row reports its current
        // file.
        int index = holder.getLayoutPosition();
        adapter.listener.onItemClick(adapter.fileNames[index]);
    }
}
