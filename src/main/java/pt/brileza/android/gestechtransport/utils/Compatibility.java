/*
 * Calls Activity.invalidateOptionsMenu through reflection, so this code does not depend on that
 * method being present on the running platform.
 */
package pt.brileza.android.gestechtransport.utils;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Helper for Compatibility with older versions 
 *
 */
public class Compatibility {

	public static boolean invalidateOptionsMenu(Activity activity) {
				
		try {
			// Any failure to look up or invoke the method is swallowed and reported as false,
			// leaving the fallback to the caller.
			Method method = Activity.class.getMethod("invalidateOptionsMenu");
			method.invoke(activity, (Object[]) null);
			return true;
		} catch (Exception e) {
		}
	
		return false;
	}
}
