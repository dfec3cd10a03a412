/*
 * Activity listing the currencies from the currencyCode array by display name, with the one stored
 * under currencyCode in userInfo.pref (TWD when unset) as the selection. A search view in the
 * action bar filters by code or name without regard to case, handing the adapter new lists on
 * every text change, and empty text restores the full list. Like the other setting screens, it
 * marks the window secure while a passcode is stored and shows the unlock screen after coming back
 * from a pause.
 */
package com.calvoto.ahorro.setting;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.calvoto.ahorro.AhorroApplication;
import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.StyledFontSpan;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Currency;

public class SettingCurrency extends Activity implements
        SearchView.OnQueryTextListener {
    ListView currencyList = null;
    ImageView iconView = null;
    /**
     * Parallel arrays: currencyNames[i] is the display name of currencyCodes[i].
     */
    private String currencyCodes[];
    private String currencyNames[];
    /**
     * Index of the stored currency in the full list; stays 0 when it is not found.
     */
    int selectedIndex = 0;

    /**
     * Same lifecycle flag as in SettingCategoryEdit, using SettingLock's STATE_ values.
     */
    private int lockState = -1;

    /**
     * Kept for onQueryTextChange, which rereads the stored code on every search.
     */
    SharedPreferences prefs;

    private AdapterView.OnItemClickListener itemClickListener = new CurrencyItemClickListener(
            this);

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        SpannableString title = new SpannableString(getResources().getString(
                R.string.setting_currency));
        title.setSpan(new StyledFontSpan(this, "msyh.ttf"), 0,
                title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        lockState = SettingLock.STATE_RESULT;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_currency);
        // Keep the screen content secure while a passcode is set
        SharedPreferences prefs = getSharedPreferences("userInfo.pref",
                Activity.MODE_PRIVATE);
        String originalPasscode = prefs.getString("passcode", "");
        if (originalPasscode.length() == 0)
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        else
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        lockState = SettingLock.STATE_IDLE;

    	Tracker tracker = ((AhorroApplication) this.getApplication()).getTracker();
    	
        tracker.setScreenName("Ahorro/Setting/Currency"); 
        tracker.send(new HitBuilders.ScreenViewBuilder().build()); 

        setupActionBar();
        this.prefs = getSharedPreferences("userInfo.pref", Activity.MODE_PRIVATE);
        // TWD when no currency has been saved yet.
        String currencyCode = this.prefs.getString("currencyCode", "TWD");

        currencyCodes = getResources().getStringArray(R.array.currencyCode);

        currencyNames = new String[currencyCodes.length];
        for (int i = 0; i < currencyCodes.length; i++) {
            // Currency.getInstance throws IllegalArgumentException for a code that is not ISO
            // 4217, so every entry in the array must be valid; getDisplayName uses the default
            // locale.
            Currency currency = Currency.getInstance(currencyCodes[i]);
            currencyNames[i] = currency.getDisplayName();
            if (currencyCodes[i].equals(currencyCode)) {
                selectedIndex = i;
            }
        }
        currencyList = (ListView) findViewById(R.id.setting_currencylist);
        CurrencyAdapter currencyAdapter = new CurrencyAdapter(this, this,
                currencyNames, currencyCodes);
        currencyList.setAdapter(currencyAdapter);
        currencyList.setOnItemClickListener(itemClickListener);
        // Leaves up to three rows above the selection: index 10 starts the list at 7, and indices
        // 0 to 3 start at the top.
        if (selectedIndex <= 3) {
            currencyList.setSelection(0);
        } else {
            currencyList.setSelection(selectedIndex - 3);
        }
    }

    /**
     * Binds the search view to this activity's searchable configuration and sends text changes to
     * onQueryTextChange.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setting_currency, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
                .getActionView();
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Drops the preferences and view references, detaching the list's adapter first.
     */
    @Override
    public void onDestroy() {
        prefs = null;
        if (currencyList != null) {
            currencyList.setAdapter(null);
        }
        currencyList = null;
        iconView = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = true;
        switch (item.getItemId()) {
        // Up navigation cancels without changing the currency.
        case android.R.id.home:
            setResult(RESULT_CANCELED, null);
            finish();
            break;
        default:
            value = super.onOptionsItemSelected(item);
        }

        return value;
    }

    @Override
    public void onPause() {
        super.onPause();
        lockState = SettingLock.STATE_PAUSED;
    }

    /**
     * Keeps entries whose lowercased code or name contains the lowercased text, so "usd" matches
     * code USD. index is the stored currency's position in the filtered list, or -1 when it is
     * filtered out.
     */
    @Override
    public boolean onQueryTextChange(String searchText) {
        if (searchText.length() > 0) {
            ArrayList<String> nameList = new ArrayList<String>();
            ArrayList<String> codeList = new ArrayList<String>();
            String originalCurrencyCode = prefs
                    .getString("currencyCode", "TWD");
            int index = -1;
            for (int i = 0; i < currencyCodes.length; i++) {
                if (currencyCodes[i].toLowerCase().contains(
                        searchText.toLowerCase())
                        || currencyNames[i].toLowerCase().contains(
                                searchText.toLowerCase())) {
                    nameList.add(currencyNames[i]);
                    codeList.add(currencyCodes[i]);
                    // Matched against the stored code, since selectedIndex refers to the full
                    // list, not the filtered one.
                    if (currencyCodes[i].equals(originalCurrencyCode)) {
                        index = codeList.size() - 1;
                    }
                }
            }
            CurrencyAdapter currencyAdapter = (CurrencyAdapter) currencyList
                    .getAdapter();
            currencyAdapter.setData(nameList, codeList, index);
        } else {
            CurrencyAdapter currencyAdapter = (CurrencyAdapter) currencyList
                    .getAdapter();
            // A filter is known to be active when the adapter's row count differs from the full
            // list; only then is the full list rebuilt, with selectedIndex as the selection.
            if (currencyAdapter.getCount() != currencyCodes.length) {
                // Don't filter, show everything
                ArrayList<String> nameList = new ArrayList<String>();
                ArrayList<String> codeList = new ArrayList<String>();
                for (int i = 0; i < currencyNames.length; i++) {
                    nameList.add(currencyNames[i]);
                    codeList.add(currencyCodes[i]);
                }
                currencyAdapter.setData(nameList, codeList, selectedIndex);
            }
        }
        // Returning false leaves the SearchView's default handling in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submission is left to the SearchView; filtering already happens on every change.
        return false;
    }

    /**
     * Same re-lock check as SettingCategoryEdit: only a resume after onPause, with a stored
     * passcode, starts the unlock screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (lockState == SettingLock.STATE_PAUSED) {
            SharedPreferences prefs = getSharedPreferences("userInfo.pref",
                    Activity.MODE_PRIVATE);
            String originalPasscode = prefs.getString("passcode", "");
            if (originalPasscode.length() > 0) {
                lockState = SettingLock.STATE_RESULT;
                Intent intent = new Intent(this, SettingLock.class);
                intent.putExtra("UnlockScreen", true);
                startActivityForResult(intent, 1);
            }
        }
        lockState = SettingLock.STATE_RESULT;
    }
}
