/*
 * Checks on a background thread whether the stored session token is still accepted by the web
 * service, then hands the outcome to the screen that started the task. doInBackground reads the
 * operator id, license, key and token from Preferences through the shared application context and
 * sends them with a fixed app code. It turns the JSON reply into an ErrorMessage. onPostExecute
 * then runs on the UI thread and calls onCheckToken on the parent activity. Any strings passed to
 * execute are ignored.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import pt.brileza.android.gestechtransport.activities.ArrivalBVActivity;
import pt.brileza.android.gestechtransport.activities.EntregaConferenteMateriaisActivity;
import pt.brileza.android.gestechtransport.activities.EntregaConferenteTecnicosActivity;
import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsActivity;
import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsItemsActivity;
import pt.brileza.android.gestechtransport.activities.NavigationActivity;
import pt.brileza.android.gestechtransport.activities.SerialsActivity;
import pt.brileza.android.gestechtransport.activities.StocksActivity;
import pt.brileza.android.gestechtransport.activities.StocksSelectActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoConferenteActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoMaterialActivity;
import pt.brileza.android.gestechtransport.activities.StopsActivity;
import pt.brileza.android.gestechtransport.activities.StopsConferenteActivity;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Preferences;
import pt.brileza.android.gestechtransport.utils.Values;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class CheckTokenTask extends AsyncTask<String, Void, ErrorMessage>
{
	private static final String TAG = "CheckTokenTask";

	/**
	 * Activity that receives the result; it is checked against a fixed list of activity types when
	 * the result is delivered.
	 */
	private FragmentActivity parent;

	public CheckTokenTask(FragmentActivity activity)
	{
		parent = activity;
	}

	@Override
	protected ErrorMessage doInBackground(String... params)
	{
		WebServiceManager wsm = WebServiceManager.getInstance();
		// Every credential comes from stored preferences rather than from params, so callers can
		// start the task without arguments.
		String operatorId = String.valueOf(Preferences.getCurrentOperatorId(Values.appContext));
		String license = Preferences.getCurrentLicense(Values.appContext);
		String key = Preferences.getCurrentKey(Values.appContext);
		String appCode = "GTMTR";
		String token = Preferences.getToken(Values.appContext);
		String errors;
		boolean hasErrors;
		boolean isValid;
		try
		{
			// The reply must contain Errors, HasErrors and IsValid; if any one is missing,
			// getString or getBoolean throws JSONException and the task returns the -4 result.
			JSONObject response = wsm.checkToken(operatorId, license, key, appCode, token);

			Log.v(TAG, "Response: " + response);
			errors = response.getString("Errors");
			hasErrors = response.getBoolean("HasErrors");
			isValid = response.getBoolean("IsValid");
		}
		catch (URISyntaxException e)
		{
			Log.e(TAG, "Error URISyntaxException", e);
			// URI, network and JSON failures all give the same result (flag 1, code -4, empty
			// text), so callers cannot tell them apart.
			return new ErrorMessage(1, -4, "");
		} catch (IOException e)
		{
			Log.e(TAG, "Error IOException", e);
			return new ErrorMessage(1, -4, "");
		} catch (JSONException e)
		{
			Log.e(TAG, "Error JSONException", e);
			return new ErrorMessage(1, -4, "");
		}


		// This second try only guards the branching below, and its catch returns the same -4
		// result as a transport failure.
		try
		{
			// Flag 2 means the service answered without errors, whether or not the token is valid.
			// The code is 1 for valid and 0 for not valid. For example, HasErrors false with
			// IsValid false gives (2, 0, "Not Valid"). When HasErrors is true, the result is (1,
			// -10) with the server's Errors text.
			if(!hasErrors)
			{
				if(isValid)
				{
					return new ErrorMessage(2, 1, "Valid");
				}
				else
				{
					return new ErrorMessage(2, 0, "Not Valid");
				}
			}
			else
			{
				return new ErrorMessage(1, -10, errors);
			}

		}
		catch (Exception e)
		{
			Log.e(TAG, "An error occurred parsing the response.", e);
			return new ErrorMessage(1, -4, "");
		}
	}

	@Override
	protected void onPostExecute(ErrorMessage result)
	{
		// This is an else-if chain, so only the first matching type is called. An activity that is
		// not listed gets no callback and the result is dropped. Each listed activity must provide
		// onCheckToken(ErrorMessage).
		if(parent instanceof ArrivalBVActivity)
			((ArrivalBVActivity) parent).onCheckToken(result);
		else if(parent instanceof EntregaConferenteMateriaisActivity)
			((EntregaConferenteMateriaisActivity) parent).onCheckToken(result);
		else if(parent instanceof EntregaConferenteTecnicosActivity)
			((EntregaConferenteTecnicosActivity) parent).onCheckToken(result);
		else if(parent instanceof ExpeditionRequestsActivity)
			((ExpeditionRequestsActivity) parent).onCheckToken(result);
		else if(parent instanceof ExpeditionRequestsItemsActivity)
			((ExpeditionRequestsItemsActivity) parent).onCheckToken(result);
		else if(parent instanceof NavigationActivity)
			((NavigationActivity) parent).onCheckToken(result);
		else if(parent instanceof SerialsActivity)
			((SerialsActivity) parent).onCheckToken(result);
		else if(parent instanceof StocksActivity)
			((StocksActivity) parent).onCheckToken(result);
		else if(parent instanceof StocksSelectActivity)
			((StocksSelectActivity) parent).onCheckToken(result);
		else if(parent instanceof StopInfoActivity)
			((StopInfoActivity) parent).onCheckToken(result);
		else if(parent instanceof StopInfoConferenteActivity)
			((StopInfoConferenteActivity) parent).onCheckToken(result);
		else if(parent instanceof StopInfoMaterialActivity)
			((StopInfoMaterialActivity) parent).onCheckToken(result);
		else if(parent instanceof StopsActivity)
			((StopsActivity) parent).onCheckToken(result);
		else if(parent instanceof StopsConferenteActivity)
			((StopsConferenteActivity) parent).onCheckToken(result);
	}
}
