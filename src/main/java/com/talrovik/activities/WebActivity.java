/*
 * Shows a web login page in a WebView with JavaScript on, addressed by the user's name. Back moves
 * through the page history, close calls back(1), and link clicks stay inside the view.
 */
package com.talrovik.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrovik.model.UserData;

import hk.zalvotia.framework.FrameworkActivity;

public class WebActivity extends FrameworkActivity {

	private WebView webview;
	
	@Override
	protected void onFrameworkCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web);
		
		webview = (WebView)findView(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("http://www.app-portal.example/applogin/YOUR_API_KEY/" + Uri.encode(UserData.user_name, "@"));
		findView(R.id.btn_back,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				webview.goBack();
			}
		});
		
		findView(R.id.btn_close,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back(1);
			}
		});
		
		webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation in this WebView instead
				// of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}

}
