package com.calvoto.ahorro.summary;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calvoto.ahorro.AhorroApplication;
import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.SelectionDialog;
import com.calvoto.ahorro.customview.StyledFontSpan;
import com.calvoto.ahorro.customview.TypefaceCache;
import com.calvoto.ahorro.setting.SettingLock;
import com.calvoto.db.FinanceDataManager;
import com.google.android.gms.analytics.Tracker;

/**
 * Summary screen with three pages: 0 expense and 1 income (SummaryFragment), 2 budget
 * (BudgetFragment). Arrows and swipes move between them, and the account button filters pages 0
 * and 1.
 */
public class SummaryActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	private ActionBar actionBar = null;
	ViewPager pager = null;
	private ViewGroup actionViewGroup = null;
	Button accountButton = null;
	private ImageButton leftArrow = null, rightArrow = null;
	private SummaryPagerAdapter pagerAdapter = null;
	private SharedPreferences prefs;
	private String[] accountNames = null;
	String selectedAccount = null;
	/**
	 * Page 0 is shown on create; onPageSelected updates this only after it has used the old value.
	 */
	int currentPage = 0;
	/**
	 * Offset by one from accountNames: 0 means all accounts, n means accountNames[n - 1], matching
	 * the dialog list where item 0 is "all".
	 */
	int accountIndex = 0;
	/**
	 * Set when a page is selected and consumed once the pager settles, so analytics and chart
	 * animation fire once per move, not during the swipe.
	 */
	private boolean pendingTrack = false;
	// No lock state until onCreate
	private int lockState = -1;
	
	private View.OnClickListener accountButtonListener = new ActionClickListener(this);

	private View.OnClickListener arrowListener = new ArrowClickListener(this);

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	private void setupActionBar() {
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);

		ColorDrawable colorDrawable = new ColorDrawable(getResources()
				.getColor(R.color.actionbar_background_summary));
		actionBar.setBackgroundDrawable(colorDrawable);

		SpannableString title = new SpannableString(getResources().getString(
				R.string.title_summary));
		title.setSpan(new StyledFontSpan(this, "msyh.ttf"), 0, title.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary);
		
		SharedPreferences userInfos = getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE);
		String code = userInfos.getString("passcode", "");
		// With a passcode set, FLAG_SECURE keeps the window out of screenshots and the recent-apps
		// preview; without one the flag is cleared.
		if (code.length()==0) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);	
		}
		lockState = SettingLock.STATE_IDLE;

		actionBar = getActionBar();
		prefs = getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE);

		pager = (ViewPager) findViewById(R.id.summary_pager);

		leftArrow = (ImageButton) findViewById(R.id.arrow_left);
		rightArrow = (ImageButton) findViewById(R.id.arrow_right);
		
		setupActionBar();

		// Load in the account names
		FinanceDataManager dataHelper = new FinanceDataManager(this);
		accountNames = dataHelper.getAccountNames();
		dataHelper.close();

		if (accountNames != null) {
			// The stored default index is zero-based over accountNames, so add one to skip the
			// "all" slot; e.g. stored 0 selects accountNames[0] with accountIndex 1.
			accountIndex = prefs.getInt("defaultAccountIndex", 0) + 1;
			selectedAccount = accountNames[accountIndex - 1];
		}

		pagerAdapter = new SummaryPagerAdapter(this, getFragmentManager());
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(currentPage);
		leftArrow.setOnClickListener(arrowListener);
		rightArrow.setOnClickListener(arrowListener);

		// Send the initial screen view to Google Analytics
		Tracker tracker = ((AhorroApplication) getApplication())
				.getTracker();
		tracker.setScreenName("Ahorro/Summary/Expense");
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		lockState = SettingLock.STATE_RESULT;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_custom_button, menu);
		// The account switch is shown only with more than one account; otherwise the menu is
		// emptied so no dead button appears.
		if (accountNames != null) {
			if (accountNames.length > 1) {
				MenuItem menuItem = menu.findItem(R.id.custom_button);
				menuItem.setActionView(R.layout.action_button);
				menuItem.expandActionView();
				actionViewGroup = (ViewGroup) menuItem.getActionView()
						.findViewById(R.id.action_view);
				accountButton = (Button) menuItem.getActionView().findViewById(
						R.id.action_button);
				TextView accountText = (TextView) menuItem.getActionView()
						.findViewById(R.id.action_text);
				String accountStr = getResources().getString(
						R.string.action_account_switch);
				accountButton.setTypeface(TypefaceCache.loadTypeface(this,
						"msyh.ttf"));
				accountText.setTypeface(TypefaceCache.loadTypeface(this,
						"msyh.ttf"));
				accountText.setText(accountStr);
				accountButton.setText(accountStr);
				accountButton.setOnClickListener(accountButtonListener);
				View parent = (View) accountButton.getParent();
				// Posted rather than run now, so the touch area is set later on the UI thread
				// instead of during menu creation.
				parent.post(new TouchDelegateSetter(this, parent));
			} else {
				// No need to show the account button
				menu.clear();
			}
		} else {
			menu.clear();
		}
		return true;
	}

	@Override
	public void onDestroy() {
		prefs = null;
		if (pagerAdapter != null) {
			pagerAdapter.clearFragments();
		}
		pagerAdapter = null;
		if (pager != null) {
			pager.setAdapter(null);
		}
		pager = null;
		actionBar = null;
		actionViewGroup = null;
		accountButton = null;
		leftArrow = null;
		rightArrow = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle your other action bar items...
		switch (item.getItemId()) {
		// The action view handles its own clicks; consume the item so nothing else reacts.
		case R.id.custom_button:
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Runs only when the pager goes idle after a page change, so the new page starts its
			// chart or pig animation once it is fully on screen.
			if (pendingTrack) {
				// Send overview screen view to Analytics
				Tracker tracker = ((AhorroApplication) getApplication())
						.getTracker();
				if (currentPage == 0) {
					((SummaryFragment) pagerAdapter
							.getCachedFragment(currentPage)).showPieChart();
					tracker.setScreenName("Ahorro/Summary/Expense");
				} else if (currentPage == 1) {
					((SummaryFragment) pagerAdapter
							.getCachedFragment(currentPage)).showPieChart();
					tracker.setScreenName("Ahorro/Summary/Income");
				} else if (currentPage == 2) {
					((BudgetFragment) pagerAdapter
							.getCachedFragment(currentPage)).startAnimation();
					tracker.setScreenName("Ahorro/Summary/Budget");
				}
				pendingTrack = false;

				// Send a screen view to analytics
				tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
			}

			// Arrows work only while idle, so taps during a swipe cannot queue a second move.
			leftArrow.setEnabled(true);
			rightArrow.setEnabled(true);
		} else {
			leftArrow.setEnabled(false);
			rightArrow.setEnabled(false);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Called at the end of the movement
		// Need to call the repaint of the chart
		// At the same time, add the log of this fragment
		if (currentPage < 2) {
			// currentPage still holds the page being left, so this stops that page's animation
			// before the new position is stored.
			SummaryFragment fragment = (SummaryFragment) pagerAdapter
					.getCachedFragment(currentPage);
			fragment.hidePieChart();
		} else {
			BudgetFragment fragment = (BudgetFragment) pagerAdapter
					.getCachedFragment(currentPage);
			fragment.stopAnimation(true);
		}

		// The account filter does not apply to the budget page, so the button is hidden on page 2.
		if (position < 2 && actionViewGroup != null) {
			actionViewGroup.setVisibility(View.VISIBLE);
		} else {
			if (actionViewGroup != null) {
				actionViewGroup.setVisibility(View.GONE);
			}
		}
		if (position > 0) {
			leftArrow.setVisibility(View.VISIBLE);
		} else {
			leftArrow.setVisibility(View.GONE);
		}
		if (position < 2) {
			rightArrow.setVisibility(View.VISIBLE);
		} else {
			rightArrow.setVisibility(View.GONE);
		}
		currentPage = position;
		pendingTrack = true;
	}

	public void selectAccount(int position) {
		accountIndex = position;
		if (accountIndex > 0) {
			// Only pages 0 and 1 depend on the account. Only the visible page gets true, and pages
			// not yet cached are skipped.
			for (int i = 0; i < 2; i++) {
				SummaryFragment fragment = ((SummaryFragment) pagerAdapter
						.getCachedFragment(i));
				if (fragment != null) {
					if (currentPage == i) {
						fragment.reloadForAccount(accountNames[position - 1],
								true);
					} else {
						fragment.reloadForAccount(accountNames[position - 1],
								false);
					}
				}
			}
		} else {
			for (int i = 0; i < 2; i++) {
				SummaryFragment fragment = ((SummaryFragment) pagerAdapter
						.getCachedFragment(i));
				if (fragment != null) {
					if (currentPage == i) {
						fragment.reloadForAccount(null, true);
					} else {
						fragment.reloadForAccount(null, false);
					}
				}
			}
		}

	}
	
	public void showAccountDialog() {
		// Item 0 is "all accounts", so the names shift up by one and accountIndex can be passed as
		// the preselected item.
		String[] accountArray = new String[accountNames.length + 1];
		accountArray[0] = getResources().getString(R.string.account_all);
		for (int i = 1; i < accountArray.length; i++) {
			accountArray[i] = accountNames[i - 1];
		}

		SelectionDialog dialog = new SelectionDialog(this, getResources()
				.getString(R.string.accountSwitchTitle), accountArray,
				accountIndex, 0);
		dialog.setCancelable(true);
		dialog.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Transparent window background
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.show();
		// The listener is attached after show(); a selection ends in selectAccount.
		dialog.setSelectionListener(new PositionChangeListener(this));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		lockState = SettingLock.STATE_PAUSED;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Only a real pause asks for the passcode; the RESULT set after the lock screen returns
		// skips this.
		if (lockState == SettingLock.STATE_PAUSED) {
			SharedPreferences userInfos = getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE);
			String code = userInfos.getString("passcode", "");
			boolean isUserExisted = true;
			if (code.length()==0) {isUserExisted=false;}
			if (isUserExisted) {
				lockState = SettingLock.STATE_RESULT;
				Intent intentLock = new Intent(this, SettingLock.class);
				intentLock.putExtra("UnlockScreen", true);
				startActivityForResult(intentLock, 1);	
			}
		}
		// Always reset, so a resume that did not show the lock screen cannot ask again until the
		// next pause.
		lockState = SettingLock.STATE_RESULT;
	}

}
