/*
 * Fetches JSON in the background. The first parameter, as a string, is the address, and the rest
 * go to WebClient.doGet; a null body or malformed JSON yields null.
 */
package hk.zalvotia.framework.task;

import hk.zalvotia.framework.net.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求Json任务
 * 
 */
public class JsonTask extends AsyncTask<Object, Void, JSONObject> {
	@Override
	protected JSONObject doInBackground(Object... params) {
		WebClient client = new WebClient();
		try {
			// Needs at least one parameter, or the array length is negative.
			Object[] newParams = new Object[params.length - 1];
			System.arraycopy(params, 1, newParams, 0, params.length - 1);

			String data = client.doGet(params[0] + "", newParams);
			if (data != null) {
				return new JSONObject(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
