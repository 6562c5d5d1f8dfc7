/*
 * Validates a license and key against the web service and, when accepted, stores the back-office
 * URL it returns as the current domain. The JSON reply supplies Errors, HasErrors and
 * UrlBackoffice. A network, URI or JSON failure gives code -4, and a reply with HasErrors set
 * gives code -10 with the server's error text. When the parent is SettingsFlipperActivity, the
 * license and key are also saved as the new configuration and the result is passed to its
 * validateTaskResult.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import pt.brileza.android.gestechtransport.activities.SettingsFlipperActivity;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Preferences;
import pt.brileza.android.gestechtransport.utils.Values;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class ValidateAndroidTask extends AsyncTask<String, Void, ErrorMessage> {
	private static final String TAG = "ValidateAndroidTask";
	private FragmentActivity parent = null;
	
	public ValidateAndroidTask(FragmentActivity parent){
		this.parent  = parent;
	}
	
	@Override
	protected ErrorMessage doInBackground(String... params) {
		WebServiceManager wsManager = WebServiceManager.getInstance();
		
		// params[0] is the license and params[1] the key; both are sent as given.
		String license = params[0];
		String key = params[1];
		
		JSONObject json;
		String errors;
		boolean hasErrors;
		String domain;

		try {				
			json = wsManager.validateLicense(license, key);
			
			Log.v(TAG, "Response: " +  json);
			
            // All three keys must be present; a missing one throws JSONException and ends with
            // code -4 and an empty message.
            errors = json.getString("Errors");
            hasErrors = json.getBoolean("HasErrors");
            domain = json.getString("UrlBackoffice");
		}catch (URISyntaxException e) {
			Log.e(TAG, "Error URISyntaxException", e);
			return new ErrorMessage(1, -4, "");
		}catch (IOException e) {
			Log.e(TAG, "Error IOException", e);
			return new ErrorMessage(1, -4, "");
		}catch (JSONException e) {
			Log.e(TAG, "Error JSONException", e);
			return new ErrorMessage(1, -4, "");
		}

		try {
            if(!hasErrors){
            	Context appContext = Values.appContext;
            	// The domain is saved whenever validation succeeds, whatever the parent type.
            	Preferences.setCurrentDomain(appContext, domain);
            	
            	Log.v(TAG, " --- Assigning received configurations --- ");
            	Log.v(TAG, "Domain: " + domain);
            	
            	// Only this screen commits the new license and key; it clears the stored username
            	// and store so they must be chosen again, and marks the app as configured.
            	if(parent instanceof SettingsFlipperActivity){
            		Preferences.setCurrentLicense(appContext, license);
            		Preferences.setCurrentKey(appContext, key);
            		Preferences.setCurrentUsername(appContext, null);
            		Preferences.setCurrentStore(appContext, null);
            		Preferences.setConfigured(appContext, true);
            	}
            	
            	// Success is code 1 with message "OK".
            	return new ErrorMessage(2, 1, "OK");
            }else{
            	return new ErrorMessage(1, -10, errors);
            }
		}catch(Exception e){
			Log.e(TAG, "An error occurred parsing the response.", e);
			return new ErrorMessage(1, -4, "");
		}
	}

	@Override
	protected void onPostExecute(ErrorMessage result){
		if(parent instanceof SettingsFlipperActivity)
			((SettingsFlipperActivity) parent).validateTaskResult(result);
	}
}
