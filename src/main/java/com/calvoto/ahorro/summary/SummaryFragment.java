/*
 * Shows one summary page: a pie chart and a ranked list of category ratios for one data type, one
 * account and one date range. Fragment arguments set the type, account and auto-animation flag.
 * onCreateView builds the views, shows the first preset period counted from today, and starts the
 * first load. Range buttons, the date range dialog and account changes each reset the chart and
 * run a reload task that swaps out the entries list shared with the adapter and chart. The date
 * label's text doubles as the stored range, so other methods parse its two ends back into query
 * dates.
 */
package com.calvoto.ahorro.summary;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoto.ahorro.AhorroApplication;
import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.DateRangeDialog;
import com.calvoto.ahorro.customview.DateRangeListener;
import com.calvoto.ahorro.customview.ItemDetailDialog;
import com.calvoto.ahorro.customview.SummaryPieChart;
import com.calvoto.ahorro.customview.TypefaceCache;
import com.calvoto.db.FinanceDataManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

public class SummaryFragment extends Fragment implements DateRangeListener {

    /**
     * Formats amounts for the list rows; it is built in onCreateView from the stored currency
     * code.
     */
    NumberFormat currencyFormat;
    SummaryListAdapter adapter;
    /**
     * Ratio rows from the database, each a ContentValues read for name, icon, _id, ratio and
     * amount. The reload tasks replace the whole list, and the adapter and chart read the same
     * list.
     */
    ArrayList entries;
    private SharedPreferences prefs;
    ListView listView = null;
    TextView dateLabel = null;
    private TextView accountLabel = null;
    /**
     * Four range buttons, each at the index equal to its tag; this stays null on screens of 240
     * dpi or less, where the bar is hidden.
     */
    Button[] rangeButtons = null;
    private String[] rangeTitles;
    SummaryPieChart pieChart = null;
    FinanceDataManager database = null;
    /**
     * Row colors by rank; the adapter cycles through these after the twentieth row.
     */
    public String[] colors = new String[] {
            "#2EA6A5", "#E6534B", "#E8E64E", "#9BCA3E", "#3E94CA", "#C071E5", "#D55186", "#67C4F4", "#84DDB4", "#A9BD49",
            "#EDA135", "#7F9EBE", "#F8AFF7", "#FF79C5", "#85839D", "#7BBFAE", "#B0D276", "#798ADF", "#44A2C5", "#7B7B7B",
    };
    /**
     * today holds the current date as yyyyMMdd digits, which are parsed to an int for
     * getPeriodDates.
     */
    String dataType = "", today = "";
    String selectedAccount = null;
    boolean autoAnimated = false;
    private boolean chartShown = false;
    /**
     * Index of the highlighted range button; 0 means a custom range from the dialog, and 1 is the
     * initial preset.
     */
    int selectedRange = 1;
    /**
     * Created with the fragment and executed in onCreateView; an AsyncTask instance can be
     * executed only once.
     */
    private final AsyncTask loadTask = new InitialLoadTask(this);
    private final View.OnClickListener rangeClickListener = new RangeClickListener(this);
    /**
     * Shared by every row the adapter builds.
     */
    final View.OnTouchListener touchListener = new CategoryTouchListener(this);
    final View.OnClickListener itemClickListener = new OrderClickListener(this);

    public void showPieChart() {
        if(pieChart != null) {
            chartShown = true;
            pieChart.startAnimation();
        }
    }

