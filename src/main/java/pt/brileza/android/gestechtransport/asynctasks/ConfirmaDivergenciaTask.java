/*
 * Sends a divergence confirmation for a transport to the web service and returns the parsed
 * outcome to ExpeditionRequestsItemsActivity. It takes three positional parameters. The reply is
 * normalized to XML text, and its Error, Cs and Message tags are read by string splitting. The
 * local database is not written.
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

public class ConfirmaDivergenciaTask extends AsyncTask<String, Void, ErrorMessage>
{
	private static final String TAG = "ConfirmaDivergenciaTask";

	private FragmentActivity parent;

	public ConfirmaDivergenciaTask(FragmentActivity activity)
	{
		parent = activity;
	}

	@Override
	protected ErrorMessage doInBackground(String... params)
	{
		// params must hold operator, transport and divergence text in this order. With fewer than
		// three, the task throws before any request is made.
		String operatorId = params[0];
		String transportId = params[1];
		String divergence = params[2];

		WebServiceManager wsm = WebServiceManager.getInstance();
		DatabaseManager dm = DatabaseManager.getInstance();

		//Send parameters to the webservice
		String response = Utils.normalizeToXML(wsm.confirmarDivergencia(operatorId, transportId, divergence));

		Log.v(TAG, "Response: " + response);

		//Return ERROR and send no internet code if the webservice response to the application was null
		if(response == null)
		{
			Log.e(TAG, "NULL response from the webservice", null);
			return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
		}


		if(!dm.isOpen())
		{
			dm.open();
		}

		try
		{
			int error = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
			// Cs is parsed only to check that it is an integer. A missing or non-numeric Cs makes
			// the whole reply count as unparseable (-999), even when Error is well formed.
			Integer.parseInt(response.split("<Cs>")[1].split("</Cs>")[0]);
			String message = response.split("<Message>")[1].split("</Message>")[0];

			// An Error of 0 or above counts as success (flag 2). The server Message is passed
			// through in both branches.
			if(error >= 0)
			{
				return new ErrorMessage(2, error, message);
			}
			else
			{
				return new ErrorMessage(1, error, message);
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
		// Only ExpeditionRequestsItemsActivity receives the result, through
		// confirmarDivergenciaTaskResult.
		if(parent instanceof ExpeditionRequestsItemsActivity)
			((ExpeditionRequestsItemsActivity) parent).confirmarDivergenciaTaskResult(result);
	}
}
