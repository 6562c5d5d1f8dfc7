/*
 * Sends a communication log payload, taken from params[0], to the web service in the background
 * and returns the raw reply string. onPostExecute is not overridden, so no screen is notified. The
 * two public constants are codes that callers can use.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class CommunicationLogTask extends AsyncTask<String, Void, String>
{
	private final static String TAG = "CommunicationLogTask";
	public final static String TOTAL_DATA_LOAD = "CWT";
	public final static String VALIDATE_DEVICE = "VDEV";

	@Override
	protected String doInBackground(String... params)
	{
		WebServiceManager wsm = WebServiceManager.getInstance();
		String response = wsm.sendCommunicationLog(params[0]);
		Log.v(TAG, "Response: " + response);
		return response;
	}
}
