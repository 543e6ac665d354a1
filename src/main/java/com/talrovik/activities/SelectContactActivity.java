/*
 * Lists the contacts held in the shared UserData.contact array, one row per JSON object showing
 * four of its fields. Tapping a row returns that entry's AddressNumber to the caller as the
 * "contact" extra with result code 1. The list is refilled from the same array when a launched
 * screen reports result code 1. Row positions are used directly as array indexes, so the list has
 * to show that array in its own order.
 */
package com.talrovik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.model.UserData;

import hk.zalvotia.framework.FrameworkActivity;
import hk.zalvotia.framework.adapter.FrameworkJsonAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectContactActivity extends FrameworkActivity {

	private ListView listview;
	/**
	 * Builds one row view per JSON object; a missing key throws JSONException out of createView.
	 */
	private FrameworkJsonAdapter adapter = new FrameworkJsonAdapter() {

		@Override
		public View createView(JSONObject json) throws JSONException {
			View view = getViewLayout(R.layout.item_selected_contact);
			TextView txt_id = view.findViewById(R.id.txt_id);
			TextView txt_name = view.findViewById(R.id.txt_name);
			TextView txt_email = view.findViewById(R.id.txt_email);
			TextView txt_phone = view.findViewById(R.id.txt_phone);
			
			txt_id.setText(json.getString("AddressNumber"));
			txt_name.setText(json.getString("FirstName"));
			txt_email.setText(json.getString("Email"));
			txt_phone.setText(json.getString("PhoneNumber"));
			
			return view;
		}
		
	};
	
	@Override
	protected void onResult(int requestCode, int resultCode, Intent data) {
		// Reloads from UserData.contact so changes made to the shared array by another screen show
		// up here.
		if(resultCode == 1) {
			adapter.setResult(UserData.contact);
		}
	}
	
	@Override
	protected void onFrameworkCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_select_contact);
		
		listview = (ListView)findView(R.id.listview);
		listview.setAdapter(adapter);
		adapter.setResult(UserData.contact);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Reads the array again instead of the row view, relying on position matching
					// the array index.
					String contact = UserData.contact.getJSONObject(position).getString("AddressNumber");
					Intent data = new Intent();
					data.putExtra("contact", contact); 
					// Uses result code 1, the same value onResult treats as a change.
					setResult(1, data);
					finish();
				} catch (JSONException e) {
					// On a bad entry no result is set and the screen stays open.
					e.printStackTrace();
				}
				
			}
			
		});
	}

}
