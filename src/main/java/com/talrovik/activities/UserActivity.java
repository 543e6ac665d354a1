/*
 * Shows the logged-in user's name and a company name, and offers logout, the contact screen and
 * back. Logout clears the stored preferences and most UserData fields, then opens LoginActivity.
 */
package com.talrovik.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrovik.model.UserData;

import hk.zalvotia.framework.FrameworkActivity;

import org.json.JSONException;

public class UserActivity extends FrameworkActivity {

	@Override
	protected void onFrameworkCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_user);
		
		// 用戶名
		TextView txt_name = (TextView)findView(R.id.txt_name);
		txt_name.setText(UserData.user_name);

		// 公司名
		TextView txt_company = (TextView)findView(R.id.txt_company);
		try {
			// Guards against a missing or empty array; the company shown comes from the first
			// contact's "Company" field, not from UserData.user_company.
			if(UserData.contact != null && UserData.contact.length() > 0) {
				txt_company.setText(UserData.contact.getJSONObject(0).getString("Company"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 登出
		findView(R.id.btn_logout,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing removes is_login, so WelcomeActivity routes to the login screen on the
				// next launch.
				SharedPreferences sp = getSharedPreference();
				SharedPreferences.Editor editor = sp.edit();
				editor.clear();
				editor.commit();
				UserData.contact = null;
				UserData.is_login = false;
				UserData.user_company = null;
				startActivity(LoginActivity.class);
			}
		});

		// 联系人
		findView(R.id.btn_contact,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(ContactActivity.class);
			}
		});

		// 返回
		findView(R.id.btn_back,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
