/*
 * Checks this device against the web service through checkDevice and, on success, stores the
 * returned token in Preferences. doInBackground reads the operator, licence, key, version and
 * device ID from Preferences, adds fixed app and OS names plus Build values, and receives a JSON
 * reply. The reply's Errors, HasErrors and Token fields decide the ErrorMessage. onPostExecute
 * passes that ErrorMessage to WebPageActivity.onCheckDevice on the UI thread.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import pt.brileza.android.gestechtransport.activities.WebPageActivity;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Preferences;
import pt.brileza.android.gestechtransport.utils.Values;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class CheckDeviceTask extends AsyncTask<String, Void, ErrorMessage> {

    private final static String TAG = "CheckDeviceTask";

    private FragmentActivity parent;

    public CheckDeviceTask(FragmentActivity activity){

        parent = activity;
    }

    @Override
    protected ErrorMessage doInBackground(String... params) {

        WebServiceManager webService = WebServiceManager.getInstance();
        // Left unassigned here. Every catch below returns, which is what lets the compiler accept
        // their use after the first try.
        JSONObject response;
        String errors;
        String token;
        boolean hasError;

        try {
            final String operatorId = String.valueOf(Preferences.getCurrentOperatorId(Values.appContext));

            final String licence = Preferences.getCurrentLicense(Values.appContext);

            final String key = Preferences.getCurrentKey(Values.appContext);

            final String appName = "GTMTR";

            final String appVersion = Preferences.getCurrentVersion(Values.appContext);

            final String OSName = "Android";

            // The SDK level is sent as a decimal string such as "33"; Build.DEVICE is the device's
            // design name, not its consumer model name.
            final String OSVersion = String.valueOf(Build.VERSION.SDK_INT);

            final String deviceModel = Build.DEVICE;

            final String serialId = Preferences.getCurrentID(Values.appContext);

            response = webService.checkDevice(operatorId, licence, key, appName, appVersion, OSName,
                    OSVersion, deviceModel, serialId);

            Log.v(TAG, "Response received.");

            // The three fields are read in this order, and getString throws JSONException when a
            // key is absent. So a reply without Token returns -4 even when HasErrors is true.
            errors = response.getString("Errors");
            hasError = response.getBoolean("HasErrors");
            token = response.getString("Token");

        } catch (URISyntaxException e) {
            Log.e(TAG, "Error URISyntaxException", e);
            // URI, network and JSON failures all map to code -4 with an empty message, so the
            // activity cannot tell them apart from the result alone.
            return new ErrorMessage(1, -4, "");
        }
        catch (IOException e) {
            Log.e(TAG, "Error IOException", e);
            return new ErrorMessage(1, -4, "");
        }
        catch (JSONException e) {
            Log.e(TAG, "Error JSONException", e);
            return new ErrorMessage(1, -4, "");
        }

        try {
            // The token is saved only when the server reports no errors; otherwise -10 carries the
            // server's Errors text to the activity.
            if(!hasError){
                Preferences.setToken(Values.appContext, token);
                return new ErrorMessage(2, 1, "OK");
            }
            else
                return new ErrorMessage(1, -10, errors);

        }
        catch (Exception e) {
            // Guards the Preferences write, so a failure there is reported as -4 like the request
            // errors.
            Log.e(TAG, "An error occurred parsing the response.", e);
            return new ErrorMessage(1, -4, "");
        }
    }

    @Override
    protected void onPostExecute(ErrorMessage result) {

        // The result is ignored unless the parent is a WebPageActivity.
        if(parent instanceof WebPageActivity){
            ((WebPageActivity) parent).onCheckDevice(result);
        }
    }
}
