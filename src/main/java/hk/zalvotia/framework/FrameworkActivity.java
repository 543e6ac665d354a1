/*
 * Tracks every live FrameworkActivity in one static list, oldest first, so any screen can find the
 * top one or close several at once. onCreate registers the screen before the subclass hook runs,
 * and finish or onDestroy, whichever comes first, takes it out. back and closeApplication walk
 * that list from the top. startActivity always starts for a result, so the opener's onResult hook
 * runs when the started screen closes.
 */
package hk.zalvotia.framework;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 框架界面基类, 保存所有打开的界面
 * 
 */
public abstract class FrameworkActivity extends Activity {
	/**
	 * The open framework screens, oldest first.
	 */
	private static final List<FrameworkActivity> activities = new ArrayList<FrameworkActivity>();

	/**
	 * Subclass setup hook, run after the screen is already in the list, so getCurrentActivity
	 * returns it from here.
	 */
	protected abstract void onFrameworkCreate(Bundle savedInstanceState);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
		onFrameworkCreate(savedInstanceState);
	}

	@Override
	public void finish() {
		// onDestroy removes the screen again; removing an absent entry does nothing, so a screen
		// destroyed without finish still leaves the list.
		activities.remove(this);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	/**
	 * 取得最上层的界面
	 */
	public static FrameworkActivity getCurrentActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/**
	 * 关闭所有界面
	 */
	public void closeApplication() {
		// The size is read once, which is enough because each finish in back shrinks the list by
		// one.
		back(activities.size());
	}

	/**
	 * 关闭最上层的 count 个界面
	 */
	public void back(int count) {
		// Each finish removes the top entry, so the next pass sees a new top. The emptiness test
		// stops early: count 3 with two screens open finishes two and ends.
		for (int i = 0; i < count && !activities.isEmpty(); i++) {
			getCurrentActivity().finish();
		}
	}

	/**
	 * 打开界面, data[i] 作为 "data-i" 传入
	 */
	public void startActivity(Class<?> cls, String... data) {
		Intent intent = new Intent(this, cls);
		// data[0] goes in as "data-0", data[1] as "data-1", and so on; the started screen reads
		// them back by those keys.
		for (int i = 0; i < data.length; i++) {
			intent.putExtra("data-" + i, data[i]);
		}
		// The request code is always 0, so onResult cannot tell openers apart by it.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		onResult(requestCode, resultCode, data);
	}

	/**
	 * 被打开的界面关闭后调用
	 */
	protected void onResult(int requestCode, int resultCode, Intent data) {
	}

	public View findView(int id) {
		return findViewById(id);
	}

	public View findView(int id, View.OnClickListener listener) {
		View view = findViewById(id);
		// The id must exist in the current layout; a missing view gives null here and
		// setOnClickListener throws.
		view.setOnClickListener(listener);
		return view;
	}

	public String findText(int id) {
		// The id must name a TextView or a subclass of it, otherwise the cast fails.
		return ((TextView) findViewById(id)).getText().toString();
	}

	/**
	 * 整个应用共用的设置文件
	 */
	public SharedPreferences getSharedPreference() {
		return getSharedPreferences("framework", MODE_PRIVATE);
	}
}
