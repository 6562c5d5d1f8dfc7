/*
 * Reports arrival at a warehouse to the web service, stores the transport state it returns in the
 * local database, then passes the outcome to the stop screen that started the task. The caller
 * supplies six strings in a fixed order. The reply is normalized to XML text, and each tag is read
 * by splitting on its opening and closing names, not with an XML parser. Both success and failure
 * replies carry a new state, which is written through different DatabaseManager update methods
 * inside one transaction.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.StopInfoActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoConferenteActivity;
import pt.brileza.android.gestechtransport.activities.StopsActivity;
import pt.brileza.android.gestechtransport.activities.StopsConferenteActivity;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class ChegadaArmazemTask extends AsyncTask<String, Void, ErrorMessage>
{
	private static final String TAG = "ChegadaArmazemTask";

	private FragmentActivity parent;

	public ChegadaArmazemTask(FragmentActivity activity)
	{
		parent = activity;
	}

	@Override
	protected ErrorMessage doInBackground(String... params)
	{
		// params must hold at least six entries, in this order: operator, transport, company,
		// internal serial, GPS coordinates, station. With fewer, ArrayIndexOutOfBoundsException is
		// thrown before any request is made.
		String operatorId = params[0];
		String transportId = params[1];
		String companyId = params[2];
		String internalSerial = params[3];
		String gpsCoords = params[4];
		String stationID = params[5];

		WebServiceManager wsm = WebServiceManager.getInstance();
		DatabaseManager dm = DatabaseManager.getInstance();

		String response = Utils.normalizeToXML(wsm.chegadaArmazem(operatorId, transportId, companyId, internalSerial, gpsCoords, stationID));

		Log.v(TAG, "Response: " + response);

		// A null response is treated as lost connectivity and returns code -50 before any
		// transaction is started.
		if(response == null)
		{
			Log.e(TAG, "An error occurred getting expedition requests.", null);
			return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
		}

		// Every exit from the try below, including the parse-failure catch, calls
		// finishTransaction and then close before returning.
		dm.beginTransaction();

		try
		{
			// Each value is read by splitting on the opening tag, taking the part after it, then
			// splitting on the closing tag and taking the part before it; "<Error>3</Error>"
			// yields "3". A missing tag makes index 1 out of range, and the catch turns that into
			// -999. The Cs value, not Message, is what reaches the caller.
			int error = Integer.parseInt(response.split("<Error>")[1].split("</Error>")[0]);
			String message = response.split("<Message>")[1].split("</Message>")[0];
			String cs = response.split("<Cs>")[1].split("</Cs>")[0];

			// A non-negative Error is reported with flag 2 and a negative one with flag 1. The
			// code itself is passed through unchanged.
			if(error >= 0)
			{
				// An empty ID_ESTADO or TRANSPORT_ID becomes 0 instead of failing parseInt. A
				// non-numeric value still throws and ends in -999.
				int id_estado = Integer.parseInt(response.split("<ID_ESTADO>")[1].split("</ID_ESTADO>")[0].equals("") ? "0" : response.split("<ID_ESTADO>")[1].split("</ID_ESTADO>")[0]);
				int transport_id = Integer.parseInt(response.split("<TRANSPORT_ID>")[1].split("</TRANSPORT_ID>")[0].equals("") ? "0" : response.split("<TRANSPORT_ID>")[1].split("</TRANSPORT_ID>")[0]);
				String codigo_estado = response.split("<CODIGO_ESTADO>")[1].split("</CODIGO_ESTADO>")[0];
				String estado = response.split("<ESTADO>")[1].split("</ESTADO>")[0];

				// The success path uses updateTransportArrivalWarehouse. The failure branch below
				// still stores the returned state, but through updateTransport.
				dm.updateTransportArrivalWarehouse(transport_id, id_estado, codigo_estado, estado);
				dm.finishTransaction();
				dm.close();
				return new ErrorMessage(2, error, cs);
			}
			else
			{
				int id_estado = Integer.parseInt(response.split("<ID_ESTADO>")[1].split("</ID_ESTADO>")[0].equals("") ? "0" : response.split("<ID_ESTADO>")[1].split("</ID_ESTADO>")[0]);
				int transport_id = Integer.parseInt(response.split("<TRANSPORT_ID>")[1].split("</TRANSPORT_ID>")[0].equals("") ? "0" : response.split("<TRANSPORT_ID>")[1].split("</TRANSPORT_ID>")[0]);
				String codigo_estado = response.split("<CODIGO_ESTADO>")[1].split("</CODIGO_ESTADO>")[0];
				String estado = response.split("<ESTADO>")[1].split("</ESTADO>")[0];
				dm.updateTransport(transport_id, id_estado, codigo_estado, estado);
				dm.finishTransaction();
				dm.close();
				return new ErrorMessage(1, error, cs);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "An error parsing response.", e);
			dm.finishTransaction();
			dm.close();
			return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte o Suporte Técnico.");
		}
	}

	@Override
	protected void onPostExecute(ErrorMessage result)
	{
		// These are separate ifs, not an else-if chain, so every listed type the parent matches
		// gets a call. Unlisted activities receive nothing.
		if(parent instanceof StopsActivity)
			((StopsActivity) parent).chegadaArmazemTaskResult(result);
		if(parent instanceof StopsConferenteActivity)
			((StopsConferenteActivity) parent).chegadaArmazemTaskResult(result);
		if(parent instanceof StopInfoActivity)
			((StopInfoActivity) parent).chegadaArmazemTaskResult(result);
		if(parent instanceof StopInfoConferenteActivity)
			((StopInfoConferenteActivity) parent).chegadaArmazemTaskResult(result);
	}
}
