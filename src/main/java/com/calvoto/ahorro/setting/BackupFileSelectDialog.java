/*
 * Dialog that lists backup file names and reports the one tapped. A tap flows from
 * BackupFileAdapter through DialogFileSelectListener, which calls the FileSelectListener given
 * here and then dismisses the dialog.
 */
package com.calvoto.ahorro.setting;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.widget.TextView;

import com.calvoto.ahorro.R;

public class BackupFileSelectDialog extends Dialog {
    private RecyclerView recyclerView = null; // The Item's recyclerView
    private RecyclerView.LayoutManager layoutManager = null; // RecycldView item's LayoutManager
    private BackupFileAdapter adapter = null; // RecyclerView's Adapter
    /**
     * Read by DialogFileSelectListener on each tap; when null a tap only dismisses the dialog.
     */
    FileSelectListener listener = null;

    public BackupFileSelectDialog(final Context c, String[] names, FileSelectListener listener) {
        super(c);

        // Set Dialog
        setCanceledOnTouchOutside(true);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_backup_file_select);

        // Set FileSelect listener
        this.listener = listener;
        // Set Title
        TextView selectTitle = (TextView)findViewById(R.id.selection_title);
        selectTitle.setText(c.getResources().getString(R.string.title_file_select));

        // RecyclerView
        recyclerView = (RecyclerView)findViewById(R.id.selection_recyclerView);
        recyclerView.setHasFixedSize(true); // RecyclerView's Size won't change
        // Use the Linear layout
        layoutManager = new LinearLayoutManager(c);
        recyclerView.setLayoutManager(layoutManager);
        // Setup the Divider
        float dividerHeight = c.getResources().getDisplayMetrics().density * 0.5f; // Dp to Pxs
        recyclerView.addItemDecoration(new DividerItemDecoration(this, dividerHeight));

        adapter = new BackupFileAdapter(names);
        // Set before setAdapter so every row bound from the start gets a click handler.
        adapter.setItemClickListener(new DialogFileSelectListener(this));
        recyclerView.setAdapter(adapter);
    }

}
