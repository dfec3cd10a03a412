/*
 * Lists the categories of currentType from a FinanceDataManager in a RecyclerView, with an
 * ItemTouchHelper attached for dragging rows. toggleEditMode enters and leaves edit mode. Leaving
 * it, whether by back, home, onPause or another toggle, writes the adapter's current order back to
 * the store. An OK result for REQUEST_ADD or REQUEST_EDIT reloads the list and sets changed, which
 * makes finishing report RESULT_OK so the caller can refresh. The passcode lock follows a
 * lockState cycle of IDLE, PAUSED and RESULT, and the lock screen uses REQUEST_UNLOCK.
 */
package com.calvoto.ahorro.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvoto.ahorro.AhorroApplication;
import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.StyledFontSpan;
import com.calvoto.ahorro.customview.TypefaceCache;
import com.calvoto.ahorro.touch.DragStarter;
import com.calvoto.ahorro.touch.SwipeCallback;
import com.calvoto.db.FinanceDataManager;

import java.util.ArrayList;

/**
 * Manages the expense and income categories: listing, adding,
 * editing and reordering them.
 */
public class SettingCategory extends Activity implements DragStarter {
	// request codes to recognize targets
	static int REQUEST_ADD = 0, REQUEST_EDIT = 1;
	/**
	 * Kept distinct from 0 and 1 so that onActivityResult can return early on unlock results,
	 * before any add or edit handling.
	 */
	private static int REQUEST_UNLOCK = 2;
	
	// expense/income tabs
	Button expenseTab = null, incomeTab = null;
	private ImageButton addButton = null;
	Button orderButton = null;
	
	private FinanceDataManager categoryStore = null;
	
	/**
	 * Category type passed to the store; it starts as "expense".
	 */
	String currentType = "expense";
	private int lockState = -1;
	
	/**
	 * onPrepareOptionsMenu reads editMode to label the button. inTransition is raised while edit
	 * mode is being left, and back and home presses are ignored while it is set.
	 */
	boolean editMode = false;
	boolean inTransition = false;

	/**
	 * Set by any OK result for an add or edit; it decides whether finishing sets RESULT_OK.
	 */
	private boolean changed = false;
	
	// Category list and its drag support
	private RecyclerView recyclerView = null;
	/**
	 * Created once, in the first loadCategories call; onStartDrag depends on it.
	 */
	private android.support.v7.widget.helper.ItemTouchHelper touchHelper = null;
	private CategoryAdapter adapter = null;
	
	private View.OnClickListener tabClickListener = new CategoryTypeTabClickListener(this);
	
	/**
	 * Setup action bar: custom view, title, back-home etc.
	 */
	private void setupActionBar() {
		// Enable activity home navigate
        getActionBar().setDisplayHomeAsUpEnabled(true);
        
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowCustomEnabled(true);
        // ActionBar title
        String rawTitle = getResources().getString(R.string.setting_category);
        SpannableString title = new SpannableString(rawTitle);   
        title.setSpan(new StyledFontSpan(this, "msyh.ttf"), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getActionBar().setTitle(title);
	}

	/**
	 * Sets up the category list and loads the current category type.
	 */
	public void setupRecyclerView() {
        // handle custom category display
	    recyclerView = (RecyclerView)findViewById(R.id.mRecyclerView);
	    recyclerView.setHasFixedSize(true);
	    recyclerView.setLayoutManager(new LinearLayoutManager(this));

	    loadCategories(currentType);
	}
	
	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		// Hands the row to ItemTouchHelper. This works only after loadCategories has created
		// touchHelper.
		touchHelper.startDrag(viewHolder);
	}
	
	/**
	 * Load categories of the given type
	 * @param type
	 */
	public void loadCategories(String type) {
		// categoryStore must already exist; onCreate creates it before setupRecyclerView calls
		// this method.
		ArrayList categories = categoryStore.getCategories(type);
		
		// The first call builds the adapter and attaches the touch helper. Later calls only swap
		// in the new items and scroll to the top, so the helper is never attached twice.
		if (adapter == null) {
			adapter = new CategoryAdapter(this, this, categories, this);
			recyclerView.setAdapter(adapter);
		    SwipeCallback callback = new SwipeCallback(adapter);
		    touchHelper = new android.support.v7.widget.helper.ItemTouchHelper(callback);
		    touchHelper.attachToRecyclerView(recyclerView);
		}
		else {
			adapter.setItems(categories);
			recyclerView.smoothScrollToPosition(0);
		}
	}