    /**
     * Looks up the tapped category's records for the shown range and account, opens them in a
     * full-screen detail dialog, and logs the category's localized name.
     */
    public void showCategoryDetail(int position) {
        ContentValues data = (ContentValues) entries.get(position);
        String category = data.getAsString("name");
        // The label reads "start ~ end" with slashes; turning the slashes into dashes and taking
        // the first and last ten characters gives the two query dates.
        String rangeExpression = dateLabel.getText().toString().replace("/", "-");
        String[] range = new String[] {
                rangeExpression.substring(0, 10),
                rangeExpression.substring(rangeExpression.length() - 10, rangeExpression.length())
        };
        ArrayList items = database.getRecordsByCategory(dataType, data.getAsInteger("_id"), range, selectedAccount);
        ItemDetailDialog dialog = new ItemDetailDialog(getActivity(), items, category, data.getAsString("icon"));
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        Tracker tracker = ((AhorroApplication) getActivity().getApplication()).getTracker();
        // A category name that matches a string resource is logged translated; otherwise the raw
        // name is logged.
        int resId = getResources().getIdentifier(category, "string", getActivity().getPackageName());
        String name = category;
        if(resId != 0) {
            name = getResources().getString(resId);
        }
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Review")
                .setAction("Review Category Summary")
                .setLabel(name)
                .build());
    }

    /**
     * Receives a range from the date range dialog in the same slashed "start ~ end" form the label
     * uses, which makes the equality check below work.
     */
    @Override
    public void onDateRangeSelected(String rangeValue) {
        // Moves the highlight to the custom button at index 0, unless it is already there or there
        // is no button bar.
        if(selectedRange != 0 && rangeButtons != null) {
            rangeButtons[selectedRange].setBackgroundResource(R.color.general_background_normal);
            rangeButtons[0].setBackgroundResource(R.color.general_background_tap);
            selectedRange = 0;
        }
        // An unchanged range stops here, with no reload and no analytics event.
        if(!rangeValue.equals(dateLabel.getText().toString())) {
            this.hidePieChart();
            String[] range = new String[] {
                rangeValue.substring(0, 10).replace("/", "-"),
                rangeValue.substring(rangeValue.length() - 10, rangeValue.length()).replace("/", "-")
            };
            dateLabel.setText(rangeValue);
            AhorroApplication application = (AhorroApplication) getActivity().getApplication();
            Tracker tracker = application.getTracker();
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Summary")
                    .setAction(dataType)
                    .setLabel(rangeValue)
                    .build());
            this.pieChart.reset();
            new ListReloadTask(this).execute(range);
        }
    }

    /**
     * Switches the page to another account, where null means all accounts, and reloads the current
     * range for it. autoAnimate decides whether the chart animates or stays hidden afterwards.
     */
    public void reloadForAccount(String account, boolean autoAnimate) {
        selectedAccount = account;
        if(selectedAccount != null) {
            accountLabel.setText(selectedAccount);
        } else {
            accountLabel.setText(getActivity().getResources().getString(R.string.account_all));
        }
        this.pieChart.reset();
        String rangeExpression = dateLabel.getText().toString().replace("/", "-");
        String[] range = new String[] {
                rangeExpression.substring(0, 10),
                rangeExpression.substring(rangeExpression.length() - 10, rangeExpression.length())
        };
        new AccountReloadTask(this, autoAnimate).execute(range);
    }

    /**
     * Resets the chart so it shows nothing until the next showPieChart; callers hide it before a
     * reload.
     */
    public void hidePieChart() {
        if(pieChart != null) {
            chartShown = false;
            pieChart.reset();
        }
    }

    /**
     * Opens the date range dialog seeded with the current label text; the chosen range comes back
     * through onDateRangeSelected.
     */
    public void showDateRangeDialog() {
        DateRangeDialog dialog = new DateRangeDialog(
                getActivity(), dateLabel.getText().toString(), false);
        dialog.setDateRangeListener(this);
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database and preferences are opened here, before onCreateView uses them; onDestroy
        // closes the database.
        database = new FinanceDataManager(this.getActivity());
        prefs = this.getActivity().getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE);
        rangeTitles = this.getActivity().getResources().getStringArray(R.array.rangeButtonTitles);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pager adapter supplies these arguments; autoAnimated defaults to true if it is
        // absent.
        dataType = getArguments().getString("dataType");
        selectedAccount = getArguments().getString("selectedAccount");
        autoAnimated = getArguments().getBoolean("autoAnimated", true);
        today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Preset 0 from today gives the initial range, which matches the initial selectedRange of
        // 1.
        String[] range = database.getPeriodDates(Integer.valueOf(today), 0);
        currencyFormat = NumberFormat.getCurrencyInstance();
        // The currency falls back to TWD when no code is stored; amounts show up to two decimals,
        // and none when whole.
        currencyFormat.setCurrency(Currency.getInstance(prefs.getString("currencyCode", "TWD")));
        currencyFormat.setMaximumFractionDigits(2);
        currencyFormat.setMinimumFractionDigits(0);
        View view = inflater.inflate(R.layout.summary_data_fragment, container, false);
        dateLabel = (TextView) view.findViewById(R.id.label_date);
        accountLabel = (TextView) view.findViewById(R.id.account_name);
        dateLabel.setTypeface(TypefaceCache.loadTypeface(getActivity(), "AGENCYB.TTF"));
        accountLabel.setTypeface(TypefaceCache.loadTypeface(getActivity(), "msyh.ttf"));
        dateLabel.setText(range[0].replace("-", "/") + " ~ " + range[1].replace("-", "/"));
        if(selectedAccount != null) {
            accountLabel.setText(selectedAccount);
        } else {
            accountLabel.setText(getActivity().getResources().getString(R.string.account_all));
        }
        // Only screens above 240 dpi get the range buttons.
        int density = getActivity().getResources().getDisplayMetrics().densityDpi;
        if(density > 240) {
            ViewGroup buttonBar = (ViewGroup) view.findViewById(R.id.button_bar);
            float fontSize = 15f;
            if(Locale.getDefault().toString().startsWith("zh")) {
                fontSize = 17f;
            }
            rangeButtons = new Button[4];
            // The bar's children fill the button array in order, each with the title at the same
            // index; the button whose index equals selectedRange starts highlighted.
            for(int i = 0; i < buttonBar.getChildCount(); i ++) {
                rangeButtons[i] = (Button) buttonBar.getChildAt(i);
                rangeButtons[i].setText(rangeTitles[i]);
                rangeButtons[i].setTypeface(TypefaceCache.loadTypeface(getActivity(), "msyh.ttf"));
                rangeButtons[i].setOnClickListener(rangeClickListener);
                rangeButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
                if(selectedRange == i) {
                    rangeButtons[i].setBackgroundResource(R.color.general_background_tap);
                }
            }
        } else {
            // low-density screens: the date label opens the range dialog instead of the button bar
            view.findViewById(R.id.button_bar).setVisibility(View.GONE);
            view.findViewById(R.id.button_dividerline).setVisibility(View.GONE);
            // Tag 0 makes RangeClickListener open the date range dialog when the label is tapped.
            dateLabel.setTag(String.valueOf(0));
            dateLabel.setOnClickListener(rangeClickListener);
        }
        listView = (ListView)view.findViewById(R.id.data_list);
        pieChart = (SummaryPieChart) view.findViewById(R.id.pie_chart);
        // listView and pieChart must be assigned before this call, because the task reads them
        // when it finishes.
        loadTask.execute(range);
        return view;
    }

    /**
     * The adapter's clearItems empties every entry and the list itself, and that list is also the
     * entries field.
     */
    @Override
    public void onDestroy() {
        if (database != null) {
            database.close();
        }
        database = null;
        prefs = null;
        currencyFormat = null;
        if(adapter != null) {
            adapter.clearItems();
        }
        adapter = null;
        pieChart = null;
        super.onDestroy();
    }

    /**
     * Cancels the first load if it is still running, so its onPostExecute is not called, and
     * detaches the adapter before the views are dropped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(!loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        if(listView != null) {
            listView.setAdapter(null);
        }
        listView = null;
        dateLabel = null;
        accountLabel = null;
        rangeButtons = null;
    }

}
