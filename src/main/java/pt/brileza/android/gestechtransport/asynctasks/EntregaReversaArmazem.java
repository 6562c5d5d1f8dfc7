/*
 * Calls entregaReversaArmazem on the web service with a device id and a transport id, then
 * forwards the parsed result to ArrivalBVActivity. The reply is normalized to XML text, and its
 * Error and Message tags are read by splitting on tag names. A database transaction is opened
 * after a non-null reply, then finished and the database closed on every return path that follows.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.ArrivalBVActivity;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class EntregaReversaArmazem extends AsyncTask<String, Void, ErrorMessage>
{
	private static final String TAG = "EntregaReversaArmazem";

	private FragmentActivity parent;

	public EntregaReversaArmazem(FragmentActivity activity)
	{
		parent = activity;
	}

	@Override
	protected ErrorMessage doInBackground(String... params)
	{
		// params[0] is the device id and params[1] the transport id; both must be present.
		String deviceID = params[0];
		String transportID = params[1];

		WebServiceManager wsm = WebServiceManager.getInstance();
		DatabaseManager dm = DatabaseManager.getInstance();

		String response = Utils.normalizeToXML(wsm.entregaReversaArmazem(deviceID, transportID));

		Log.v(TAG, "Response: " + response);

		// A null reply returns -50 before the database is opened or a transaction is started.
		if(response == null)
		{
			Log.e(TAG, "An error occurred deliverying reverse to the warehouse.", null);
			return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
		}

		if(!dm.isOpen())
		{
			dm.open();
		}

		// Each branch below, including the parse-failure catch, calls finishTransaction and then
		// close before it returns.
		dm.beginTransaction();

		try
		{
			// A missing Error or Message tag, or a non-numeric Error, throws; the catch turns that
			// into -999.
			int error = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
			String message = response.split("<Message>")[1].split("</Message>")[0];

			// An Error of 0 or above is success (flag 2) and a negative one is failure (flag 1).
			// The server message is kept in both cases.
			if(error >= 0)
			{
				dm.finishTransaction();
				dm.close();
				return new ErrorMessage(2, error, message);
			}
			else
			{
				dm.finishTransaction();
				dm.close();
				return new ErrorMessage(1, error, message);
			}

		}
		catch (Exception e)
		{
			Log.e(TAG, "An error parsing response.", e);
			dm.finishTransaction();
			dm.close();
			return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a NorteSoft.");
		}
	}

	@Override
	protected void onPostExecute(ErrorMessage result)
	{
		// Only ArrivalBVActivity is notified, through onReceberReversaTaskResult. Other parents
		// get no callback.
		if(parent instanceof ArrivalBVActivity)
			((ArrivalBVActivity) parent).onReceberReversaTaskResult(result);

	}
}
