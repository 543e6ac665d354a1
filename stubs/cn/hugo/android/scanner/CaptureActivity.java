/*
 * Stand-in for the camera barcode scanner, which is a device and outside code: the product code is
 * typed into txt_code instead of being read from the camera, and btn_ok hands it on to ColorActivity
 * as the scanner does.
 */
package cn.hugo.android.scanner;

import android.os.Bundle;
import android.view.View;

import com.talrovik.activities.ColorActivity;
import com.talrovik.activities.R;

import hk.zalvotia.framework.FrameworkActivity;

public class CaptureActivity extends FrameworkActivity {

	@Override
	protected void onFrameworkCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_capture);

		findView(R.id.btn_ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(ColorActivity.class, findText(R.id.txt_code));
			}

		});
	}

}
