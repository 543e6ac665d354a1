/*
 * Turns a JSONArray into a list of its objects and loads it into the adapter; a null array loads
 * an empty list.
 */
package hk.zalvotia.framework.adapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Json 数组的列表适配器
 * 
 */
public abstract class FrameworkJsonAdapter extends FrameworkArrayAdapter<JSONObject> {
	/**
	 * 载入 Json 数组, null 为空列表
	 */
	public void setResult(JSONArray array) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			// optJSONObject gives null for an entry that is not an object, so createView may
			// receive null.
			items.add(array.optJSONObject(i));
		}
		load(items);
	}
}
