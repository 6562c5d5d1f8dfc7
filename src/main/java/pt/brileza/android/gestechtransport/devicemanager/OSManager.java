/*
 * Static helpers that query Android system services: whether a network is connected, whether a
 * location provider is on, and the platform API level, plus showing or hiding the soft keyboard.
 * Each call looks up its service from the given context, so nothing is kept between calls.
 */
package pt.brileza.android.gestechtransport.devicemanager;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class OSManager {

	public static boolean isConnected(Context ctx) {
		ConnectivityManager conMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the method answers false, and this check comes first so
		// isConnected is never called on a null network info.
		if (conMgr.getActiveNetworkInfo() == null)
			return false;
		return (conMgr.getActiveNetworkInfo().isConnected()) ? true : false;
	}

	public static boolean hideKeyboard(Context ctx, IBinder windowToken) {
		InputMethodManager mgr = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The token names the window whose keyboard is hidden; the boolean returned is the input
		// method manager's own answer to the request.
		return mgr.hideSoftInputFromWindow(windowToken, 0);
	}

	public static boolean showKeyboard(Context ctx, View view) {
		InputMethodManager mgr = (InputMethodManager) ctx
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		return mgr.showSoftInput(view, 0);
	}

	public static boolean isGPSorNetworkEnabled(Context ctx) {
		boolean gpsEnabled, networkEnabled;
		LocationManager manager = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);
		gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		networkEnabled = manager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		// True when at least one of the two providers is on, so a device with only network
		// location still passes.
		if (gpsEnabled || networkEnabled)
			return true;

		return false;
	}

	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

}
