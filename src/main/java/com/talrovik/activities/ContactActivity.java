/*
 * Shows the logged-in user's contacts from the UserData.contact JSON array, one row per entry with
 * its address number, first name, email and phone. The list is filled when the screen is created
 * and refilled from UserData.contact when a returning screen reports result code 1, which
 * AddContactActivity sets after saving.
 */
package com.talrovik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.model.UserData;

import hk.zalvotia.framework.FrameworkActivity;
import hk.zalvotia.framework.adapter.FrameworkJsonAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends FrameworkActivity {

	private ListView listview;
	
	private FrameworkJsonAdapter adapter = new FrameworkJsonAdapter(){

		@Override
		public View createView(JSONObject json) throws JSONException {
			View view = getViewLayout(R.layout.item_contact);
			TextView txt_id = view.findViewById(R.id.txt_id);
			TextView txt_name = view.findViewById(R.id.txt_name);
			TextView txt_email = view.findViewById(R.id.txt_email);
			TextView txt_phone = view.findViewById(R.id.txt_phone);
			
			String id = json.getString("AddressNumber");
			String name = json.getString("FirstName");
			String email = json.getString("Email");
			String phone = json.getString("PhoneNumber");
			
			txt_id.setText(id);
			txt_name.setText(name);
			txt_email.setText(email);
			txt_phone.setText(phone);
			
			return view;
		}

	};
	
	@Override
	protected void onResult(int requestCode, int resultCode, Intent data) {
		// Only result 1 triggers a refill; other codes keep the rows already shown.
		if (resultCode == 1){
			adapter.setResult(UserData.contact);
		}
	}

	@Override
	protected void onFrameworkCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_contact);
		
		listview = (ListView) findView(R.id.listview);
		listview.setAdapter(adapter);
		adapter.setResult(UserData.contact);
		
		findView(R.id.btn_add_contact,new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(AddContactActivity.class);
			}
			
		});
		
		findView(R.id.btn_back,new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

}