	/**
	 * Double purpose of edit mode, enter/leave
	 */
	public void toggleEditMode() {
		if (!editMode) {
			editMode = true;
			
			// invalidateOptionsMenu makes onPrepareOptionsMenu relabel the button with the done
			// text.
			invalidateOptionsMenu();

			// Rebinds every row so the adapter can redraw it for the new mode; skipped when the
			// list is empty.
			if (recyclerView.getAdapter().getItemCount() > 0)
				recyclerView.getAdapter().notifyDataSetChanged();
		}
		else {
			inTransition = true;

			editMode = false;
			invalidateOptionsMenu();

			// The order is saved before the rows are rebound, using the adapter's list as dragging
			// left it.
			saveCategoryOrder();
			if (recyclerView.getAdapter().getItemCount() > 0)
				recyclerView.getAdapter().notifyDataSetChanged();
			
			inTransition = false;
		}
		
	}

	/**
	 * Save category order
	 */
	public void saveCategoryOrder() {
		// Reads the adapter's items list directly, so the saved order is the on-screen order,
		// including any drags.
		ArrayList items = (ArrayList) ((CategoryAdapter)recyclerView.getAdapter()).items; 
		categoryStore.updateCategoryOrder(currentType, items);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any returning child, the lock screen included, sets RESULT, so the following onResume
		// does not prompt again.
		lockState = SettingLock.STATE_RESULT;
		if (requestCode == REQUEST_UNLOCK)
			return;
		if (resultCode == Activity.RESULT_OK) {
			changed = true;

			loadCategories(currentType);
			if (requestCode == REQUEST_ADD) {
				// After an add, scrolls to the last row.
				recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
			}
			else if (requestCode == REQUEST_EDIT) {
				if (data != null) {
					// After an edit, scrolls to the "position" extra. The default of -1, used when
					// the extra is absent, skips the scroll.
					int position = data.getIntExtra("position", -1);
					if (position >= 0)
						recyclerView.smoothScrollToPosition(position);
				}
			}
		}
	}
	
	/**
	 * Leaves edit mode first; otherwise finishes,
	 * reporting changes to the caller
	 */
    @Override
    public void onBackPressed() {
    	// Ignored while inTransition is set. In edit mode, back only leaves edit mode, which saves
    	// the order. Otherwise the activity finishes with RESULT_OK if something changed, and with
    	// the Activity default RESULT_CANCELED if not.
    	if (!inTransition) {
			if (!editMode) {
		    	if (changed) // make parent to refresh
		    		setResult(RESULT_OK);
		    	finish();
			}
			else
				toggleEditMode();
    	}
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.setting_category);

	    SharedPreferences uprefs = getSharedPreferences("userInfo.pref", MODE_PRIVATE);
        String passcode = uprefs.getString("passcode", "");
        // A stored passcode turns on FLAG_SECURE; an empty or missing one clears it.
        if (passcode.length() == 0)
        	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        else // Disable for screenshots
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // IDLE rather than PAUSED, so the first onResume after creation does not prompt.
        lockState = SettingLock.STATE_IDLE;
        
        // Obtain the shared Tracker instance.
        AhorroApplication application = (AhorroApplication) getApplication();
        com.google.android.gms.analytics.Tracker mTracker = application.getTracker();
        mTracker.setScreenName("Ahorro/Setting/Category");
        mTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

		setupActionBar();
    	// Created before setupRecyclerView, which queries it, and closed in onDestroy.
    	categoryStore = new FinanceDataManager(this);
    	expenseTab = (Button)findViewById(R.id.tab_expense);
    	incomeTab = (Button)findViewById(R.id.tab_income);
    	addButton = (ImageButton)findViewById(R.id.category_add);
    	
