/*
 * Reports a non-delivery to the web service in the background and passes the outcome, as an
 * ErrorMessage, to ExpeditionRequestsActivity. doInBackground forwards twelve positional strings
 * unchanged, then reads only the <Error> and <Message> values from the XML reply; no local table
 * is written.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsActivity;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class NaoEntregaTask extends AsyncTask<String, Void, ErrorMessage> {

	private static final String TAG = "NaoEntregaTask";

	private FragmentActivity parent;

	public NaoEntregaTask(FragmentActivity parent) {
		this.parent = parent;
	}

	@Override
	protected ErrorMessage doInBackground(String... arg) {

		// arg must supply twelve strings in exactly this order, matching the parameter order of
		// naoEntrega; fewer throws here, outside the try.
		String POSExpeditionId = arg[0];
		String POSProduct = arg[1];
		String POSRequestState = arg[2];
		String POSTransportId = arg[3];
		String POSTransportState = arg[4];
		String POSDeliveryId = arg[5];
		String deliveryType = arg[6];
		String coord = arg[7];
		String POSFakeDate = arg[8];
		String idRazaoNaoEntrega = arg[9];
		String dateRazaoNaoEntrega = arg[10];
		String userId = arg[11];

		WebServiceManager wsManager = WebServiceManager.getInstance();
		DatabaseManager dbManager = DatabaseManager.getInstance();

		String result = wsManager.naoEntrega(POSExpeditionId, POSProduct, POSRequestState, POSTransportId, POSTransportState, POSDeliveryId, deliveryType, coord, POSFakeDate, idRazaoNaoEntrega, dateRazaoNaoEntrega, userId);
		result = Utils.normalizeToXML(result);
		Log.v(TAG, "Response: " + result);

		// A null reply yields code -50 with the connection message.
		if (result == null) {
			Log.e(TAG, "An error occurred declaring non delivery.", null);
			return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
		}

		if (!dbManager.isOpen()) {
			dbManager.open();
		}

		try {
			String[] separator = result.split("<Error>");
			// A missing tag or non-numeric error text throws here and is turned into code -999 by
			// the catch.
			int error = Integer.parseInt(separator[1].split("</Error>")[0]);

			separator = result.split("<Message>");
			String message = separator[1].split("</Message>")[0];

			// Only a strictly positive code counts as success (status 2). Zero and negative codes
			// return status 1, each carrying the server message, so <Error>0</Error> gives status
			// 1.
			if (error > 0) {
				return new ErrorMessage(2, error, message);
			}

			return new ErrorMessage(1, error, message);
		} catch (Exception e) {
			Log.e(TAG, "An error parsing response.", e);
			return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Tecnorama.");
		}
	}

	@Override
	protected void onPostExecute(ErrorMessage result) {
		// Only ExpeditionRequestsActivity receives the result; any other parent gets no callback.
		if (parent instanceof ExpeditionRequestsActivity) {
			((ExpeditionRequestsActivity) parent).naoEntregaTaskResult(result);
		}
	}
}
