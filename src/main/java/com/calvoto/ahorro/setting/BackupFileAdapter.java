/*
 * Backs a RecyclerView list of backup file names, showing each row as a readable timestamp cut
 * from the name. Rows are inflated in createFileViewHolder and filled in bindFileItem. A tap goes
 * through BackupFileItemClickListener to the listener given to setItemClickListener, which must be
 * set before rows bind or those rows get no click handler.
 */
package com.calvoto.ahorro.setting;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvoto.ahorro.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BackupFileAdapter extends RecyclerView.Adapter {
    String[] fileNames;
    FileItemClickListener listener;

    public BackupFileAdapter(String[] fileNames) {
        this.fileNames = fileNames;
    }

    @Override
    public int getItemCount() {
        return fileNames.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFileViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFileItem((FileViewHolder)holder, position);
    }

    public void setItemClickListener(FileItemClickListener listener) {
        this.listener = listener;
    }

    public void bindFileItem(FileViewHolder holder, int position) {
        holder.itemView.setBackgroundResource(R.drawable.selector_category_grid);
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The pattern letter a gives the AM/PM marker and hh the hour on a 12-hour clock.
        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy/MM/dd ahh:mm");
        try {
            // Names must be Ahorro_Backup_ plus 14 digits: the 14-character prefix is skipped and
            // characters 14 to 27 are parsed as yyyyMMddHHmmss.
            Date date = parseFormat.parse(fileNames[position].substring(14, 28));
            holder.dateText.setText(displayFormat.format(date));
            holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (listener!=null) {
            holder.itemView.setOnClickListener(new BackupFileItemClickListener(this, holder));
        }
    }

    public FileViewHolder createFileViewHolder(ViewGroup parent, int viewType) {
        // 设置每个item的样式
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.setting_list_local_file_item, parent, false);
        return new FileViewHolder(this, view);
    }

}
