package com.calvoto.ahorro;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

class IntroFinishClickListener implements View.OnClickListener {
	final Introduction introduction;

	IntroFinishClickListener(Introduction introduction) {
		this.introduction = introduction;
	}

	@Override
	public void onClick(View v) {
		SharedPreferences userSettings = introduction.getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before the
		// activity finishes.
		userSettings.edit().putBoolean("isFirstLaunch", false).commit();
		introduction.finish();
	}
}
