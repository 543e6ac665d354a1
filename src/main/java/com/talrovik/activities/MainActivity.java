/*
 * Shows the locally stored product keys in a grid and sends them to the server as one order. Rows
 * come from the Product table through render and are reloaded after a delete, after a returning
 * screen reports a result other than 1, and after a successful submit. Submitting needs a login
 * and a chosen contact: a result of 1 with a "contact" extra triggers submitItems. Scanning opens
 * CaptureActivity for a result, and a double back press within 1.5 seconds closes the application.
 */
package com.talrovik.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hugo.android.scanner.CaptureActivity;

import com.talrovik.model.Product;
import com.talrovik.model.UserData;

import hk.zalvotia.framework.FrameworkActivity;
import hk.zalvotia.framework.adapter.FrameworkArrayAdapter;
import hk.zalvotia.framework.data.FrameworkDataHelper;
import hk.zalvotia.framework.io.ImageLoader;
import hk.zalvotia.framework.task.JsonTask;
import hk.zalvotia.framework.ui.MaskText;

import java.text.MessageFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FrameworkActivity {

	private static final int SCANNING_REQUEST_CODE = 1;
	
	private GridView gridView;
	
	private FrameworkArrayAdapter<Product> adapter = new FrameworkArrayAdapter<Product>(){
		
		// One loader is shared by all grid cells and lives as long as the adapter.
		private ImageLoader imageLoader = new ImageLoader();

		@Override
		public View createView(final Product product) {
			String item = product.getKey();
			// The text before the last dash names the picture: AB12-RED gives AB12, and AB-12-RED
			// gives AB-12.
			item = item.substring(0,item.lastIndexOf("-"));
			final String image_url = MessageFormat.format("http://www.store.example/Pic/dtp/{0}.jpg", item);
				
			View view = getViewLayout(R.layout.item_items);
			final ImageView imageView = view.findViewById(R.id.img_product);
			TextView txt_item = view.findViewById(R.id.txt_item);
			
			txt_item.setText(product.getKey());
			
			imageView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Tapping the image opens PictureActivity with the same image URL.
					MainActivity.this.startActivity(PictureActivity.class,image_url);
				}
				
			});
			
			Button btn_delete = view.findViewById(R.id.btn_delete);
			btn_delete.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Deletes by row id, then reloads so the grid and the submit button's
					// visibility follow the table.
					FrameworkDataHelper.delete(Product.class,product.getId());
					reloadItems();
				}
				
			});
			
			imageLoader.loadBitmap(image_url, new ImageLoader.ImageCallback(){

				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					// A null bitmap falls back to the logo drawable.
					if (bitmap != null){
						imageView.setImageBitmap(bitmap);
					}else{
						imageView.setImageResource(R.drawable.logo);
					}
				}
				
			});

			return view;
		}

	};
	
	private FrameworkDataHelper.DataRender<Product> render = new FrameworkDataHelper.DataRender<Product>(){

		@Override
		public Product render(Cursor cursor) {
			return new Product(
					cursor.getInt(0),
					cursor.getString(1)
				);
		}
		
	};
	
	private void reloadItems(){
		List<Product> items = FrameworkDataHelper.query(Product.class, render);
		// Submit is visible only while the table has rows, so it appears only when there is
		// something to send.
		if (items.size() > 0){
			findView(R.id.btn_submit).setVisibility(View.VISIBLE);
		}else{
			findView(R.id.btn_submit).setVisibility(View.GONE);
		}
		adapter.load(items);
	}
	
	@Override
	protected void onResult(int requestCode, int resultCode, Intent data) {
		// Any other result code just reloads the table, so rows added by other screens appear.
		if (resultCode == 1){
			String address_id = data.getStringExtra("contact");
			submitItems(address_id);
		}else{
			reloadItems();
		}
	}
	
	public void submitItems(String address_id){
		List<Product> items = FrameworkDataHelper.query(Product.class,render);
		JSONArray array = new JSONArray();
		// Only the keys are sent, as a JSON array string in the items parameter; row ids stay
		// local.
		for(Product p : items){
			array.put(p.getKey());
		}
		JsonTask task = new JsonTask(){

			@Override
			protected void onPostExecute(JSONObject result) {
				try{
					if (result != null && result.getBoolean("success")){
						// Local rows are removed only after the server confirms success; a failed
						// or null reply keeps them so the user can submit again.
						FrameworkDataHelper.deleteAll(Product.class);
						reloadItems();
						MaskText.show(R.string.submit_success);
						new AlertDialog.Builder(MainActivity.this)
						.setTitle(R.string.txt_alert)
						.setMessage(R.string.txt_go_to_d2b)
						.setPositiveButton(R.string.txt_yes1, new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(WebActivity.class);
							}
							
						}).setNegativeButton(R.string.txt_no1, new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
							
						}).show();
					}else{
						MaskText.show(R.string.submit_fail);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			
		};
		
		task.execute("http://www.store.example/api/app/submit?key=YOUR_API_KEY&username={0}&addressNumber={1}&items={2}&json=true",UserData.user_name,address_id,array.toString());
		
	}

	@Override
	protected void onFrameworkCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		gridView = (GridView) findView(R.id.gridView);
		gridView.setAdapter(adapter);
		
		reloadItems();
		
		findView(R.id.btn_scann, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, CaptureActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing CaptureActivity by clearing the
				// activities above it instead of stacking another.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNING_REQUEST_CODE);
			}
			
		});
		
		findView(R.id.btn_submit, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The table is queried again here rather than relying on the button's visibility.
				if (FrameworkDataHelper.query(Product.class,render).size() > 0){
					if (UserData.is_login){
						startActivity(SelectContactActivity.class);
					}else{
						// The main screen finishes here; LoginActivity opens a new MainActivity
						// after a successful login.
						startActivity(LoginActivity.class);
						finish();
					}
				}else{
					MaskText.show(R.string.error_items_empty);
				}
			}
			
		});
		
		findView(R.id.btn_user,new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (UserData.is_login){
					startActivity(UserActivity.class);
				}else{
					startActivity(LoginActivity.class);
					finish();
				}
			}
			
		});
	}
	
	private long old_time = System.currentTimeMillis();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same double-press rule as LoginActivity: presses less than 1500 ms apart close the
		// application, and the back key is always consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			long current_time = System.currentTimeMillis();
			if (current_time - old_time < 1500){
				closeApplication();
			}else{
				old_time = current_time;
				MaskText.show(R.string.exit_message);				
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
