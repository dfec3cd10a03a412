/*
 * Holds one backup list row and finds its date TextView once, so binding need not search again.
 */
package com.calvoto.ahorro.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calvoto.ahorro.R;

public class FileViewHolder extends RecyclerView.ViewHolder {
    final BackupFileAdapter adapter;
    public TextView dateText; // The view in the item

    public FileViewHolder(BackupFileAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        dateText = (TextView)itemView.findViewById(R.id.setting_list_text);
    }
}
