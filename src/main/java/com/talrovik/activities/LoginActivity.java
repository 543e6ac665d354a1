/*
 * Signs a user in with name and password, pre-filling the name from UserData.user_name. A
 * successful reply sets the login flag, user name, contact array and company in UserData, mirrors
 * them into shared preferences and opens MainActivity. A failed reply or unreadable JSON clears
 * the stored preferences and resets those UserData fields. A double back press within 1.5 seconds
 * closes the application.
 */
package com.talrovik.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.talrovik.model.UserData;

import hk.zalvotia.framework.FrameworkActivity;
import hk.zalvotia.framework.task.JsonTask;
import hk.zalvotia.framework.ui.MaskText;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FrameworkActivity {

	private JsonTask task;
	private EditText txt_username;
	private EditText txt_password;

	@Override
	protected void onFrameworkCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		
		txt_username = (EditText) findView(R.id.txt_username);
		txt_password = (EditText) findView(R.id.txt_password);
		
		txt_username.setText(UserData.user_name);
		
		findView(R.id.btn_login, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				final String name = txt_username.getText().toString();
				final String pwd = txt_password.getText().toString();
				// Blank name or password is rejected before any request; no trim is applied, so
				// spaces count as input.
				if (name.equals("") || pwd.equals("")){
					clearInput();
					MaskText.show(R.string.error_username_password);
					return;
				}
				if (task != null){
					task.cancel();
				}
				task = new JsonTask(){

					@Override
					protected void onPostExecute(JSONObject json) {
						
						try {
							if (json != null && json.getBoolean("success")){
								UserData.is_login = true;
								UserData.user_name = name;
								UserData.contact = json.getJSONArray("result");
								UserData.user_company = json.getString("company");
								
								SharedPreferences preference = getSharedPreference();
								SharedPreferences.Editor editor = preference.edit();
								editor.putString("name", name);
								editor.putBoolean("is_login", UserData.is_login);
								// The contact array is stored as its JSON text under "contact",
								// the same key AddContactActivity rewrites after adding a contact.
								editor.putString("contact", UserData.contact.toString());
								editor.putString("company", UserData.user_company);
								editor.commit();
								
								startActivity(MainActivity.class);
							}else{
								// editor.clear removes every key in these preferences, not just
								// the login fields, and the text fields are emptied so the user
								// retypes both values.
								SharedPreferences preference = getSharedPreference();
								SharedPreferences.Editor editor = preference.edit();
								editor.clear();
								editor.commit();
								UserData.contact = null;
								UserData.is_login = false;
								UserData.user_company = null;
								UserData.user_name = null;
								clearInput();
								MaskText.show(R.string.error_login);
							}
						} catch (JSONException e) {
							SharedPreferences preference = getSharedPreference();
							SharedPreferences.Editor editor = preference.edit();
							editor.clear();
							editor.commit();
							UserData.contact = null;
							UserData.is_login = false;
							UserData.user_company = null;
							UserData.user_name = null;
							e.printStackTrace();
						}
					}
					
				};
				
				task.execute("http://www.store.example/api/app/login?key=YOUR_API_KEY&userName={0}&userpassword={1}&json=true",name,pwd);
			}
			
		});
		
		findView(R.id.btn_register, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(RegisterActivity.class);
			}
			
		});
		
		findView(R.id.btn_skip, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(MainActivity.class);
			}
			
		});

	}
	
	private void clearInput(){
		txt_username.setText("");
		txt_password.setText("");
		
		txt_username.requestFocus();
	}
	
	@Override
	protected void onResult(int requestCode, int resultCode, Intent data){
		// Result code 1 carries a "name" extra that replaces the user-name text.
		if (resultCode == 1){
			txt_username.setText(data.getStringExtra("name"));
		}
	}
	
	/**
	 * Set at construction, so a back press within 1.5 seconds of the screen being created already
	 * closes the application.
	 */
	private long old_time = System.currentTimeMillis();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores the repeated events of a held key. Example: presses at 0 ms
		// and 1000 ms close the application; presses at 0 ms and 2000 ms only move old_time and
		// show the exit message again.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			long current_time = System.currentTimeMillis();
			if (current_time - old_time < 1500){
				closeApplication();
			}else{
				old_time = current_time;
				MaskText.show(R.string.exit_message);				
			}
		}
		// Returning true for the back key consumes it, so the default back action never finishes
		// the screen.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
