package com.calvoto.ahorro.summary;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * Reloads after an account change. animate decides whether the chart is shown or kept hidden.
 */
class AccountReloadTask extends AsyncTask {

    final SummaryFragment fragment;
    final boolean animate;
    // The new entries, handed over on the main thread.
    ArrayList loaded;

    AccountReloadTask(SummaryFragment fragment, boolean animate) {
        super();
        this.fragment = fragment;
        this.animate = animate;
    }

    protected Bitmap loadData(String... params) {
        loaded = fragment.database.getCategoryRatios(fragment.dataType, params, fragment.selectedAccount);
        return null;
    }

    protected void applyData(Bitmap result) {
        // Empties the old list, which the adapter also holds, on the main thread that reads it,
        // before the new one replaces it.
        fragment.entries.clear();
        fragment.entries = loaded;
        if(fragment.adapter != null) {
            fragment.adapter.setItems(fragment.entries);
            fragment.adapter.notifyDataSetChanged();
            fragment.listView.smoothScrollToPosition(0);
        }
        if(fragment.pieChart != null) {
            fragment.pieChart.setData(fragment.entries);
            if(animate) {
                fragment.showPieChart();
            } else {
                // Without animation, the chart holds the new data but stays reset until
                // showPieChart is called.
                fragment.hidePieChart();
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadData((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyData((Bitmap) result);
    }

}
