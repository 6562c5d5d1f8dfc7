/*
 * Typed getters and setters over one private SharedPreferences file, with one fixed key per
 * setting. Each getter supplies its own default, so an unset string reads as Values.EMPTY_STRING,
 * an unset int as -1 and an unset flag as false. The getter and setter of a pair must use the same
 * key string, or a stored value is never seen again. Tests such as AppTest fill the domain,
 * licence, key and configured flag through these setters before any screen opens.
 */
package pt.brileza.android.gestechtransport.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the shared preferences named by Values.GESTECH_TRANSPORT_PREFERENCES:
 * an empty string, -1 or false where nothing was stored.
 */
public class Preferences {

	/**
	 * Fetched anew on each call; MODE_PRIVATE keeps the file readable only by this app.
	 */
	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(Values.GESTECH_TRANSPORT_PREFERENCES, Context.MODE_PRIVATE);
	}

	public static String getCurrentDomain(Context context) {
		return get(context).getString("CURRENT_DOMAIN", Values.EMPTY_STRING);
	}

	/**
	 * apply() updates the in-memory values at once and writes to disk in the background, so a
	 * following getter already sees the new value, but a failed write is not reported.
	 */
	public static void setCurrentDomain(Context context, String value) {
		get(context).edit().putString("CURRENT_DOMAIN", value).apply();
	}

	/**
	 * The key is spelled CURRENT_I_D in both methods; renaming it would orphan values already
	 * stored.
	 */
	public static String getCurrentID(Context context) {
		return get(context).getString("CURRENT_I_D", Values.EMPTY_STRING);
	}

	public static void setCurrentID(Context context, String value) {
		get(context).edit().putString("CURRENT_I_D", value).apply();
	}

	public static String getCurrentKey(Context context) {
		return get(context).getString("CURRENT_KEY", Values.EMPTY_STRING);
	}

	public static void setCurrentKey(Context context, String value) {
		get(context).edit().putString("CURRENT_KEY", value).apply();
	}

	public static String getCurrentLicense(Context context) {
		return get(context).getString("CURRENT_LICENSE", Values.EMPTY_STRING);
	}

	public static void setCurrentLicense(Context context, String value) {
		get(context).edit().putString("CURRENT_LICENSE", value).apply();
	}

	/**
	 * -1 means that no operator was stored, which only works while real operator ids are never -1.
	 */
	public static int getCurrentOperatorId(Context context) {
		return get(context).getInt("CURRENT_OPERATOR_ID", -1);
	}

	public static void setCurrentOperatorId(Context context, int value) {
		get(context).edit().putInt("CURRENT_OPERATOR_ID", value).apply();
	}

	public static String getCurrentStore(Context context) {
		return get(context).getString("CURRENT_STORE", Values.EMPTY_STRING);
	}

	public static void setCurrentStore(Context context, String value) {
		get(context).edit().putString("CURRENT_STORE", value).apply();
	}

	public static String getCurrentUsername(Context context) {
		return get(context).getString("CURRENT_USERNAME", Values.EMPTY_STRING);
	}

	public static void setCurrentUsername(Context context, String value) {
		get(context).edit().putString("CURRENT_USERNAME", value).apply();
	}

	public static String getCurrentVersion(Context context) {
		return get(context).getString("CURRENT_VERSION", Values.EMPTY_STRING);
	}

	public static void setCurrentVersion(Context context, String value) {
		get(context).edit().putString("CURRENT_VERSION", value).apply();
	}

	public static int getDateExpirationPassword(Context context) {
		return get(context).getInt("DATE_EXPIRATION_PASSWORD", -1);
	}

	public static void setDateExpirationPassword(Context context, int value) {
		get(context).edit().putInt("DATE_EXPIRATION_PASSWORD", value).apply();
	}

	public static String getToken(Context context) {
		return get(context).getString("TOKEN", Values.EMPTY_STRING);
	}

	public static void setToken(Context context, String value) {
		get(context).edit().putString("TOKEN", value).apply();
	}

	public static boolean getConfigured(Context context) {
		return get(context).getBoolean("CONFIGURED", false);
	}

	public static void setConfigured(Context context, boolean value) {
		get(context).edit().putBoolean("CONFIGURED", value).apply();
	}
}
