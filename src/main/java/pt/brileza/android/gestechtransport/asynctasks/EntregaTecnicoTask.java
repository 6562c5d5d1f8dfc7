/*
 * Sends a delivery to a technician to the web service with twelve positional parameters and passes
 * the parsed outcome to ExpeditionRequestsItemsActivity. The reply is normalized to XML text, and
 * Error and Message are cut out by splitting on tag names. Success requires an Error above zero,
 * so a zero code is reported as a failure.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsItemsActivity;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class EntregaTecnicoTask extends AsyncTask<String, Void, ErrorMessage>
{
	private static final String TAG = "EntregaTecnicoTask";

	private FragmentActivity parent;

	public EntregaTecnicoTask(FragmentActivity activity)
	{
		parent = activity;
	}

	@Override
	protected ErrorMessage doInBackground(String... params)
	{
		// Twelve params are expected in a fixed order: device, origin and destination warehouse,
		// status, code to use, observations, operator, license, key, app code, token and
		// technician. A shorter array throws before the request is made.
		String deviceID = params[0];
		String origin_warehouse = params[1];
		String destination_warehouse = params[2];
		String status = params[3];
		String codeToUse = params[4];
		String observations = params[5];
		String operatorId = params[6];
		String license = params[7];
		String key = params[8];
		String appcode = params[9];
		String token = params[10];
		String technician = params[11];

		WebServiceManager wsm = WebServiceManager.getInstance();
		DatabaseManager dm = DatabaseManager.getInstance();
		String response = Utils.normalizeToXML(wsm.entregaTecnico(deviceID, origin_warehouse, destination_warehouse, status, codeToUse, observations, operatorId, license, key, appcode, token, technician));

		Log.v(TAG, "Response: " + response);

		// A null reply means the request did not complete, and code -50 is returned.
		if(response == null)
		{
			Log.e(TAG, "An error occurred deliverying the carkit to the technician.", null);
			return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
		}

		if(!dm.isOpen())
		{
			dm.open();
		}

		try
		{
			// If either tag is absent or Error is not numeric, parsing throws and the catch
			// returns -999.
			int errorId = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
			String message = response.split("<Message>")[1].split("</Message>")[0];

			// Error 0 falls into the failure branch; for example, Error 0 gives (1, 0, message)
			// and Error 5 gives (2, 5, message).
			if(errorId > 0)
			{
				return new ErrorMessage(2, errorId, message);
			}
			else
			{
				return new ErrorMessage(1, errorId, message);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "An error parsing response.", e);
			return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a NorteSoft.");
		}
	}

	@Override
	protected void onPostExecute(ErrorMessage result)
	{
		// Delivered only to ExpeditionRequestsItemsActivity, through entregaTecnicoTaskResult.
		if(parent instanceof ExpeditionRequestsItemsActivity)
			((ExpeditionRequestsItemsActivity) parent).entregaTecnicoTaskResult(result);
	}
}
