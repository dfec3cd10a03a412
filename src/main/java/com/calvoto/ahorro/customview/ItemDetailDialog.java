/*
 * Dialog listing one category's records. The constructor reads the user's currency from shared
 * preferences into a formatter, finds the category icon and title by resource name, and builds the
 * views. It then wires the list adapter plus item-click, scroll, background-click and cancel
 * listeners, each handed this dialog. Those helpers reach back into the package-visible fields
 * such as selectedIcon and the description views. clearDescription hides the description panel
 * whenever an icon is selected.
 */
package com.calvoto.ahorro.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvoto.ahorro.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;

public class ItemDetailDialog extends Dialog
{
	DetailListAdapter adapter = null;
	/**
	 * Records passed in by the caller, stored as given; an untyped list.
	 */
	ArrayList items = null;
	/**
	 * Non-null only while an item's icon is shown as pressed; clearDescription uses it as the sign
	 * that a description is open.
	 */
	ImageView selectedIcon = null;
	NumberFormat currencyFormat;
	private ListView dataList;
	ImageButton cancelButton;
	ViewGroup descriptionContainer;
	TextView descriptionView;
	/**
	 * Field initializers run after super(context), so these listeners already get a usable dialog
	 * reference.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new DetailItemClickListener(this);
	
	private android.view.View.OnClickListener backgroundClickListener = new InfoCloseListener(this);
	        
	public ItemDetailDialog(Context context, ArrayList data, String categoryCode, String categoryImgName)
	{
		super(context);
		// Touches outside the dialog do not dismiss it; the cancel button is the way out.
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		currencyFormat = NumberFormat.getCurrencyInstance();
		SharedPreferences userInfo = context.getSharedPreferences("userInfo.pref",Context.MODE_PRIVATE);
		// Falls back to the TWD currency code when no currencyCode preference is stored; an
		// unknown code makes Currency.getInstance throw.
		currencyFormat.setCurrency(Currency.getInstance(userInfo.getString("currencyCode", "TWD")));
		currencyFormat.setMaximumFractionDigits(2);
		// Amounts show at most two decimals and none when whole, e.g. 12 stays "12" and 12.5 keeps
		// one decimal.
		currencyFormat.setMinimumFractionDigits(0);
		this.items = data;
		// getIdentifier returns 0 when no resource has that name, for both the icon and the title
		// lookups.
		int imgId = context.getResources().getIdentifier("icon_g_" + categoryImgName, "drawable", context.getPackageName());
		int titleId = context.getResources().getIdentifier(categoryCode, "string", context.getPackageName());
		// The content view must be set before any findViewById call, or those lookups find
		// nothing.
		setContentView(R.layout.dialog_detaillist);
		ImageView categoryImg = (ImageView) findViewById(R.id.category_img);
		TextView categoryText = (TextView) findViewById(R.id.category_name);
		dataList = (ListView) findViewById(R.id.data_list);
		cancelButton = (ImageButton) findViewById(R.id.dialog_cancel);
		descriptionContainer = (ViewGroup) findViewById(R.id.dialog_description);
		descriptionView = (TextView) findViewById(R.id.record_description);
		final ViewGroup background = (ViewGroup) findViewById(R.id.dialog_background);
		background.setOnClickListener(backgroundClickListener);
		
		//customize the category text field
		categoryText.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
		descriptionView.setTypeface(TypefaceCache.loadTypeface(context, "msyh.ttf"));
		descriptionView.setMovementMethod(new ScrollingMovementMethod());
		
		categoryImg.setImageResource(imgId);
		// A categoryCode with no matching string resource is shown as the raw code itself.
		if(titleId != 0)
		{
			categoryText.setText(context.getResources().getString(titleId));
		}
		else categoryText.setText(categoryCode);		
		
		adapter = new DetailListAdapter(this, context);
		dataList.setAdapter(adapter);
		dataList.setOnItemClickListener(itemClickListener);
		
		dataList.setOnScrollListener(new DialogScrollListener(this));
		
		cancelButton.setOnClickListener(new DialogCancelListener(this));
	}
	
	/**
	 * Resets the description text and scroll, hides its container and unpresses the selected icon;
	 * does nothing when no icon is selected.
	 */
	public void clearDescription()
	{
		if(selectedIcon != null)
		{
			descriptionView.setText("");
			descriptionView.scrollTo(0, 0);
			descriptionContainer.setVisibility(View.GONE);
			selectedIcon.setPressed(false);
		}
	}
}
