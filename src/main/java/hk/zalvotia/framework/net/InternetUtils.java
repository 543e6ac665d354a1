/*
 * Reports whether the device has a connected Wi-Fi or mobile network, using the platform
 * connectivity service from the application context. When neither is connected, it shows a long
 * toast with the check-internet string and returns false.
 */
package hk.zalvotia.framework.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.talrovik.activities.R;

import hk.zalvotia.framework.FrameworkApplication;
import hk.zalvotia.framework.ui.MaskText;

/**
 * 连接互联网时的各种工具
 * 
 */
public class InternetUtils {
	public static boolean checkInternet() {
		boolean connected = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) FrameworkApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null service returns false without showing the toast.
			if (connectivityManager != null) {
				NetworkInfo netWifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo netMobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// Wi-Fi is checked first, and mobile only when Wi-Fi is missing or not CONNECTED.
				if (netWifiInfo != null && netWifiInfo.getState() == NetworkInfo.State.CONNECTED) {
					connected = true;
				} else if (netMobileInfo != null && netMobileInfo.getState() == NetworkInfo.State.CONNECTED) {
					connected = true;
				} else {
					MaskText.show(R.string.check_internet);
				}
			}
		} catch (Exception e) {
			// Any exception, including one from the toast, is only logged, and the method returns
			// the current value of connected.
			Log.v("error", e.toString());
		}
		return connected;
	}
}
