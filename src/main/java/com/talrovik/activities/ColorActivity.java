/*
 * Lists the color variants of a product code received as the "data-0" extra and lets the user add
 * one variant to the local Product table. The color list is fetched once in onFrameworkCreate and
 * loaded into the string adapter. Tapping a row builds the key code-color and inserts it only if
 * no row with that key exists, then shows a dialog whose yes and no buttons call back(1) and
 * back(2). The back button calls back(1).
 */
package com.talrovik.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.model.Product;

import hk.zalvotia.framework.FrameworkActivity;
import hk.zalvotia.framework.adapter.FrameworkArrayAdapter;
import hk.zalvotia.framework.data.FrameworkDataHelper;
import hk.zalvotia.framework.task.JsonTask;
import hk.zalvotia.framework.ui.MaskText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorActivity extends FrameworkActivity {

	private static final int SCANNING_REQUEST_CODE = 1;
	
	private ListView listView;
	
	private FrameworkArrayAdapter<String> adapter = new FrameworkArrayAdapter<String>(){

		@Override
		public View createView(String s) {
			View view = getViewLayout(R.layout.item_color);
			TextView txt_color = view.findViewById(R.id.txt_color);
			
			txt_color.setText(s);
			
			return view;
		}

	};
	
	/**
	 * Maps a Product row by position: column 0 is the integer id and column 1 the key, so the
	 * "select *" query below depends on that column order.
	 */
	private FrameworkDataHelper.DataRender<Product> render = new FrameworkDataHelper.DataRender<Product>(){

		@Override
		public Product render(Cursor cursor) {
			return new Product(
					cursor.getInt(0),
					cursor.getString(1)
				);
		}
		
	};
	
	@Override
	protected void onFrameworkCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_color);
		
		listView = (ListView) findView(R.id.listview);
		listView.setAdapter(adapter);
		
		final String code = getIntent().getStringExtra("data-0");
		
		JsonTask task = new JsonTask(){

			@Override
			protected void onPostExecute(JSONObject result) {
				try{
					if (result != null){
						// A failed reply carries a numeric code; codes 1, 2 and 3 show a message,
						// while any other code, like a null reply, leaves the list empty with no
						// message.
						if (result.getBoolean("success")){
							List<String> colors = new ArrayList<String>();
							JSONArray array = result.getJSONArray("result");
							for(int i = 0; i < array.length() ; i++){
								colors.add(array.getString(i));
							}
							adapter.load(colors);
						}else{
							switch (result.getInt("code")){
								case 1:
									MaskText.show(R.string.color_error1);
									break;
								case 2:
									MaskText.show(R.string.color_error2);
									break;
								case 3:
									MaskText.show(R.string.color_error2);
									break;
							}
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			
		};
		
		task.execute("http://www.store.example/api/app/GetProductColorScheme?key=YOUR_API_KEY&sku={0}&json=true", code);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The key joins product code and color with a dash, e.g. code AB12 and color RED
				// give AB12-RED; MainActivity later cuts at the last dash to get the code back for
				// the picture.
				String color_code = code + "-" + adapter.getItem(position);
				// quotes are doubled so the key stays a single SQL literal
				List<Product> list = FrameworkDataHelper.query(Product.class
					, "select * from Product where key='" + color_code.replace("'", "''") + "'"
					, render);
				// An existing key shows a notice instead of inserting a second row with the same
				// key.
				if (list.size() == 0){
					FrameworkDataHelper.insert(new Product(color_code));
					
					new AlertDialog.Builder(ColorActivity.this)
						.setTitle(R.string.txt_alert)
						.setMessage(R.string.txt_is_restart)
						.setPositiveButton(R.string.txt_yes, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							back(1);
						}
						
					}).setNegativeButton(R.string.txt_no, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							back(2);
						}
						
					}).show();
				}
				else{
					MaskText.show(R.string.exist_item);
				}
			}
			
		});
		
		findView(R.id.btn_back, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				back(1);
			}
			
		});
	}

}
