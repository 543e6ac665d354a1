/*
 * Collects a name, phone and email, checks that none is blank, and sends them with the stored user
 * name to the address-creation endpoint. A successful reply carries the user's full contact list,
 * which replaces UserData.contact, is saved to shared preferences under "contact", and ends the
 * screen with result code 1 so the contact list can redraw. Back and cancel only close the screen.
 */
package com.talrovik.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.talrovik.model.UserData;

import hk.zalvotia.framework.FrameworkActivity;
import hk.zalvotia.framework.task.JsonTask;
import hk.zalvotia.framework.ui.MaskText;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContactActivity extends FrameworkActivity {

	private JsonTask task;
	
	@Override
	protected void onFrameworkCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_contact);
		
		findView(R.id.btn_ok,new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				final String name = findText(R.id.txt_name);
				final String phone = findText(R.id.txt_phone);
				final String email = findText(R.id.txt_email);
				
				// Fields are checked in the order email, name, then phone, and only the first
				// blank one is reported; trimming makes whitespace-only input count as blank.
				if (email.trim().equals("")){
					MaskText.show(R.string.error_empty_email);
				}else if (name.trim().equals("")){
					MaskText.show(R.string.error_empty_name);
				}else if (phone.trim().equals("")){
					MaskText.show(R.string.error_empty_phone);
				}else{
					// A second tap while a request is pending cancels the earlier task, so the
					// field always holds the newest request.
					if (task != null){
						task.cancel();
					}
					
					task = new JsonTask(){
						
						@Override
						protected void onPostExecute(JSONObject json) {
							try {
								if (json != null && json.getBoolean("success")){
									UserData.contact = json.getJSONArray("result");
									SharedPreferences preference = getSharedPreference();
									SharedPreferences.Editor editor = preference.edit();
									editor.putString("contact", UserData.contact.toString());
									editor.commit();
									MaskText.show(R.string.success_add_contract);
									setResult(1);
									finish();
								}else{
									MaskText.show(R.string.error_add_contract);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					};
					
					task.execute("http://www.store.example/api/app/createaddress?key=YOUR_API_KEY&username={0}&firstname={1}&phone={2}&email={3}&json=true",UserData.user_name,name,phone,email);
				}
			}
			
		});
		
		findView(R.id.btn_back,new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		findView(R.id.btn_cancel,new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

}