    	expenseTab.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
    	incomeTab.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));    	
    	
    	expenseTab.setOnClickListener(tabClickListener);
    	incomeTab.setOnClickListener(tabClickListener);
    	addButton.setOnClickListener(new CategoryAddClickListener(this));
    	
    	setupRecyclerView();
	}
    
    /**
     * Sets up the custom order button
     * @param menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // load menu buttons
        getMenuInflater().inflate(R.menu.menu_custom_button, menu);
        MenuItem orderItem = menu.findItem(R.id.custom_button); 

        orderItem.setActionView(R.layout.action_button);
        orderItem.expandActionView();
        orderButton = (Button) orderItem.getActionView().findViewById(R.id.action_button);
        TextView orderText = (TextView) orderItem.getActionView().findViewById(R.id.action_text);

        String buttonText = getResources().getString(R.string.action_order);
        
        orderButton.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
        orderText.setTypeface(TypefaceCache.loadTypeface(this, "msyh.ttf"));
        
        // Both the text view and the button show the order label; onPrepareOptionsMenu switches
        // them to the done label in edit mode.
        orderText.setText(buttonText);
        orderButton.setText(buttonText);

    	orderButton.setOnClickListener(new CategoryRefreshClickListener(this));

        final View parent = (View)orderButton.getParent();
        // Posting defers the runnable until after layout, when the parent has its size.
        parent.post(new CategoryTouchDelegateRunnable(this, parent));
        return true;
    }

    @Override
    public void onDestroy() {
    	// Closed only if onCreate got far enough to create it.
    	if (categoryStore != null)
    		categoryStore.close();
    	categoryStore = null;
    	adapter = null;
    	recyclerView = null;
    	expenseTab = null;
    	incomeTab = null;
    	addButton = null;
    	orderButton = null;
    	super.onDestroy();
    }
    
	/**
	 * Handles button click on action bar
	 * @param item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:     	
	        	// Same steps as onBackPressed, applied to the Up button.
	        	if (!inTransition) {
		        	// In edit mode, exit by back button
					if (!editMode) {
				    	if (changed) // make parent to refresh
				    		setResult(RESULT_OK);
		        		finish();
					}
					else
						toggleEditMode();
	        	}
	            return true;

	        case R.id.action_add:
	            return true;
	    }
	
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
    	// Leaving edit mode here saves the order before the activity can be stopped.
    	if (editMode)
    		toggleEditMode();
    	lockState = SettingLock.STATE_PAUSED;
	}

	/**
	 * Update action bar order/done button depending on edit mode
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem orderItem = menu.findItem(R.id.custom_button);
		// Looks the action view up again instead of using the orderButton field.
		Button orderButton = (Button) orderItem.getActionView().findViewById(R.id.action_button);
        TextView orderText = (TextView) orderItem.getActionView().findViewById(R.id.action_text);

        String orderDefText = getResources().getString(R.string.action_order);
        String orderDoneText = getResources().getString(R.string.action_done);
		String buttonText = orderDefText;
        
		if (editMode)
			buttonText = orderDoneText;
		orderText.setText(buttonText);
        orderButton.setText(buttonText);

		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Handle passcode
	 */
	@Override
	public void onResume() {
		super.onResume();
	    // Prompts only when a pause came before this resume and a passcode is stored. SettingLock
	    // is started with "UnlockScreen" under REQUEST_UNLOCK.
	    if (lockState == SettingLock.STATE_PAUSED) {
	        SharedPreferences uprefs = getSharedPreferences("userInfo.pref", MODE_PRIVATE);
	        String passcode = uprefs.getString("passcode", "");
	        if (passcode.length() > 0) {
	        	lockState = SettingLock.STATE_RESULT;
	            Intent intent = new Intent(SettingCategory.this, SettingLock.class);
	            intent.putExtra("UnlockScreen", true);
	            startActivityForResult(intent, REQUEST_UNLOCK);
	        }        
	    }
	    // Set on every path, so another prompt needs another onPause first.
	    lockState = SettingLock.STATE_RESULT;
	}

}
