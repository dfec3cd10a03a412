package com.calvoto.ahorro;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * First-launch walkthrough. Pages come from the intro_image names, looked up as drawables. The
 * last page wraps its image with a hidden go button centred on top.
 */
public class Introduction extends Activity {
	ViewPager pager = null;
	ViewGroup pageControl = null;
	ImageButton goButton = null;
	List pages = new ArrayList();
	/**
	 * Replaced by the length of intro_image in setupPages.
	 */
	int pageCount = 7;
	
	public void setupPages() {
		String[] pageName = getResources().getStringArray(R.array.intro_image);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		pageCount = pageName.length;
		for(int i = 0; i < pageCount; i++) {
			ImageView page = new ImageView(this);
			page.setImageResource(
					getResources().getIdentifier(pageName[i], "drawable", getPackageName()));
			page.setLayoutParams(params);
			page.setAdjustViewBounds(true);
			page.setScaleType(ImageView.ScaleType.FIT_XY);

			// Only the last page gets the go button, so goButton must exist after the loop.
			if (i < pageCount - 1) {
				pages.add(page);
			} else {
				RelativeLayout layout = new RelativeLayout(this);
				layout.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.MATCH_PARENT));
				layout.setLayoutTransition(new LayoutTransition());
				goButton = new ImageButton(this);
				goButton.setBackgroundResource(R.drawable.introduction_go);
				RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				goButton.setLayoutParams(relativeParams);
				goButton.setVisibility(View.GONE);
				layout.addView(page);
				layout.addView(goButton);
				pages.add(layout);
			}
			
			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.pagecontrol_dot);
			dot.setAdjustViewBounds(true);
			LinearLayout.LayoutParams paramsDot = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			float density = getResources().getDisplayMetrics().density;
			// The margin is 5 dp on each side, for example 10 px at density 2.0.
			int margin = (int)(5  * density);
			paramsDot.setMargins(margin, 0, margin, 0);
			dot.setLayoutParams(paramsDot);
			pageControl.addView(dot);
		}
		// The pressed dot marks the current page. This needs intro_image to hold at least one
		// name.
		pageControl.getChildAt(0).setPressed(true);
		IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(this);
		pager.setAdapter(pagerAdapter);
		
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(new IntroPageChangeListener(this));
		goButton.setOnClickListener(new IntroFinishClickListener(this));
	}
	
	@Override
    public void onStart() {
		super.onStart();
        
		pageControl.getChildAt(pager.getCurrentItem()).setPressed(true);
    }
    
    @Override
    public void onBackPressed() {
    	// Back sends the task to the background instead of closing the walkthrough.
    	moveTaskToBack(true);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_introduction);
		pager = (ViewPager) findViewById(R.id.intro_pager);
		pageControl = (ViewGroup) findViewById(R.id.page_control);
		
		setupPages();		
	}

	@Override
    public void onDestroy() {
		pages.clear();
		
		pager = null;
		goButton = null;
		pageControl = null;

    	super.onDestroy();
	}
}
