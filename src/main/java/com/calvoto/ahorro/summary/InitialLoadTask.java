/*
 * Runs the fragment's first category-ratio query off the main thread, then builds the list adapter
 * and feeds the pie chart on the main thread. Before the query starts, the chart title is set from
 * the fragment's data type. The string array passed to execute becomes the query's start and end
 * dates.
 */
package com.calvoto.ahorro.summary;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.calvoto.ahorro.R;

class InitialLoadTask extends AsyncTask {

    final SummaryFragment fragment;

    InitialLoadTask(SummaryFragment fragment) {
        super();
        this.fragment = fragment;
    }

    protected Bitmap loadData(String... params) {
        // Writes straight to the shared entries field from the background thread; the adapter
        // created afterwards wraps this same list.
        fragment.entries = fragment.database.getCategoryRatios(fragment.dataType, params, fragment.selectedAccount);
        return null;
    }

    protected void updateList(Bitmap result) {
        try {
            if (fragment.listView != null) {
                fragment.adapter = new SummaryListAdapter(fragment, fragment.getActivity(), fragment.entries);
                fragment.listView.setAdapter(fragment.adapter);
            }
            if (fragment.pieChart != null) {
                fragment.pieChart.setData(fragment.entries);
                // The flag is cleared on first use, so this task's automatic animation happens at
                // most once per fragment.
                if (fragment.autoAnimated) {
                    fragment.autoAnimated = false;
                    fragment.showPieChart();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadData((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        updateList((Bitmap) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            if (fragment.pieChart != null) {
                // Any data type other than "expense" gets the income title.
                if (fragment.dataType.equals("expense")) {
                    fragment.pieChart.setTitle(fragment.getActivity().getResources().getString(R.string.summary_expense));
                } else {
                    fragment.pieChart.setTitle(fragment.getActivity().getResources().getString(R.string.summary_income));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
