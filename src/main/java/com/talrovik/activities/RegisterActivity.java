/*
 * Runs the registration screen: it reads the form fields and a province picked from a spinner,
 * checks them locally, then sends them in one JsonTask request. On success the reply's name,
 * contact array and company are written both to the static UserData fields and to
 * SharedPreferences under the keys that WelcomeActivity reads at the next launch, and MainActivity
 * is opened. A failure code from the server is mapped to a message. A reply that is missing an
 * expected key clears every preference and resets UserData.
 */
package com.talrovik.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talrovik.model.UserData;

import hk.zalvotia.framework.FrameworkActivity;
import hk.zalvotia.framework.task.JsonTask;
import hk.zalvotia.framework.ui.MaskText;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends FrameworkActivity {

	private ArrayAdapter<String> adapter;
	/**
	 * Spinner entries; the spinner starts with the first entry selected, so address holds one of
	 * these strings even if the user never touches it.
	 */
	private String[] items = new String[] {"Shanghai 上海","Anhui 安徽","Beijing 北京","Chongqing 重庆","Fujian 福建","Gansu 甘肃","Guangdong 广东","Guangxi 广西","Guizhou 贵州","Hainan 海南","Hebei 河北",
			"Heilongjiang 黑龙江","Henan 河南","Hongkong 香港","Hubei 湖北","Hunan 湖南","Jiangsu 江苏","Jiangxi 江西","Jilin 吉林","Liaoning 辽宁","Macau 澳门","Neimenggu 内蒙古","Ningxia 宁夏","Qinghai 青海","Shandong 山东",
			"Shanxi 山西","Shanxi 陕西","Sichuan 四川","Tianjin 天津","Tianwan 台湾","Xinjiang 新疆","Xizang 西藏","Yunnan 云南","Zhejiang 浙江"};
	private Spinner txt_address;
	/**
	 * Holds the request in flight so that a second tap on OK can cancel it before starting a new
	 * one.
	 */
	private JsonTask task;
	
	@Override
	protected void onFrameworkCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);

		// 地址選單
		txt_address = (Spinner)findView(R.id.txt_address);
		// The field is assigned inside the call so the next line can set the drop-down layout on
		// the same adapter.
		txt_address.setAdapter(adapter = new ArrayAdapter<String>(this,R.layout.item_spinner,items));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// 確定
		findView(R.id.btn_ok,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = findText(R.id.txt_name);
				String password = findText(R.id.txt_password);
				String confirm_password = findText(R.id.txt_confirm_password);
				String phone = findText(R.id.txt_phone);
				String email = findText(R.id.txt_email);
				String company = findText(R.id.txt_company);
				// The cast works because the adapter holds only Strings.
				String address = (String) txt_address.getSelectedItem();
				
				// 比對密碼
				if(!password.equals(confirm_password)) {
					MaskText.show(R.string.error_password_confirm);
					return;
				}
				
				// 有沒有空白
				if(name.equals("") || password.equals("") || phone.equals("") || email.equals("") || company.equals("") || address.equals("")) {
					MaskText.show(R.string.error_empty);
					return;
				}
				
				
				// Cancelling first keeps an older reply from acting after a newer request has
				// started.
				if(task != null) task.cancel();
				(task = new JsonTask() {

					@Override
					protected void onPostExecute(JSONObject json) {
						try {
							// A null reply shows no message and changes nothing.
							if(json != null) {
								if(json.getBoolean("success")) {
									MaskText.show(R.string.success_register);

									// 加入資料
									UserData.is_login = true;
									// If any of these getters throws after is_login has been set,
									// the catch below undoes the partial state.
									UserData.user_name = json.getString("name");
									UserData.contact = json.getJSONArray("result");
									UserData.user_company = json.getString("company");

									// 加入Sharepreference
									SharedPreferences sp = getSharedPreference();
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("name", UserData.user_name);
									editor.putBoolean("is_login", UserData.is_login);
									editor.putString("contact", UserData.contact.toString());
									editor.putString("company", UserData.user_company);
									// commit writes synchronously, so the values are stored before
									// MainActivity starts.
									editor.commit();
									
									// 成功後跳探首頁
									startActivity(MainActivity.class);
								} else {
									// Codes outside 1 to 5 show nothing, and a missing "code" key
									// throws into the catch, which logs the user out.
									switch(json.getInt("code")) {
									case 1: MaskText.show(R.string.error_register1); break;
									case 2: MaskText.show(R.string.error_register2); break;
									case 3: MaskText.show(R.string.error_register3); break;
									case 4: MaskText.show(R.string.error_register4); break;
									case 5: MaskText.show(R.string.error_register5); break;
									}
								}
							}
						} catch (JSONException e) {
							// Clears every preference, not only the login keys, and resets all
							// four UserData fields.
							e.printStackTrace();
							SharedPreferences sp = getSharedPreference();
							SharedPreferences.Editor editor = sp.edit();
							editor.clear();
							editor.commit();
							UserData.contact = null;
							UserData.is_login = false;
							UserData.user_company = null;
							UserData.user_name = null;
						}
					}
					
				}).execute("http://www.app-portal.example/api/app/register?key=YOUR_API_KEY&email={0}&userpassword={1}&firstname={2}&phone={3}&company={4}&lastname={5}&json=true",email,password,name,phone,company,address);
			}
		});
		
		// 返回
		findView(R.id.btn_back,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 取消
		findView(R.id.btn_cancel,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
