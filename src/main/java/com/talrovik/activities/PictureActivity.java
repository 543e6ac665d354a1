/*
 * Displays the picture whose URL arrives as the "data-0" extra, loading it through ImageLoader and
 * falling back to the logo drawable when no bitmap comes back. The back button closes the screen.
 */
package com.talrovik.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import hk.zalvotia.framework.FrameworkActivity;
import hk.zalvotia.framework.io.ImageLoader;

public class PictureActivity extends FrameworkActivity {

	private ImageLoader imageLoader = new ImageLoader();
	
	@Override
	protected void onFrameworkCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_picture);
		
		// Holds the URL that MainActivity supplies when a grid image is tapped.
		String url = getIntent().getStringExtra("data-0");
		final ImageView imageView = (ImageView) findView(R.id.pic_image);
		
		imageLoader.loadBitmap(url, new ImageLoader.ImageCallback(){
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null){
					imageView.setImageBitmap(bitmap);
				}else{
					imageView.setImageResource(R.drawable.logo);
				}
			}
		});
		
		findView(R.id.btn_back, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
	}

}
