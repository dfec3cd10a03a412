/*
 * Activity that adds a new category or edits an existing one, choosing between the two by whether
 * the categoryId extra is above zero. The user types a name and taps an icon in a five-column grid
 * that previews the choice; saveCategory, updateCategory and deleteCategory write through
 * FinanceDataManager, send an analytics event where the write reports success, and finish with a
 * result. lockState records pause and resume so that, after coming back from the background with a
 * passcode stored, the unlock screen is shown before editing continues. The window is marked
 * secure while a passcode is stored.
 */
package com.calvoto.ahorro.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvoto.ahorro.AhorroApplication;
import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.StyledFontSpan;
import com.calvoto.ahorro.customview.TipsDialog;
import com.calvoto.ahorro.customview.TypefaceCache;
import com.calvoto.db.FinanceDataManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingCategoryEdit extends Activity implements
        AdapterView.OnItemClickListener {
    /**
     * Chosen in onCreate; they pick the action bar title.
     */
    static public int MODE_ADD = 1;
    static public int MODE_EDIT = 2;
    int mode = MODE_ADD;

    Button saveButton = null; //对象保存按键

    /**
     * Attached to the action-bar save button in onCreateOptionsMenu.
     */
    private View.OnClickListener saveClickListener = new CategoryEditSaveClickListener(this); //事件监听器:保存按键
    
    private ActionBar actionBar = null;
    /**
     * Row id of the category being edited; onCreate reads -1 when the extra is absent.
     */
    private int categoryId = 0;
    /**
     * From the "target" extra and passed unchanged to addCategory and deleteCategory.
     */
    private String target;
    EditText nameInput = null;
    /**
     * Name and icon key as received from the caller; the name may be a string resource name,
     * resolved for display in onCreate.
     */
    String name;
    String icon;
    private ImageView iconView = null;
    private GridView iconGrid = null;
    /**
     * Icon key chosen in the grid; starts as icon and is what gets written.
     */
    String selectedIcon = "";
    /**
     * Grid index of the highlighted icon, used to reset its background on the next tap.
     */
    int selectedPosition = 0;
    private FinanceDataManager dbHelper;

    /**
     * -1 before onCreate, then one of SettingLock's STATE_ values; STATE_PAUSED set by onPause is
     * what makes onResume ask for the passcode.
     */
    private int lockState = -1;

    /**
     * Reads mode, so it must run after onCreate has chosen it; the whole title is drawn in
     * msyh.ttf through a span.
     */
    private void setupActionBar() {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true); //启用自定义View

        Resources res = getResources();
        SpannableString title;
        if (mode == MODE_ADD) {
            title = new SpannableString(res.getString(R.string.title_category_add));
        } else {
            title = new SpannableString(
                    res.getString(R.string.title_category_edit));
        }
        title.setSpan(new StyledFontSpan(this, "msyh.ttf"), 0,
                title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(title);
    }

    /**
     * Inserts a category under target with the typed name and selected icon. On success it logs a
     * "Category Add" event labelled with name and icon, returns RESULT_OK and closes; on failure
     * the activity stays open behind a confirm-only dialog.
     */
    public void saveCategory() {
        boolean result = dbHelper.addCategory(target, nameInput.getText()
                .toString(), selectedIcon);
        if (result) {

        	Tracker tracker = ((AhorroApplication) this.getApplication()).getTracker();

            // 这里抓取你想监视的事件，并发送
            tracker.send(new HitBuilders.EventBuilder()
        	.setCategory("Setting")
        	.setAction("Category Add")
        	.setLabel("Name:"+nameInput.getText()
                    .toString()+",Icon:icon_"+ selectedIcon)
        	.build()
        	);
        	
            setResult(RESULT_OK);
            finish();
        } else {
            showAlert("Something Error in Inserting?", TipsDialog.MODE_CONFIRM);
        }
    }

    /**
     * Shows a TipsDialog with a transparent window background and the soft keyboard kept hidden.
     * Only MODE_CONFIRM_CANCEL gets a confirm callback bound to this activity; other types just
     * show the message.
     */
    public void showAlert(String message, int type) {
        TipsDialog dialog = new TipsDialog(this, message, type);
        dialog.setCancelable(true);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        if (type == TipsDialog.MODE_CONFIRM_CANCEL) {
            dialog.setConfirmCallback(new CategoryEditConfirmCallback(
                    this));
        }
    }

    /**
     * Rewrites the name and icon of categoryId. On success the launching intent goes back with
     * RESULT_OK, so the caller receives its own extras again; on failure an error dialog appears.
     */
    public void updateCategory() {
        boolean result = dbHelper.updateCategory(categoryId, nameInput
                .getText().toString(), selectedIcon);
        if (result) {

        	Tracker tracker = ((AhorroApplication) this.getApplication()).getTracker();

            // 这里抓取你想监视的事件，并发送
            tracker.send(new HitBuilders.EventBuilder()
        	.setCategory("Setting")
        	.setAction("Category Rename")
        	.setLabel("Name:"+nameInput.getText()
                    .toString()+",Icon:icon_"+ selectedIcon)
        	.build()
        	); 
            
        	setResult(RESULT_OK, this.getIntent());
            finish();
        } else {
            showAlert("Something Error in Updating?", TipsDialog.MODE_CONFIRM);
        }
    }

    /**
     * Finishes with RESULT_OK whatever deleteCategory does, returning a fresh intent whose only
     * extra is a position of -1.
     */
    public void deleteCategory() {
        dbHelper.deleteCategory(categoryId, target);
        setResult(RESULT_OK, new Intent().putExtra("position", -1));
        finish();
    }

    /**
     * The unlock screen returns here before onResume runs, so moving off STATE_PAUSED stops
     * onResume from launching it again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        lockState = SettingLock.STATE_RESULT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_edit_layout);
        // Keep the screen content secure while a passcode is set
        SharedPreferences prefs = getSharedPreferences("userInfo.pref",
                Activity.MODE_PRIVATE);
        String originalPasscode = prefs.getString("passcode", "");
        // An empty stored passcode lifts FLAG_SECURE; any non-empty one sets it, which keeps the
        // window out of screenshots and the recent-apps preview.
        if (originalPasscode.length() == 0)
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        else
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        // On first start onResume sees STATE_IDLE rather than STATE_PAUSED and does not prompt.
        lockState = SettingLock.STATE_IDLE;

    	Tracker tracker = ((AhorroApplication) this.getApplication()).getTracker();
    	
        tracker.setScreenName("Ahorro/Setting/CategoryEdit"); 
        tracker.send(new HitBuilders.ScreenViewBuilder().build()); 
        
        dbHelper = new FinanceDataManager(this);
        actionBar = getActionBar();

        nameInput = (EditText) findViewById(R.id.category_name);
        iconView = (ImageView) this.findViewById(R.id.category_icon);
        iconGrid = (GridView) this.findViewById(R.id.category_grid);
        nameInput.setTypeface(TypefaceCache.loadTypeface(this,
                "msyh.ttf"));
        nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        Intent intent = getIntent();

        target = intent.getStringExtra("target");
        // -1 when the extra is missing, which falls into add mode below.
        categoryId = intent.getIntExtra("categoryId", -1);

        int resId;
        String[] iconKeys = getResources().getStringArray(R.array.icon_list);
        if (categoryId > 0) {
            mode = MODE_EDIT;
            icon = intent.getStringExtra("icon");
            name = intent.getStringExtra("name");
            String shownName = name;
            // getIdentifier returns 0 when no string resource has this name; only a match replaces
            // the raw name with its resource text.
            resId = getResources().getIdentifier(name, "string",
                    getPackageName());
            if (resId != 0) {
                shownName = getResources().getString(resId);
            }
            nameInput.setText(shownName);
            // Places the cursor after the shown name.
            nameInput.setSelection(shownName.length());
            // Icons are drawables named icon_g_ plus the key, so key bread resolves icon_g_bread.
            resId = getResources().getIdentifier("icon_g_" + icon, "drawable",
                    getPackageName());
            iconView.setImageResource(resId);

            // The delete button stays hidden unless the caller passes canDelete as true.
            if (intent.getBooleanExtra("canDelete", false)) {
                Button deleteBtn = (Button) this.findViewById(R.id.button_delete);
                deleteBtn.setTypeface(TypefaceCache.loadTypeface(this,
                        "msyh.ttf"));
                deleteBtn.setVisibility(View.VISIBLE);
                deleteBtn.setOnClickListener(new CategoryEditDeleteClickListener(
                        this));
            }
            // If the key is not in icon_list, selectedPosition stays 0; with duplicates the last
            // match wins.
            for (int i = 0; i < iconKeys.length; i++) {
                if (iconKeys[i].equals(icon)) {
                    selectedPosition = i;
                }
            }
        } else {
            mode = MODE_ADD;
            // Add mode starts with the bread icon and grid position 0.
            icon = "bread";
            name = "";
            selectedPosition = 0;
        }

        // The title follows the mode chosen above.
        setupActionBar();
        selectedIcon = icon;

        IconPickerAdapter iconAdapter = new IconPickerAdapter(this, this,
                R.layout.setting_list_item_category, iconKeys);
        iconGrid.setAdapter(iconAdapter);
        iconGrid.setOnItemClickListener(this);
        iconGrid.setVerticalScrollBarEnabled(false);
        // Five columns share the screen width less 40dp: 1080 px at density 3 gives (1080 - 120) /
        // 5 = 192 px per column.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenDensity = metrics.density;
        float extraSpace = 40 * screenDensity;
        int columnWidth = (int) ((metrics.widthPixels - extraSpace) / 5);
        iconGrid.setColumnWidth(columnWidth);

        // Puts the selected icon's row second from the top: position 12 is in row 2, so selection
        // goes to (12 / 5 - 1) * 5 = 5, the start of row 1; positions 0 to 4 keep the grid at the
        // top.
        iconGrid.setSelection(selectedPosition > 4 ? ((selectedPosition / 5) - 1) * 5
                : 0);
    }

    /**
     * Replaces the save item with a custom action view, sets msyh.ttf on its button and label, and
     * posts a runnable on the button's parent so it runs later on the UI thread rather than during
     * menu creation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_records, menu);
        MenuItem item = menu.findItem(R.id.menu_save);
        item.setActionView(R.layout.action_button);
        item.expandActionView();
        saveButton = (Button) item.getActionView().findViewById(
                R.id.action_button);
        ((TextView) item.getActionView().findViewById(R.id.action_text))
                .setTypeface(TypefaceCache.loadTypeface(this,
                        "msyh.ttf"));
        saveButton.setTypeface(TypefaceCache.loadTypeface(this,
                "msyh.ttf"));
        saveButton.setOnClickListener(saveClickListener);
        final View parent = (View) saveButton.getParent();
        parent.post(new CategoryEditTouchDelegateRunnable(this, parent));
        return true;
    }

    /**
     * Closes the database helper and drops view references; the grid's adapter is detached before
     * the grid reference is cleared.
     */
    @Override
    public void onDestroy() {
        if (dbHelper != null) {
            dbHelper.close();
        }
        dbHelper = null;
        actionBar = null;
        saveButton = null;
        nameInput = null;
        iconView = null;
        if (iconGrid != null) {
            iconGrid.setAdapter(null);
        }
        iconGrid = null;

        super.onDestroy();
    }

    /**
     * getChildAt only indexes visible cells, so the old highlight is reset only when on screen:
     * with first visible 5 and selectedPosition 7, child 2 is reset. The tapped icon then becomes
     * selectedIcon, the preview updates and the tapped cell takes the tap color.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        String iconName;
        int iconId;
        int firstPosition, lastPosition;
        firstPosition = parent.getFirstVisiblePosition();
        lastPosition = parent.getLastVisiblePosition();
        if (firstPosition <= selectedPosition && lastPosition >= selectedPosition) {
            parent.getChildAt(selectedPosition - firstPosition)
                    .setBackgroundResource(
                            R.drawable.category_edit_background);
        }
        iconName = (String) iconGrid.getAdapter().getItem(position);
        selectedIcon = iconName;
        selectedPosition = position;
        iconId = getResources().getIdentifier("icon_g_" + iconName, "drawable",
                getPackageName());
        iconView.setImageResource(iconId);
        view.setBackgroundResource(R.color.category_tap);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = true;
        switch (item.getItemId()) {
        // Up navigation cancels without writing anything.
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
     * After a real pause with a stored passcode, SettingLock is started as an unlock screen with
     * request code 1. lockState always ends as STATE_RESULT, so only a resume preceded by onPause
     * can prompt again.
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
