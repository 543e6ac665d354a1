/*
 * Shows long-duration toasts through the application context, from a given string or from a string
 * resource id that is resolved first.
 */
package hk.zalvotia.framework.ui;

import android.content.Context;
import android.widget.Toast;

import hk.zalvotia.framework.FrameworkApplication;

/**
 * 遮蔽提示框
 * 
 */
public class MaskText {
	/**
	 * 显示文字提示
	 * 
	 * @param text
	 */
	public static void show(String text) {
		Context context = FrameworkApplication.getContext();
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * 显示文字提示
	 * 
	 * @param text
	 */
	public static void show(int text) {
		Context context = FrameworkApplication.getContext();
		// An id with no string resource throws Resources.NotFoundException.
		String str = context.getResources().getString(text);
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}
}
