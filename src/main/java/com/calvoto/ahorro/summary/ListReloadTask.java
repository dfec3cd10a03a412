package com.calvoto.ahorro.summary;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Reloads entries after a custom range is chosen in the date dialog.
 */
class ListReloadTask extends AsyncTask {

    final SummaryFragment fragment;
    // The new entries, handed over on the main thread.
    ArrayList loaded;

    ListReloadTask(SummaryFragment fragment) {
        super();
        this.fragment = fragment;
    }

    protected Bitmap loadData(String... params) {
        loaded = fragment.database.getCategoryRatios(fragment.dataType, params, fragment.selectedAccount);
        return null;
    }

    protected void refreshList(Bitmap result) {
        // Empties the list the adapter still holds, on the main thread that reads it, before the
        // new one replaces it.
        fragment.entries.clear();
        fragment.entries = loaded;
        if(fragment.adapter != null) {
            fragment.adapter.setItems(fragment.entries);
            fragment.adapter.notifyDataSetChanged();
            fragment.listView.smoothScrollToPosition(0);
        }
        if(fragment.pieChart != null) {
            fragment.pieChart.setData(fragment.entries);
            // A custom range always animates the chart.
            fragment.showPieChart();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadData((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        refreshList((Bitmap) result);
    }

}
