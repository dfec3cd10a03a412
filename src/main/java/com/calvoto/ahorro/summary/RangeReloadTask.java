package com.calvoto.ahorro.summary;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Reloads entries for a preset range, reaching the fragment through its RangeClickListener.
 */
class RangeReloadTask extends AsyncTask {

    final RangeClickListener parent;
    // The new entries, handed over on the main thread.
    ArrayList loaded;

    RangeReloadTask(RangeClickListener parent) {
        super();
        this.parent = parent;
    }

    protected Bitmap reloadData(String... params) {
        // This runs on the background thread, and leaves the list the adapter and chart show alone.
        loaded = parent.fragment.database.getCategoryRatios(parent.fragment.dataType, params, parent.fragment.selectedAccount);
        return null;
    }

    protected void refreshList(Bitmap result) {
        // On the main thread: the old list is emptied before the new list replaces it.
        parent.fragment.entries.clear();
        parent.fragment.entries = loaded;
        if(parent.fragment.adapter != null) {
            parent.fragment.adapter.setItems(parent.fragment.entries);
            parent.fragment.adapter.notifyDataSetChanged();
            // Rows change in count and order, so the list scrolls back to the top.
            parent.fragment.listView.smoothScrollToPosition(0);
        }
        if(parent.fragment.pieChart != null) {
            parent.fragment.pieChart.setData(parent.fragment.entries);
            // A preset change always animates the chart.
            parent.fragment.showPieChart();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return reloadData((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        refreshList((Bitmap) result);
    }

}
