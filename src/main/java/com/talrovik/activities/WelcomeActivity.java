/*
 * Acts as a full-screen splash screen. It restores the login state saved by RegisterActivity from
 * SharedPreferences into UserData and starts an update check. After 1.5 seconds it opens
 * MainActivity if logged in, otherwise LoginActivity, and closes itself.
 */
package com.talrovik.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.talrovik.model.UserData;

import hk.zalvotia.framework.FrameworkActivity;
import hk.zalvotia.framework.updater.FrameworkUpdater;

import org.json.JSONArray;
import org.json.JSONException;

public class WelcomeActivity extends FrameworkActivity {

	@Override
	protected void onFrameworkCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);

		// 讀取Shareprefernce
		SharedPreferences sp = getSharedPreference();
		// Defaults to false when the key is absent, as after a fresh install or after logout
		// cleared the preferences.
		UserData.is_login = sp.getBoolean("is_login", false);
		if(UserData.is_login) {
			UserData.user_company = sp.getString("company", null);
			UserData.user_name = sp.getString("name", null);
			String json = sp.getString("contact", null);
			try {
				// A parse failure is only logged, leaving UserData.contact as it was.
				UserData.contact = new JSONArray(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
		// 检查更新
		new FrameworkUpdater(MainActivity.class).update();

		// 停1.5秒
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// 如果已經登入，答控制到首頁
				if(UserData.is_login) {
					startActivity(MainActivity.class);
				} else {
					// 跳到登入
					startActivity(LoginActivity.class);
				}
				// Finishing stops the back button from returning to the splash screen.
				finish();
			}
		}, 1500);
	}

}
