/*
 * Activity with a four-digit keypad for setting, confirming, removing or checking the passcode
 * stored under passcode in userInfo.pref. onCreate picks the mode: the UnlockScreen extra gives
 * MODE_UNLOCK_SCREEN, a stored passcode gives MODE_UNLOCK, and otherwise MODE_SET. addDigit and
 * deleteDigit change the entered digits and redraw the boxes, and a fourth digit is judged by
 * mode. The STATE_ constants are also shared by other setting screens to track pause and resume.
 */
package com.calvoto.ahorro.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvoto.ahorro.AhorroApplication;
import com.calvoto.ahorro.R;
import com.calvoto.ahorro.customview.StyledFontSpan;
import com.calvoto.ahorro.customview.TypefaceCache;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingLock extends Activity {
    public static int MODE_SET = 0;
    public static int MODE_CONFIRM = 1;
    public static int MODE_UNLOCK = 2;
    public static int MODE_UNLOCK_SCREEN = 3;
    public static int STATE_IDLE = 0;
    public static int STATE_RESULT = 1;
    public static int STATE_PAUSED = 2;

    private ImageView lockIcon = null;
    private ViewGroup boxGroup = null;
    TextView hintView = null;
    /**
     * Loaded from prefs in onCreate and compared with the entry in confirm and unlock modes;
     * cleared when a confirmation fails.
     */
    String originalPasscode = "";
    /**
     * Digits typed so far, between 0 and 4 characters.
     */
    String enteredPasscode = "";
    int mode = MODE_SET;
    /**
     * Lifecycle flag using the STATE_ constants; -1 until onCreate.
     */
    private int state = -1;

    SharedPreferences prefs;

    private View.OnClickListener keyClickListener = new LockKeyClickListener(this);

    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);

        SpannableString title = new SpannableString(getResources().getString(
                R.string.setting_passcode));
        title.setSpan(new StyledFontSpan(this, "msyh.ttf"), 0,
                title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getActionBar().setTitle(title);
    }

    /**
     * Removes the last digit; an empty entry is left as it is.
     */
    public void deleteDigit() {
        if (enteredPasscode.length() > 0) {
            enteredPasscode = enteredPasscode.substring(0,
                    enteredPasscode.length() - 1);
            updateBoxes();
        }
    }

    /**
     * Input is ignored once four digits are in.
     */
    public void addDigit(String text) {
        if (enteredPasscode.length() < 4) {
            enteredPasscode = enteredPasscode + text;
            updateBoxes();
            if (enteredPasscode.length() == 4) {
                if (mode == MODE_SET) {
                    // In MODE_SET the fourth digit schedules LockResetRunnable 200 ms later, so
                    // the four filled boxes stay visible until it runs.
                    hintView.postDelayed(new LockResetRunnable(this), 200);
                } else if (mode == MODE_CONFIRM) {
                    // commit writes the passcode synchronously before RESULT_OK is set and the
                    // screen closes.
                    if (originalPasscode.equals(enteredPasscode)) {
                        prefs.edit().putString("passcode", originalPasscode)
                                .commit();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // A mismatch clears both entries and returns to MODE_SET with an error
                        // hint, so the passcode must be chosen again.
                        originalPasscode = "";
                        enteredPasscode = "";
                        hintView.setText(getResources().getString(
                                R.string.passcode_error_hint1));
                        hintView.setTextColor(Color.parseColor("#ee615a"));
                        updateBoxes();
                        mode = MODE_SET;
                    }
                } else if (mode == MODE_UNLOCK || mode == MODE_UNLOCK_SCREEN) {
                    // On a match, the unlock screen simply closes, while the settings unlock
                    // stores an empty passcode, which turns the lock off; a miss clears only the
                    // entry and shows the second error hint.
                    if (originalPasscode.equals(enteredPasscode)) {
                        if (this.getIntent().getBooleanExtra("UnlockScreen",
                                false)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            prefs.edit().putString("passcode", "").commit();
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else {
                        enteredPasscode = "";
                        hintView.setText(getResources().getString(
                                R.string.passcode_error_hint2));
                        hintView.setTextColor(Color.parseColor("#ee615a"));
                        updateBoxes();
                    }
                }
            }
        }
    }

    /**
     * Every child of boxGroup must be an ImageView tagged with its index as a string; boxes whose
     * index is below the entry length show as filled, so two digits fill tags 0 and 1.
     */
    public void updateBoxes() {
        ImageView box;
        for (int j = 0; j < boxGroup.getChildCount(); j++) {
            box = (ImageView) boxGroup.getChildAt(j);
            if (Integer.valueOf((String) box.getTag()) < enteredPasscode
                    .length()) {
                box.setImageResource(R.drawable.setting_password_box_press);
            } else {
                box.setImageResource(R.drawable.setting_password_box_normal);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        state = STATE_RESULT;
    }

    @Override
    public void onBackPressed() {
        // As the unlock screen, back sends the whole task to the background rather than returning
        // to the screen beneath.
        if (this.getIntent().getBooleanExtra("UnlockScreen", false)) {
            this.moveTaskToBack(true);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_lock);
        // Keep the screen content secure while a passcode is set
        SharedPreferences prefs = getSharedPreferences("userInfo.pref",
                Activity.MODE_PRIVATE);
        String passcode = prefs.getString("passcode", "");
        if (passcode.length() == 0)
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        else
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        state = STATE_IDLE;
        setupActionBar();
        this.prefs = getSharedPreferences("userInfo.pref", Activity.MODE_PRIVATE);
        this.originalPasscode = this.prefs.getString("passcode", "");
        lockIcon = (ImageView) findViewById(R.id.lock_icon);
        boxGroup = (ViewGroup) findViewById(R.id.box_group);
        hintView = (TextView) findViewById(R.id.input_hint);
    	Tracker tracker = ((AhorroApplication) this.getApplication()).getTracker();
        // The UnlockScreen extra wins over a stored passcode when choosing the mode.
        if (this.getIntent().getBooleanExtra("UnlockScreen", false)) {
            tracker.setScreenName("Ahorro/AppUnlock"); 
            lockIcon.setImageResource(R.drawable.setting_icon_unlock);
            mode = MODE_UNLOCK_SCREEN;
        } else if (this.originalPasscode.length() > 0) {
            tracker.setScreenName("Ahorro/Setting/Unlock"); 
            LinearLayout lockBackground = (LinearLayout)findViewById(R.id.lock_background);
            lockBackground.setBackgroundResource(R.color.income_background);
            mode = MODE_UNLOCK;
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }else{
            tracker.setScreenName("Ahorro/Setting/Lock"); 
        }
        tracker.send(new HitBuilders.ScreenViewBuilder().build()); 

        hintView.setTypeface(TypefaceCache.loadTypeface(this,
                "msyh.ttf"));
        ViewGroup viewGroupRow1 = (ViewGroup) findViewById(R.id.key_row1);
        ViewGroup viewGroupRow2 = (ViewGroup) findViewById(R.id.key_row2);
        ViewGroup viewGroupRow3 = (ViewGroup) findViewById(R.id.key_row3);
        // Rows 1 to 3 each hold three digit buttons; key_0 and the key_x image button are wired
        // separately, all to the same listener.
        for (int i = 0; i < 3; i++) {
            ((Button) viewGroupRow1.getChildAt(i)).setTypeface(TypefaceCache
                    .loadTypeface(this, "msyh.ttf"));
            ((Button) viewGroupRow2.getChildAt(i)).setTypeface(TypefaceCache
                    .loadTypeface(this, "msyh.ttf"));
            ((Button) viewGroupRow3.getChildAt(i)).setTypeface(TypefaceCache
                    .loadTypeface(this, "msyh.ttf"));
            ((Button) viewGroupRow1.getChildAt(i))
                    .setOnClickListener(keyClickListener);
            ((Button) viewGroupRow2.getChildAt(i))
                    .setOnClickListener(keyClickListener);
            ((Button) viewGroupRow3.getChildAt(i))
                    .setOnClickListener(keyClickListener);
        }
        ((Button) findViewById(R.id.key_0)).setTypeface(TypefaceCache
                .loadTypeface(this, "msyh.ttf"));
        ((Button) findViewById(R.id.key_0)).setOnClickListener(keyClickListener);
        ((ImageButton) findViewById(R.id.key_x))
                .setOnClickListener(keyClickListener);
    }

    /**
     * Inflates and then clears the menu, leaving no action items beside the title and up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_custom_button, menu);
        menu.clear();
        return true;
    }

    @Override
    public void onDestroy() {
        prefs = null;
        lockIcon = null;
        boxGroup = null;
        hintView = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up follows the same rule as back.
            if (this.getIntent().getBooleanExtra("UnlockScreen", false)) {
                this.moveTaskToBack(true);
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            break;
        default:
            value = super.onOptionsItemSelected(item);
        }

        return value;
    }

    @Override
    public void onPause() {
        super.onPause();
        state = STATE_PAUSED;
    }

    /**
     * Only MODE_UNLOCK stacks a new SettingLock with UnlockScreen after a pause; in MODE_SET or
     * MODE_UNLOCK_SCREEN no further lock screen is started here.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (state == STATE_PAUSED) {
            if (mode == MODE_UNLOCK) {
                SharedPreferences prefs = getSharedPreferences(
                        "userInfo.pref", Activity.MODE_PRIVATE);
                String passcode = prefs
                        .getString("passcode", "");
                if (passcode.length() > 0) {
                    state = STATE_RESULT;
                    Intent intent = new Intent(this, SettingLock.class);
                    intent.putExtra("UnlockScreen", true);
                    startActivityForResult(intent, 1);
                }
            }
        }
        state = STATE_RESULT;
    }
}
