/*
 * Changes a transport's state through the web service in the background. When the service accepts
 * the change, it writes the returned state into the local transports table, then hands an
 * ErrorMessage to the calling stop screen. Fields are pulled from the XML reply by plain string
 * splitting. The shared DatabaseManager is opened if needed and held in one transaction, which
 * every exit after parsing begins finishes before closing the database.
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

public class MudaEstadoTransporteTask extends AsyncTask<String, Void, ErrorMessage> {

	private static final String TAG = "MudaEstadoTransporteTask";

	private FragmentActivity parent;

	public MudaEstadoTransporteTask(FragmentActivity parent) {
		this.parent = parent;
	}

	@Override
	protected ErrorMessage doInBackground(String... arg) {

		// arg must hold at least two strings, the transport id then the state code; fewer throws
		// here, outside the try below.
		String POSTransportId = arg[0];
		String POSTransportState = arg[1];

		WebServiceManager wsManager = WebServiceManager.getInstance();
		DatabaseManager dbManager = DatabaseManager.getInstance();

		String result = wsManager.mudaEstadoTransporte(POSTransportId, POSTransportState);
		result = Utils.normalizeToXML(result);
		Log.v(TAG, "Response: " + result);

		// A null reply after normalization is reported as code -50 with the connection message,
		// before the database is touched.
		if (result == null) {
			Log.e(TAG, "Ocorreu um erro ao mudar o estado da viagem. NULL RESPONSE FROM THE WEBSERVICE", null);
			return new ErrorMessage(1, -50, "Devido a problemas de ligação à Internet com o seu dispositivo, não foi possivel efetuar a ação pretendida. Por favor, verifique se tem conexão a internet ou contacte o suporte técnico.");
		}

		if (!dbManager.isOpen()) {
			dbManager.open();
		}

		// The transaction begins outside the try, so each branch below, the catch included,
		// finishes it and closes the database itself.
		dbManager.beginTransaction();

		try {
			String[] separator = result.split("<Error>");
			// Takes the text between the first <Error> and the next </Error>, so
			// "<Error>-3</Error>" gives -3. A missing tag leaves separator with one element, so
			// [1] throws and the catch returns -999.
			int error = Integer.parseInt(separator[1].split("</Error>")[0]);

			separator = result.split("<Message>");
			String resultMessage = separator[1].split("</Message>")[0];

			separator = result.split("<Cs>");
			String cs = separator[1].split("</Cs>")[0];

			// Only negative codes fail; a code of 0 falls into the update branch and is reported
			// with status 2.
			if (error < 0) {
				dbManager.finishTransaction();
				dbManager.close();

				if (POSTransportState.trim().equals("TR.90")) { // Errors for TR.90 are reported with code -50
					error = -50;
				}
				return new ErrorMessage(1, error, cs);
			} else { // Actualiza a tabela transports com a nova informação devolvida
				separator = result.split("<ID_ESTADO>");
				String id_estado = separator[1].split("</ID_ESTADO>")[0];
				// An empty tag parses as 0, so "<ID_ESTADO></ID_ESTADO>" yields 0; non-numeric
				// text throws into the catch.
				int ID_ESTADO = Integer.parseInt(id_estado.equals("") ? "0" : id_estado); // If empty fill with zero

				separator = result.split("<TRANSPORT_ID>");
				String id_transport = separator[1].split("</TRANSPORT_ID>")[0];
				int TRANSPORT_ID = Integer.parseInt(id_transport.equals("") ? "0" : id_transport); // If empty fill with zero

				separator = result.split("<CODIGO_ESTADO>");
				String CODIGO_ESTADO = separator[1].split("</CODIGO_ESTADO>")[0];

				separator = result.split("<ESTADO>");
				String ESTADO = separator[1].split("</ESTADO>")[0];

				dbManager.updateTransport(TRANSPORT_ID, ID_ESTADO, CODIGO_ESTADO, ESTADO);
				dbManager.finishTransaction();
				dbManager.close();
				return new ErrorMessage(2, error, cs);
			}

		} catch (Exception e) {
			Log.e(TAG, "An error parsing response.", e);
			dbManager.finishTransaction();
			dbManager.close();
			return new ErrorMessage(1, -999, "Ocorreu um erro ao efetuar o parse da resposta por parte do webservice. Por favor, tente novamente e se o problema persistir contacte a Tecnorama.");
		}
	}

	@Override
	protected void onPostExecute(ErrorMessage result) {
		// Each activity type is checked in turn; a parent of any other type gets no callback, and
		// the result is dropped.
		if (parent instanceof StopInfoActivity) {
			((StopInfoActivity) parent).onMudaEstadoTaskResult(result);
		}

		if (parent instanceof StopsActivity) {
			((StopsActivity) parent).onMudaEstadoTaskResult(result);
		}

		if (parent instanceof StopsConferenteActivity) {
			((StopsConferenteActivity) parent).onMudaEstadoTaskResult(result);
		}

		if (parent instanceof StopInfoConferenteActivity) {
			((StopInfoConferenteActivity) parent).onMudaEstadoTaskResult(result);
		}
	}
}
