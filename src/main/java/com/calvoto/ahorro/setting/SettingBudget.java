/*
 * Lets the user set a budget amount, the day of the month the budget period starts, and whether
 * the budget is shown, starting from values stored in the "userInfo.pref" preferences. onCreate
 * reads those values and builds the currency format. setupKeyboardView then fills the amount text,
 * and setupViews builds a horizontal day slider nine cells wide whose centre cell marks the chosen
 * day. Clicks, slider scrolls and keypad actions go to separate listener objects; each one
 * receives this activity and can reach its package-visible fields. lockState moves through IDLE,
 * PAUSED and RESULT across onCreate, onPause, onActivityResult and onResume, so the passcode
 * screen is shown only when the activity resumes after a pause and a passcode is set.
 */
package com.calvoto.ahorro.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.calvoto.ahorro.AhorroApplication;
import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.CalculatorKeyboardController;
import com.calvoto.ahorro.customview.DateSlider;
import com.calvoto.ahorro.customview.DateSliderListener;
import com.calvoto.ahorro.customview.StyledFontSpan;
import com.calvoto.ahorro.customview.TypefaceCache;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class SettingBudget extends Activity {
    /**
     * Opened on "userInfo.pref" in onCreate and set back to null in onDestroy.
     */
    SharedPreferences prefs = null;
    // Actionbar
    private ActionBar actionBar = null;
    // Save button
    Button saveButton = null;;
    // Keyboard 
    CalculatorKeyboardController keyboard;
    Button keyboardButton = null;
    // Budget amount
    TextView amountText = null;
    /**
     * Built in onCreate with zero to two fraction digits, so 10000 prints with no decimals and
     * 12.5 prints with one.
     */
    NumberFormat amountFormat;
    private Currency currency;
    // Date selection items
    TextView selectedDayView = null;
    TextView subtitleDate = null;
    ViewGroup dateSelectView = null;
    Switch displaySwitch = null;
    
    DateSlider dateSlider = null;
    LinearLayout dateView = null;
    
    /**
     * startDate is the stored start day. selectedDate is the day the slider returns to when back
     * closes the picker; setupViews sets it to startDate.
     */
    int startDate = 1, selectedDate = 1;
    /**
     * Width in pixels of one day cell, set in setupViews; every slider offset is a multiple of it.
     */
    int dayWidth = 0;
    int budgetAmount = 0;
    
    /**
     * Stays -1 until onCreate sets STATE_IDLE.
     */
    private int lockState = -1;
    
    /**
     * Text colour of the highlighted day cell; every other cell uses normalColor.
     */
    int selectedColor = Color.parseColor("#e6534b");
    int normalColor = Color.parseColor("#3c3c3c");
    
    boolean showBudget = true, replaceAmount = true;
    
    /**
     * These listeners are built during instance construction with a reference to this activity,
     * before onCreate runs, so the views and preferences they could reach are still unset at that
     * point.
     */
    private View.OnClickListener saveListener = new BudgetSaveClickListener(this);

    private View.OnClickListener dateSelectListener = new BudgetPanelClickListener(this);
    private View.OnClickListener confirmListener = new BudgetPickerClickListener(this);
    private DateSliderListener scrollListener = new BudgetSliderListener(this);
    private KeyboardView.OnKeyboardActionListener keyboardActionListener = new BudgetKeypadListener(this);

    /**
     * Format date label according to the start date. Also supports localization. 
     * @param day
     * @return String
     */
    final String formatDayLabel(int day) {
    	String rawDay = null;
    	String label = null;
    	String ordinalSuffix = "th ";
    	// Locales whose code starts with "zh" get the bare day padded to two characters, so 5
    	// becomes " 5"; all other locales get an English ordinal suffix.
    	String language = Locale.getDefault().toString();
    	
    	if (language.startsWith("zh")) {
    		rawDay = String.format(Locale.US, "%2d", day);
    	}
    	else {
	    	// 11, 12 and 13 keep "th", while other days ending in 1, 2 or 3 take st, nd or rd: 22
	    	// gives " 22nd " and 12 gives " 12th ".
	    	if (day % 10 == 1 && day != 11)
	    		ordinalSuffix = "st ";
	    	else if (day % 10 == 2 && day != 12)
	    		ordinalSuffix = "nd ";
	    	else if (day % 10 == 3 && day != 13)
	    		ordinalSuffix = "rd ";
	    	
	    	rawDay = String.format(Locale.US, " %d%s", day, ordinalSuffix);
    	}
    	
    	// The day text sits between two string resources, so each language supplies its own words
    	// before and after the number.
    	label = getResources().getString(R.string.subTitleBudgetDate1) + rawDay + getResources().getString(R.string.subTitleBudgetDate2);
    	
    	return label;
	}

	/**
     * Actionbar setup tasks: custom view, title, back-home etc.
     */
    private void setupActionBar() {
        // Enable activity home navigate
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        // ActionBar title
        String rawTitle = getResources().getString(R.string.setting_budget);
        SpannableString title = new SpannableString(rawTitle);   
        // The span covers the whole title, so every character is drawn in msyh.ttf.
        title.setSpan(new StyledFontSpan(this, "msyh.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(title);
    }
    
    private void setupKeyboardView() {
        keyboard.setDisplayView(R.id.amount_text);
        keyboardButton.setOnClickListener(new BudgetEditClickListener(this));
        amountText.setTypeface(TypefaceCache.loadTypeface(this, "AGENCYB.TTF"));
        // Needs budgetAmount and amountFormat, so onCreate must set both before calling this
        // method.
        amountText.setText(amountFormat.format(budgetAmount));
    }
    
    private void setupViews() {
    	TextView dateTitle = (TextView)this.findViewById(R.id.title_date);
    	TextView displayTitle = (TextView)this.findViewById(R.id.title_display);
    	subtitleDate = (TextView)this.findViewById(R.id.subtitle_date);
    	TextView cancelText = (TextView)this.findViewById(R.id.cancel_text);
    	TextView okText = (TextView)this.findViewById(R.id.ok_text);
    	Button dateSelect = (Button)findViewById(R.id.btn_date_select);
    	ImageButton cancelButton = (ImageButton)findViewById(R.id.cancel_button);
    	ImageButton okButton = (ImageButton)findViewById(R.id.ok_button);
    	displaySwitch = (Switch)findViewById(R.id.display_switch);
    	dateSelectView = (ViewGroup)findViewById(R.id.date_select_view);
    	dateSlider = (DateSlider)findViewById(R.id.date_slider);
    	dateView = (LinearLayout)findViewById(R.id.date_view);
    	View selectArea = findViewById(R.id.select_area);
    	
    	dateTitle.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
    	displayTitle.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
    	subtitleDate.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
    	cancelText.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
    	okText.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
    	displaySwitch.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
    	
    	// Reads startDate and showBudget, so both must already be loaded from preferences.
    	subtitleDate.setText(formatDayLabel(startDate));
    	displaySwitch.setChecked(showBudget);
    	
    	dateSelect.setOnClickListener(dateSelectListener);
    	cancelButton.setOnClickListener(confirmListener);
    	okButton.setOnClickListener(confirmListener);

    	DisplayMetrics metrics = new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	// Nine day cells fill the screen width minus the slider's padding on both sides. For
    	// example, a width of 1080 px with 30 px padding gives (1080 - 60) / 9 = 113 px per cell,
    	// with the remainder dropped by integer division.
    	dayWidth = (metrics.widthPixels - dateSlider.getPaddingLeft() * 2) / 9;
    	float dayTextSize = getResources().getDimension(R.dimen.size_date_slider_text);
    	
    	// The selection area covers the fifth of the nine visible cells, which is the centre cell.
    	selectArea.setLeft(dayWidth*4);
    	selectArea.setRight(dayWidth*5);
    	// 39 cells in total: four blank cells at each end, plus days 1 to 31 at child indices 4 to
    	// 34.
    	dateView.setRight(dayWidth*39);

    	dateSlider.setSliderWidth(dayWidth);
    	
        // Child i holds day i - 3. The blank padding lets day 1 and day 31 scroll into the centre
        // cell.
        for (int i = 0; i < 39; ++i) {
        	TextView day = new TextView(this);
        	if (i > 3 && i < 35)
        		day.setText("" + (i - 3));
        	day.setTextSize(TypedValue.COMPLEX_UNIT_PX, dayTextSize);
        	day.setTextColor(normalColor);
        	day.setWidth(dayWidth);
        	day.setGravity(Gravity.CENTER);
        	
        	dateView.addView(day);
        	
        	// Highlight the current start date
        	if (i - 3 == startDate) {
        		selectedDayView = day;
        		selectedDate = startDate;
        		selectedDayView.setTextColor(selectedColor);
        	}
        }
        
        dateSlider.setOnScrollViewListener(scrollListener);
        // The picker panel starts hidden.
        dateSelectView.setVisibility(View.GONE);
    }

	/**
     * Invoked when subActivity(passcode screen) finished 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    	// onActivityResult runs before onResume. Setting STATE_RESULT here means returning from the lock
    	// screen does not trigger another prompt, even though onPause set PAUSED.
    	lockState = SettingLock.STATE_RESULT;
    }
    
    @Override
    public void onBackPressed() {
        // Back is handled in layers: an open keypad closes first, then an open day picker, and
        // only otherwise does the activity finish with RESULT_CANCELED and no save.
        if (keyboard.isKeyboardVisible()) {
            keyboard.hideKeyboard();
        }
        else if (dateSelectView.getVisibility() == View.VISIBLE) {
        	// Closing the picker with back puts the label, the highlight and the scroll position
        	// back on selectedDate.
        	subtitleDate.setText(formatDayLabel(selectedDate));
        	if (selectedDayView != null)
        		selectedDayView.setTextColor(normalColor);
        	// Day d is child d + 3, at offset (d + 3) * dayWidth. Scrolling by (d - 1) * dayWidth
        	// therefore places it in the centre cell at 4 * dayWidth; for example, day 15 with 120
        	// px cells scrolls to 1680.
        	selectedDayView = (TextView)dateView.getChildAt(selectedDate + 3);
        	selectedDayView.setTextColor(selectedColor);
        	dateSlider.smoothScrollTo((selectedDate - 1) * dayWidth, 0);
        	// setScrollX sets the final position at once, alongside the animated scroll.
        	dateSlider.setScrollX((selectedDate - 1) * dayWidth);
        	dateSelectView.setVisibility(View.GONE);
        	keyboardButton.setEnabled(true);
        }
        else {
        	setResult(RESULT_CANCELED, null);
        	finish();
        }
    }
    
    /**
     * Activity created handler
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_budget);
        
        // A stored passcode turns on FLAG_SECURE, which keeps the window out of screenshots and
        // non-secure displays. An empty or missing passcode clears the flag.
        SharedPreferences uprefs = getSharedPreferences("userInfo.pref", MODE_PRIVATE);
        String passcode = uprefs.getString("passcode", "");
        if (passcode.length() == 0)
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        else // Disable for screenshots
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // IDLE, not PAUSED, so the first onResume after creation does not ask for the passcode.
        lockState = SettingLock.STATE_IDLE;
        
        // Obtain the shared Tracker instance.
        AhorroApplication application = (AhorroApplication) getApplication();
        com.google.android.gms.analytics.Tracker mTracker = application.getTracker();
        mTracker.setScreenName("Ahorro/Setting/Budget");
        mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        
        actionBar = getActionBar();
        prefs = getSharedPreferences("userInfo.pref", MODE_PRIVATE);

        // Defaults used when nothing is stored: a budget of 10000, start day 1, and the budget
        // shown.
        budgetAmount = prefs.getInt("budgetAmount", 10000);
        startDate = prefs.getInt("budgetStartDate", 1);
        showBudget = prefs.getBoolean("budgetShow", true);

        // Custom calculator keyboard for the amount input
        keyboard = new CalculatorKeyboardController(this, R.xml.hexkbd2, keyboardActionListener);
        
        keyboardButton = (Button) findViewById(R.id.keyboard_open);
        amountText = (TextView) findViewById(R.id.amount_text);

        // The currency code defaults to TWD. Currency.getInstance throws IllegalArgumentException
        // if the stored string is not a valid ISO 4217 code.
        currency = Currency.getInstance(prefs.getString("currencyCode", "TWD"));
        amountFormat = NumberFormat.getCurrencyInstance();
        amountFormat.setCurrency(currency);
        amountFormat.setMaximumFractionDigits(2);
        amountFormat.setMinimumFractionDigits(0);
        
        // Order matters here: setupKeyboardView needs amountFormat and budgetAmount, and
        // setupViews needs startDate and showBudget, all of which are set above.
        setupActionBar();
        setupKeyboardView();
        setupViews();
    }

    /**
     * Custom save button setup
     * @param menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_records, menu);

        // Show custom save button
        MenuItem saveItem = menu.findItem(R.id.menu_save); 
        saveItem.setActionView(R.layout.action_button);
        saveItem.expandActionView();
        // saveButton is assigned only here, so it stays null until the options menu has been
        // created.
        saveButton = (Button) saveItem.getActionView().findViewById(R.id.action_button);
        TextView saveText = (TextView) saveItem.getActionView().findViewById(R.id.action_text);
        
        saveText.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
        saveButton.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
        saveButton.setOnClickListener(saveListener);
        
        final View parent = (View)saveButton.getParent();
        // Posting defers the runnable until after the current layout pass, when the parent has its
        // final size.
        parent.post(new ExpandTouchAreaRunnable(this, parent));
        return true;
    }

    /**
     * Release references to views and helpers
     */
    @Override
    public void onDestroy() {
        actionBar = null;
    	saveButton = null;
    	keyboardButton = null;
        amountText = null;
        selectedDayView = null;
    	subtitleDate = null;
    	dateSelectView = null;
    	displaySwitch = null;
    	dateSlider = null;
    	dateView = null;

    	// The keyboard is released before its reference is dropped, and only if one was created.
    	if (keyboard != null) {
        	keyboard.release();
        }
    	
    	keyboard = null;
        prefs = null;
        amountFormat = null;
        currency = null;
        super.onDestroy();
    }
    
    /**
     * Handles button click on action bar
     * @param item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	case android.R.id.home:
                // Up navigation closes an open keypad first. Unlike back, it does not check the
                // day picker, so it finishes with RESULT_CANCELED even while the picker is open.
                if (keyboard.isKeyboardVisible()) {
                    keyboard.hideKeyboard();
                }
                else {
                	setResult(RESULT_CANCELED, null);
                	finish();
                }
        		return true;
        }            

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    	// Marks the pause so that the next onResume can ask for the passcode.
    	lockState = SettingLock.STATE_PAUSED;
    }

    /**
     * Unlock screen
     */
	@Override
	public void onResume() {
		super.onResume();

	    // Only a resume that follows onPause, with no activity result in between, can prompt. The
	    // prompt starts SettingLock with "UnlockScreen" under request code 1.
	    if (lockState == SettingLock.STATE_PAUSED) {
	        SharedPreferences uprefs = getSharedPreferences("userInfo.pref", MODE_PRIVATE);
	        String passcode = uprefs.getString("passcode", "");
	        if (passcode.length() > 0) {
	        	lockState = SettingLock.STATE_RESULT;
	            Intent intent = new Intent(SettingBudget.this, SettingLock.class);
	            intent.putExtra("UnlockScreen", true);
	            startActivityForResult(intent, 1);
	        }
	    }
	    // Set on every path, so another prompt needs another onPause first.
	    lockState = SettingLock.STATE_RESULT;
	}
    
}
