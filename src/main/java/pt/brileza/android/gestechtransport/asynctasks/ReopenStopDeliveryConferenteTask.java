/*
 * Runs the reopening call in the background with seven positional strings and turns the XML reply
 * into an ErrorMessage for StopInfoConferenteActivity. The reply must contain <Error>, <Cs> and
 * <Message> tags for the parse to succeed, though only the error code shapes the result.
 */
package pt.brileza.android.gestechtransport.asynctasks;

import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import pt.brileza.android.gestechtransport.activities.StopInfoConferenteActivity;
import pt.brileza.android.gestechtransport.db.DatabaseManager;
import pt.brileza.android.gestechtransport.utils.ErrorMessage;
import pt.brileza.android.gestechtransport.utils.Log;
import pt.brileza.android.gestechtransport.utils.Utils;
import pt.brileza.android.gestechtransport.webservices.WebServiceManager;

/**
 * Reopens the conferente's delivery of a stop through the web service and reports the result
 * to the calling activity.
 */
public class ReopenStopDeliveryConferenteTask extends AsyncTask<String, Void, ErrorMessage> {

	private static final String TAG = "ReopenStopTask";

	private FragmentActivity parent;

	public ReopenStopDeliveryConferenteTask(FragmentActivity parent) {
		this.parent = parent;
	}

	@Override
	protected ErrorMessage doInBackground(String... arg) {

		// arg must hold seven strings in this order, matching the parameters of
		// reopenStopDeliveryConferente; fewer throws here, outside the try.
		String stopId = arg[0];
		String userId = arg[1];
		String POSDeliveryId = arg[2];
		String codAccao = arg[3];
		String POSExpeditionId = arg[4];
		String deliveryType = arg[5];
		String coord = arg[6];

		WebServiceManager wsManager = WebServiceManager.getInstance();
		DatabaseManager dbManager = DatabaseManager.getInstance();

		String result = wsManager.reopenStopDeliveryConferente(stopId, userId, POSDeliveryId, codAccao, POSExpeditionId, deliveryType, coord);
		result = Utils.normalizeToXML(result);
		Log.v(TAG, "Response: " + result);

		// A null reply becomes code -50 with the connection message.
		if (result == null) {
			Log.e(TAG, "An error occurred reopening stop delivery.", null);
			return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
		}

		if (!dbManager.isOpen()) {
			dbManager.open();
		}

		try {
			String[] separator = result.split("<Error>");
			// The raw error text is kept alongside its integer value, since both go into the
			// returned ErrorMessage; <Error>-2</Error> gives "-2" and -2.
			String errorStr = separator[1].split("</Error>")[0];
			int error = Integer.parseInt(errorStr);

			// A missing <Cs> or <Message> tag makes separator[1] throw, so the whole reply fails
			// with code -999 even when <Error> parsed.
			separator = result.split("<Cs>");
			String cs = separator[1].split("</Cs>")[0];

			separator = result.split("<Message>");
			String message = separator[1].split("</Message>")[0];

			// Only a code of exactly 0 gives status 2; any other value, positive or negative,
			// gives status 1.
			if (error == 0) {
				return new ErrorMessage(2, error, errorStr);
			}

			return new ErrorMessage(1, error, errorStr);
		} catch (Exception e) {
			Log.e(TAG, "An error parsing response.", e);
			return new ErrorMessage(1, -999, "Ocorreu um erro na aplicação ao receber a resposta do servidor para a reabertura da entrega do conferente. Por favor, tente novamente e se o problema persistir contacte o suporte técnico.");
		}
	}

	@Override
	protected void onPostExecute(ErrorMessage result) {

		// Any parent other than StopInfoConferenteActivity gets no callback.
		if (parent instanceof StopInfoConferenteActivity) {
			((StopInfoConferenteActivity) parent).reabrirEntregaTaskResult(result);
		}
	}
}
