/*
 * Sends a log entry for an expedition, request, transport or delivery event to the web service in
 * the background. The server's verdict goes back to the calling activity as an ErrorMessage.
 * doInBackground builds the call from eleven positional arguments plus an optional twelfth, and
 * adds a role taken from the parent activity's type. It then reads the <Error> and <Message>
 * values from the XML reply, and onPostExecute dispatches to whichever of seven screens started
 * the task.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsActivity;
import pt.brileza.android.gestechtransport.activities.ExpeditionRequestsItemsActivity;
import pt.brileza.android.gestechtransport.activities.NavigationActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoActivity;
import pt.brileza.android.gestechtransport.activities.StopInfoConferenteActivity;
import pt.brileza.android.gestechtransport.activities.StopsActivity;
import pt.brileza.android.gestechtransport.activities.StopsConferenteActivity;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

public class RegistaLogTask extends AsyncTask<String, Void, ErrorMessage> {

	private static final String TAG = "RegistaLogTask";

	private FragmentActivity parent;

	public RegistaLogTask(FragmentActivity parent) {
		this.parent = parent;
	}

	@Override
	protected ErrorMessage doInBackground(String... arg) {

		// arg needs at least eleven strings in this order; fewer throws here, outside the try.
		String POSExpeditionId = arg[0];
		String POSProduct = arg[1];
		String POSRequestId = arg[2];
		String POSRequestState = arg[3];
		String POSTransportId = arg[4];
		String POSTransportState = arg[5];
		String POSDeliveryId = arg[6];
		String deliveryType = arg[7];
		String date = arg[8];
		String coord = arg[9];
		String userId = arg[10];
		// The role comes from the parent's type: the two conferente screens give "CONFERENTE",
		// StopsActivity and StopInfoActivity give "MOTORISTA", and any other parent sends an empty
		// role.
		String role = this.parent instanceof StopInfoConferenteActivity || this.parent instanceof StopsConferenteActivity ? "CONFERENTE" : this.parent instanceof StopsActivity || this.parent instanceof StopInfoActivity ? "MOTORISTA" : "";
		// A twelfth argument, if given, is sent as the value; with exactly eleven arguments the
		// value is "0".
		String value = arg.length > 11 ? arg[11] : "0";

		WebServiceManager wsManager = WebServiceManager.getInstance();
		DatabaseManager dbManager = DatabaseManager.getInstance();

		String result = wsManager.registerLog(POSExpeditionId, POSProduct, POSRequestId, POSRequestState, POSTransportId, POSTransportState, POSDeliveryId, deliveryType, date, coord, userId, role, value);
		result = Utils.normalizeToXML(result);
		Log.v(TAG, "Response: " + result);

		// A null reply becomes code -50 with the connection message, and the database is not
		// opened in that case.
		if (result == null) {
			Log.e(TAG, "An error occurred getting expedition requests.", null);
			return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
		}

		if (!dbManager.isOpen()) {
			dbManager.open();
		}

		try {
			String[] separator = result.split("<Error>");
			// The first <Error>...</Error> text must be an integer; a missing tag or a bad number
			// ends in the catch with code -999.
			int error = Integer.parseInt(separator[1].split("</Error>")[0]);

			separator = result.split("<Message>");
			String message = separator[1].split("</Message>")[0];

			// Zero and positive codes give status 2, so <Error>0</Error> succeeds; only negative
			// codes give status 1.
			if (error >= 0) {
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

		// Each of the seven activity types is tested in turn; a parent of another type gets no
		// callback.
		if (parent instanceof ExpeditionRequestsActivity) {
			((ExpeditionRequestsActivity) parent).registerLogTaskResult(result);
		}

		if (parent instanceof ExpeditionRequestsItemsActivity) {
			((ExpeditionRequestsItemsActivity) parent).registerLogTaskResult(result);
		}

		if (parent instanceof NavigationActivity) {
			((NavigationActivity) parent).registerLogTaskResult(result);
		}

		if (parent instanceof StopsActivity) {
			((StopsActivity) parent).registerLogTaskResult(result);
		}

		if (parent instanceof StopInfoActivity) {
			((StopInfoActivity) parent).registerLogTaskResult(result);
		}

		if (parent instanceof StopInfoConferenteActivity) {
			((StopInfoConferenteActivity) parent).registerLogTaskResult(result);
		}

		if (parent instanceof StopsConferenteActivity) {
			((StopsConferenteActivity) parent).registerLogTaskResult(result);
		}

	}
}
