/*
 * Keeps the Application instance in a static field from onCreate on, so code without an activity
 * can reach a Context; getContext gives null before that.
 */
package hk.zalvotia.framework;

import android.app.Application;
import android.content.Context;

/**
 * 框架应用程序类, 保存全局上下文
 * 
 */
public class FrameworkApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	/**
	 * 取得全局上下文
	 */
	public static Context getContext() {
		return context;
	}
}
